package util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

    /**
     * Shows the title and the message on two lines; an empty title shows the message alone.
     */
    public static void show(Context context, String title, String message) {
        Toast.makeText(context, TextUtils.isEmpty(title) ? message : title + "\n" + message, Toast.LENGTH_SHORT).show();
    }
}
