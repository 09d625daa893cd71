/*
 * Turns byte counts into a value and unit on a 1024-based scale, and reads the system memory
 * snapshot. formatBytes picks the largest unit, TB down to B, whose magnitude is at least 1. A
 * negative size therefore gets the same unit as its positive counterpart and keeps its sign in
 * value.
 */
package krk.anime.animekeyboard.boost;

import android.app.ActivityManager;
import android.content.Context;

import java.text.DecimalFormat;

public class MemoryUtils {
    public static class FormattedSize {
        public double bytes;
        public String unit;
        public double value;

        /**
         * "#.##" keeps up to two decimals and drops trailing zeros, so 1.5 GB with " " gives "1.5
         * GB" and 2.0 gives "2 GB".
         */
        public String format(String seperator) {
            return new DecimalFormat("#.##").format(this.value).concat(seperator + this.unit);
        }
    }

    /**
     * Example: 1572864 bytes gives 0.0015 GB, below 1, then 1.5 MB, so value 1.5 and unit "MB".
     * Exactly 1024 gives 1 KB, and 0 or 512 stay in B.
     */
    public static FormattedSize formatBytes(double size) {
        double bytes = size;
        double kilobytes = size / 1024.0d;
        double megabytes = size / 1048576.0d;
        double gigabytes = size / 1.073741824E9d;
        double terabytes = size / 1.099511627776E12d;
        MemoryUtils.FormattedSize sizeObject = new FormattedSize();
        sizeObject.bytes = bytes;
        if (Math.abs(terabytes) >= 1.0d) {
            sizeObject.value = terabytes;
            sizeObject.unit = "TB";
        } else if (Math.abs(gigabytes) >= 1.0d) {
            sizeObject.value = gigabytes;
            sizeObject.unit = "GB";
        } else if (Math.abs(megabytes) >= 1.0d) {
            sizeObject.value = megabytes;
            sizeObject.unit = "MB";
        } else if (Math.abs(kilobytes) >= 1.0d) {
            sizeObject.value = kilobytes;
            sizeObject.unit = "KB";
        } else {
            sizeObject.value = bytes;
            sizeObject.unit = "B";
        }
        return sizeObject;
    }

    /**
     * Returns null only when the service is missing; otherwise ActivityManager fills the fresh
     * MemoryInfo.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager == null) {
            return null;
        }
        activityManager.getMemoryInfo(memInfo);
        return memInfo;
    }
}
