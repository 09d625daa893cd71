package krk.anime.animekeyboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test JVM has no EGL (javax.microedition is loaded outside the sandbox): libGDX's surface, under the first
 * commit's TapEffectView, finds no GL ES 2, as on a device without it. Given to every run by robolectric.properties.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class NoGles {
    @Implementation
    protected boolean checkGL20() {
        return false;
    }
}
