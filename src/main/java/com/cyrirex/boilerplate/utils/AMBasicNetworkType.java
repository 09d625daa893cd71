/*
 * Sorts the device's active connection into Wi-Fi, a 2G/3G/4G mobile bucket, other or none, and
 * separately reports whether a mobile or Wi-Fi link is up. getCurrentNetworkType reads the active
 * network from ConnectivityManager and maps mobile subtypes to generations, and
 * isConnectedToHighSpeedInternet builds on that result. isConnectedToInternet queries the mobile
 * and Wi-Fi networks directly and stores its answer in a static flag shared by all callers.
 */
package com.cyrirex.boilerplate.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

public enum AMBasicNetworkType {
  GSM_2, GSM_3, GSM_4, WIFI, OTHER, NONE;

  /**
   * Overwritten on every isConnectedToInternet call, so it holds the result of the most recent
   * check and stays false until the first one.
   */
  public static boolean _isConnectedToInternet = false;

  /**
   * This method will return the current network type available on devices
   *
   * @see #GSM_2 2G Connectivity
   * @see #GSM_3 3G Connectivity
   * @see #GSM_4 4G Connectivity
   * @see #WIFI Wifi Connectivity
   * @see #NONE No available Connectivity
   * @see #OTHER Other type of connectivity other then these
   */
  public static AMBasicNetworkType getCurrentNetworkType(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // A null active network, or one that is only connecting, falls through to NONE, so a link
    // still being set up counts as no connectivity here.
    if (networkInfo != null && networkInfo.isConnected()) {
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        return AMBasicNetworkType.WIFI;
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        // Subtypes map to generations; for example EDGE gives GSM_2, HSPAP gives GSM_3 and LTE
        // gives GSM_4, while any subtype not listed yields OTHER.
        switch (networkInfo.getSubtype()) {
          case TelephonyManager.NETWORK_TYPE_1xRTT:
          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_EDGE:
          case TelephonyManager.NETWORK_TYPE_IDEN:
          case TelephonyManager.NETWORK_TYPE_GPRS:
            return AMBasicNetworkType.GSM_2;

          case TelephonyManager.NETWORK_TYPE_EHRPD:
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
          case TelephonyManager.NETWORK_TYPE_HSPA:
          case TelephonyManager.NETWORK_TYPE_HSDPA:
          case TelephonyManager.NETWORK_TYPE_HSUPA:
          case TelephonyManager.NETWORK_TYPE_UMTS:
          case TelephonyManager.NETWORK_TYPE_HSPAP:
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
            return AMBasicNetworkType.GSM_3;

          case TelephonyManager.NETWORK_TYPE_LTE:
            return AMBasicNetworkType.GSM_4;

          case TelephonyManager.NETWORK_TYPE_UNKNOWN: // Not known
          default:
            return AMBasicNetworkType.OTHER; // Not known
        }
      }
      // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, ends up here.
      return AMBasicNetworkType.OTHER;
    }
    return AMBasicNetworkType.NONE;
  }

  public static boolean isConnectedToHighSpeedInternet(Context context) {
    AMBasicNetworkType networkType = getCurrentNetworkType(context);
    // Only LTE and Wi-Fi count as high speed, so a 3G link returns false.
    return networkType == GSM_4 || networkType == WIFI;
  }

  public static boolean isConnectedToInternet(Context context) {
    // First check using network info for setting field "
    // _isConnectedToInternet"
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    // Each transport is checked on its own and connecting counts as connected, so this can return
    // true while getCurrentNetworkType returns NONE.
    boolean isMobile = false, isWifi = false;
    // getNetworkInfo gives null for a transport the device does not support, which the null checks
    // guard against.
    NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (activeNetwork != null) {
      isMobile = activeNetwork.isConnectedOrConnecting();
    }
    activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (activeNetwork != null) {
      isWifi = activeNetwork.isConnectedOrConnecting();
    }

    if (isMobile || isWifi) {
      AMBasicNetworkType._isConnectedToInternet = true;
    } else {
      AMBasicNetworkType._isConnectedToInternet = false;
    }

    // Return internet connection status here
    return AMBasicNetworkType._isConnectedToInternet;
  }
  @Override
  public String toString() {
    // The result is the constant's name, for example "WIFI".
    return this.name().toUpperCase(Locale.ENGLISH);
  }
}
