/*
 * Lazily created shared logger that sends debug, warning and error messages to the Android log
 * under the ImagePicker tag; after setEnabled(false), all three drop their messages until it is
 * enabled again.
 */
package imagepicker;

import android.util.Log;

public class ImagePickerLogger {

    public static final String TAG = "ImagePicker";
    public static ImagePickerLogger instance;
    public boolean enabled = true;

    public static ImagePickerLogger getInstance() {
        if (instance == null)
            instance = new ImagePickerLogger();
        return instance;
    }

    public void debug(String message) {
        if (enabled)
            Log.d(TAG, message);
    }

    public void warning(String message) {
        if (enabled)
            Log.w(TAG, message);
    }

    public void error(String message) {
        if (enabled)
            Log.e(TAG, message);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
