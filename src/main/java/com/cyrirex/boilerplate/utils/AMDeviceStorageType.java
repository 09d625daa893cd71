/*
 * Describes the device's main and secondary storage volumes: it resolves each volume to a root
 * directory, computes its total size, and lists which volumes exist. getAvailableDeviceStorages
 * builds its list once. It lists only MAIN_STORAGE unless a secondary path exists and differs from
 * main's root, in which case both volumes are sized and the larger is listed first. Each constant
 * caches its own path and size in its fields, and toString reads them. getDefaultStorageType maps
 * a stored preference string back to a constant.
 */
package com.cyrirex.boilerplate.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.Logger;

public enum AMDeviceStorageType {
  MAIN_STORAGE, EXTERNAL_STORAGE;
  /**
   * Preference key under which the chosen storage type is read through Logger.getString.
   */
  public static final String DEFAULT_STORAGE_TYPE = "DEFAULT_STORAGE_TYPE";

  private String fullPath;

  // -1 until the size has been computed
  private long totalSizeInBytes = -1L;
  private String totalSizeInGb;
  public double totalSpaceAvailable;

  /**
   * Set to the size of the list by getAvailableDeviceStorages; it stays -1 until that method first
   * runs.
   */
  public static int noOfStorages = -1;

  /**
   * Matching ignores case but accepts only "main" or "external". The fallback passed in
   * getDefaultStorageType has the "Main [ ... ]" form, so it resolves to MAIN_STORAGE through the
   * default branch.
   */
  private static AMDeviceStorageType from(String value) {
    switch (value.toLowerCase(Locale.ENGLISH)) {
      case "main":
        return MAIN_STORAGE;
      case "external":
        return EXTERNAL_STORAGE;
      default:
        return AMDeviceStorageType.MAIN_STORAGE;
    }
  }

  /**
   * @return deviceStorageType list
   */
  static List<AMDeviceStorageType> availableDeviceStorageTypes;
  public static List<AMDeviceStorageType> getAvailableDeviceStorages() {
    // After the first call, the same list instance is returned every time.
    if (availableDeviceStorageTypes != null) {
      return availableDeviceStorageTypes;
    }

    availableDeviceStorageTypes = new ArrayList<>();
    /**
     * Putting Two types of storage internally
     *
     * <p>1. Main [ + (total Size/ StorageCaption) + ]
     *
     * <p>2. External [ + (total Size/ StorageCaption) + ]
     */
    String secondaryPath = FbbFileSystem.getSecondaryStorageDir();

    if (secondaryPath != null) {
      AMDeviceStorageType main = AMDeviceStorageType.MAIN_STORAGE;

      File rootPathMain = main.getRootFileObject();
      File rootPathSecondary = new File(secondaryPath);

      // Both the raw and the absolute paths must differ, ignoring case, before the secondary path
      // counts as a separate volume.
      if (!(rootPathMain.getPath().equalsIgnoreCase(rootPathSecondary.getPath()))
          && !(rootPathMain
              .getAbsolutePath()
              .equalsIgnoreCase(rootPathSecondary.getAbsolutePath()))) {
        // getTotalSizeInGb fills totalSizeInBytes as a side effect, so the sizes exist before they
        // are compared; if sizing fails, the value stays -1.
        if (main.totalSizeInBytes == -1) {
          main.getTotalSizeInGb();
        }
        AMDeviceStorageType external = AMDeviceStorageType.EXTERNAL_STORAGE;
        if (external.totalSizeInBytes == -1) {
          external.getTotalSizeInGb();
        }
        // The larger volume goes first, so a 64 GB main and a 32 GB external list main first.
        // Ties, including both sizes still at -1, put external first.
        if (main.totalSizeInBytes > external.totalSizeInBytes) {
          availableDeviceStorageTypes.add(main);
          availableDeviceStorageTypes.add(external);
        } else {
          availableDeviceStorageTypes.add(external);
          availableDeviceStorageTypes.add(main);
        }
      } else availableDeviceStorageTypes.add(main);
    } else availableDeviceStorageTypes.add(AMDeviceStorageType.MAIN_STORAGE);

    noOfStorages = availableDeviceStorageTypes.size();
    return availableDeviceStorageTypes;
  }

  public static AMDeviceStorageType getDefaultStorageType(Context context) {
    String storageType =
        Logger.getString(context, DEFAULT_STORAGE_TYPE, AMDeviceStorageType.MAIN_STORAGE.toString());

    return from(storageType);
  }
  /**
   * For MAIN_STORAGE, the external storage directory is preferred and the secondary directory is
   * the fallback. EXTERNAL_STORAGE starts with an empty path, so the shared fallback below gives
   * it the secondary directory. The path is cached in fullPath.
   */
  public File getRootFileObject() {
    switch (this) {
      case MAIN_STORAGE:
        if (TextUtils.isEmpty(fullPath)) {
          fullPath = Environment.getExternalStorageDirectory() == null
                  ? FbbFileSystem.getSecondaryStorageDir()
                  : Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        break;
      default:
        break;
    }

    if (TextUtils.isEmpty(fullPath)) fullPath = FbbFileSystem.getSecondaryStorageDir();

    // Last fallback, used when no secondary directory is known.
    if (TextUtils.isEmpty(fullPath)) fullPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    return new File(fullPath);
  }

  /**
   * After the first success the cached string is returned; until then each call queries StatFs on
   * the root directory. getTotalBytes is used when the application's Jelly Bean 4.3 flag is set.
   * Any exception leaves an empty string.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public String getTotalSizeInGb() {
    String sizeStr = "";
    try {
      if (TextUtils.isEmpty(totalSizeInGb)) {
        totalSizeInGb = "";
        StatFs stat = new StatFs(getRootFileObject().getAbsolutePath());

        long bytesAvailable;
        if (krk.anime.animekeyboard.MyKeyboardApplication.isAndroidJellyBean4_3OrGreater) {
          bytesAvailable = stat.getTotalBytes();
        } else {
          // The cast to long comes before the multiply, so for example 1,000,000 blocks of 4096
          // bytes gives 4,096,000,000 rather than an overflowed int.
          bytesAvailable = (long) stat.getBlockCount() * stat.getBlockSize();
        }

        // A size of 1 byte or less returns an empty string and leaves totalSizeInBytes at -1, so a
        // later call tries again.
        if (bytesAvailable <= 1) return "";

        totalSizeInBytes = bytesAvailable;
        sizeStr = Logger.toGigabytes(bytesAvailable);
        sizeStr = sizeStr + " GB";
        totalSizeInGb = sizeStr;
      } else sizeStr = totalSizeInGb;
    } catch (Exception ignored) {
    }
    return sizeStr;
  }
  @Override
  public String toString() {
    // Each branch sizes its own constant on demand, giving "Main [ <size> GB]", or "Main [ ]" when
    // the size is unknown.
    switch (this) {
      case MAIN_STORAGE:
        return "Main [ " + AMDeviceStorageType.MAIN_STORAGE.getTotalSizeInGb() + "]";
      case EXTERNAL_STORAGE:
        return "External [ " + AMDeviceStorageType.EXTERNAL_STORAGE.getTotalSizeInGb() + "]";
    }
    return "";
  }
}
