/*
 * Wraps a Graphics object with a delegate that can be swapped into it and back out, and forwards
 * the size, back-buffer, viewport and refresh calls to that delegate. The constructor picks a
 * PrimarySurfaceDelegate when h() is non-null and a FallbackSurfaceDelegate otherwise. The
 * rendering flag makes repeated attach() or detach() calls do nothing.
 */
package app.gdx.render;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.g_2;
import com.badlogic.gdx.math.i_2;

public class RenderSurface {

    public Graphics graphics;
    public SurfaceDelegate delegate;
    public RenderMode renderMode;
    public boolean rendering = false;

    public RenderSurface(Graphics graphics) {
        this.graphics = graphics;
        this.delegate = (graphics.h() != null) ? (new PrimarySurfaceDelegate(this, graphics.h())) : (new FallbackSurfaceDelegate(this, graphics.r()));
        this.renderMode = RenderMode.DEFAULT;
    }

    // Restores the original objects that were replaced by attach().
    public void detach() {
        // The wrapped object is read back from whatever the graphics holds now, not from
        // this.delegate, so the delegate installed by attach() must still be in place for the cast
        // to succeed.
        if (!rendering) return;
        if (this.graphics.h() != null) {
            this.graphics.p(((PrimarySurfaceDelegate) this.graphics.h()).wrapped);
        } else {
            this.graphics.e(((FallbackSurfaceDelegate) this.graphics.r()).wrapped);
        }
        rendering = false;
    }

    // Installs the delegate in place of the graphics' current object.
    public void attach() {
        // This guard keeps a second attach() from installing the delegate again over itself.
        if (rendering) return;
        if (this.graphics.h() != null) {
            this.graphics.p((g_2) this.delegate);
        } else {
            this.graphics.e(this.delegate);
        }
        rendering = true;
    }

    public int getWidth() {
        return this.delegate.getWidth();
    }

    public int getHeight() {
        return this.delegate.getHeight();
    }

    public RenderMode getRenderMode() {
        return this.renderMode;
    }

    public int getBackBufferWidth() {
        return this.delegate.getBackBufferWidth();
    }

    public int getBackBufferHeight() {
        return this.delegate.getBackBufferHeight();
    }

    public i_2 getViewport() {
        return this.delegate.getViewport();
    }

    public boolean isAttached() {
        return this.rendering;
    }

    public void refresh() {
        this.delegate.refresh();
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }
}
