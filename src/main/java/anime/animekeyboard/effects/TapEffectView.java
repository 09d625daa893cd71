/*
 * Hosts a libGDX surface that plays the tap effects above the keyboard. The (Context, boolean,
 * String) constructor creates the controller and adds its surface view. The other two constructors
 * create no controller, so addTap and reload work only on views built with the first one. addTap
 * wraps the tap coordinates and passes them to spawnEffect, and reload loads the effect folder
 * again.
 */
package anime.animekeyboard.effects;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gdxandroid.GdxViewHost;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class TapEffectView extends FrameLayout  {
    public AMTapEffectController controller;
    public boolean preview;

    public TapEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTap(int x, int y, boolean reverse) {
        this.controller.spawnEffect(new TapPosition(x, y), reverse);
    }

    public void reload() {
        this.controller.reload();
    }

    public TapEffectView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TapEffectView(@NonNull Context context, boolean preview, String density) {
        super(context);

        // Any exception or OutOfMemoryError during setup is swallowed, which can leave the view
        // with a controller but no surface.
        try {
            this.controller = new AMTapEffectController(this.getContext(), preview, density);
            this.preview = preview;
            GdxViewHost gdxHost = new GdxViewHost(this.getContext());
            AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
            // 8 bits for each channel, including alpha, give the translucent surface the per-pixel
            // transparency it needs.
            config.a = 8;
            config.b = 8;
            config.g = 8;
            config.r = 8;
            config.depth = 16;
            config.stencil = 0;
            // The returned view is cast to SurfaceView so that its format and z-order can be set.
            View view = gdxHost.createView(this.controller, config);
            SurfaceView surfaceView = (SurfaceView)view;
            // Drawn above the keyboard
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            surfaceView.setZOrderOnTop(true);
            this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } catch (Exception | OutOfMemoryError e) {
        }
    }

}
