/*
 * Checks whether any installed activity can handle the image-capture intent, shows a long toast
 * with the no-camera message when none can, and returns that result.
 */
package imagepicker;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import krk.anime.animekeyboard.R;

public class CameraChecker {
    public static boolean isCameraAvailable(Context context) {
        boolean available = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;
        if (!available) {
            Context appContext = context.getApplicationContext();
            Toast.makeText(appContext, appContext.getString(R.string.no_camera_available), Toast.LENGTH_LONG).show();
        }
        return available;
    }
}
