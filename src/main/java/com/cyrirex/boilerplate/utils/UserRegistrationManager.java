/*
 * Process-wide holder that reads the device and user registration values stored through Logger and
 * checks for admin marker files in the storage root.
 */
package com.cyrirex.boilerplate.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import common.Logger;

public class UserRegistrationManager {

  public Context context;

  public static UserRegistrationManager instance;

  /**
   * Creates the single instance on the first call; later calls return it and ignore their context
   * argument.
   */
  public static UserRegistrationManager getInstance(Context context) {
    if (instance == null) {
      instance = new UserRegistrationManager(context);
    }
    return instance;
  }

  public UserRegistrationManager(Context context) {
    // An Activity is replaced by its application context, so the long-lived instance does not keep
    // a finished activity reachable.
    if (context instanceof Activity) {
      this.context = ((Activity) context).getApplicationContext();
    } else {
      this.context = context;
    }
  }

  public String getDeviceSecret() {
    return Logger.getString(context,
        UserPrefKeys.DEVICE_SECRET_KEY, null);
  }

  public String getDeviceUniqueId() {
    return Logger.getString(context,
        UserPrefKeys.DEVICE_UNIQUE_ID_KEY, null);
  }

  /**
   * Returns -1 when no row id is stored.
   */
  public long getUserRowId() {
    return Logger.getLong(
        context, UserPrefKeys.USER_ROW_ID_KEY, -1L);
  }

  /**
   * Any stored registration string counts as registered; its contents are not checked.
   */
  public boolean isRegistered() {
    return Logger
        .getString(context,
            UserPrefKeys.USER_REGISTRATION_DETAILS_KEY, null) != null;
  }

  /**
   * FbbFileSystem.initPaths must have run first, because getRootDir builds on rootDir.
   */
  public boolean hasTemplateAdminFile() {
    return new File(FbbFileSystem.getRootDir(), "templateAdmin.per").exists();
  }

  public boolean hasTrendingAdminFile() {
    return new File(FbbFileSystem.getRootDir(), "trendingAdmin.per").exists();
  }

  public static void log(String msg){
    Logger.log("UserRegistrationManager", msg);
  }

  public static class UserPrefKeys {
    public static final String USER_REGISTRATION_DETAILS_KEY = "USER_REGISTRATION_DETAILS";
    public static final String DEVICE_SECRET_KEY = "DEVICE_SECRET";
    public static final String DEVICE_UNIQUE_ID_KEY = "DEVICE_UNIQUE_ID";
    public static final String USER_ROW_ID_KEY = "USER_ROW_ID";
  }
}
