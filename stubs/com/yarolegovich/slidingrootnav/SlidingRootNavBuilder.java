// Stand-in for the unserved library SlidingRootNav (com.yarolegovich.slidingrootnav): inject() puts
// the menu layout under the activity's content view; opening the menu slides and shrinks the
// content to the right, closing it slides it back.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingRootNavBuilder {
    private static final String EXTRA_OPENED = "extra_is_opened";
    private final Activity activity;
    private int menuLayout;
    private boolean menuOpened;
    private boolean contentClickableWhenMenuOpened = true;
    private Bundle savedState;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutResId) {
        this.menuLayout = layoutResId;
        return this;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        this.menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        this.contentClickableWhenMenuOpened = clickable;
        return this;
    }

    public SlidingRootNavBuilder withSavedState(Bundle state) {
        this.savedState = state;
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        Layout layout = new Layout(activity, content, contentClickableWhenMenuOpened);
        if (menuLayout != 0) {
            View menu = LayoutInflater.from(activity).inflate(menuLayout, layout, false);
            layout.addView(menu, 0);
        }
        contentParent.addView(layout, new ViewGroup.LayoutParams(-1, -1));
        boolean opened = savedState != null ? savedState.getBoolean(EXTRA_OPENED, menuOpened) : menuOpened;
        if (opened) layout.post(layout::openMenu);
        return layout;
    }

    static class Layout extends FrameLayout implements SlidingRootNav {
        private final View content;
        private final boolean contentClickable;
        private boolean opened;

        Layout(Activity activity, View content, boolean contentClickable) {
            super(activity);
            this.content = content;
            this.contentClickable = contentClickable;
            addView(content, new LayoutParams(-1, -1));
        }

        /**
         * Here the menu moves only through openMenu and closeMenu, or through a tap on the
         * shrunken content when it is not clickable; the library also lets the user drag the
         * content aside to open the menu.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (opened && !contentClickable && ev.getX() >= content.getX() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                closeMenu();
                return true;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean isMenuOpened() {
            return opened;
        }

        @Override
        public void openMenu() {
            opened = true;
            float distance = 180 * getResources().getDisplayMetrics().density;
            content.setPivotX(0);
            content.setPivotY(content.getHeight() / 2f);
            content.animate().translationX(distance).scaleX(0.65f).scaleY(0.65f).setDuration(250).start();
        }

        @Override
        public void closeMenu() {
            opened = false;
            content.animate().translationX(0).scaleX(1f).scaleY(1f).setDuration(250).start();
        }
    }
}
