// Stand-in for the unserved library EasyDialog (com.michael.easydialog): a full-screen transparent
// Dialog whose outside (in the outside colour) closes it on touch, holding a rounded box with the
// given content placed above (GRAVITY_TOP) or below (GRAVITY_BOTTOM) an anchor view or a screen
// point, faded in and out with the given alpha animations. The box takes the app's id
// "llAppPopup" when the app declares one, so the app can restyle it.
package com.michael.easydialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class EasyDialog {
    /**
     * This stub has only top and bottom, and placeBox treats any value other than GRAVITY_TOP as
     * bottom; the EasyDialog library can also place the box left or right of the anchor.
     */
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;

    public interface OnEasyDialogDismissed {
        void onDismissed();
    }

    public interface OnEasyDialogShow {
        void onShow();
    }

    private final Dialog dialog;
    private final FrameLayout outside;
    private final LinearLayout box;
    private final GradientDrawable boxBackground = new GradientDrawable();
    private int gravity = GRAVITY_BOTTOM;
    private View anchor;
    private int[] location;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent = true;
    private int marginLeft, marginRight, marginTop, marginBottom;
    private int showDuration, dismissDuration;
    private float[] showAlpha, dismissAlpha;
    private OnEasyDialogDismissed onDismissed;
    private OnEasyDialogShow onShow;

    public EasyDialog(Context context) {
        outside = new FrameLayout(context);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setClickable(true);
        int id = context.getResources().getIdentifier("llAppPopup", "id", context.getPackageName());
        if (id != 0) box.setId(id);
        boxBackground.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        boxBackground.setColor(Color.WHITE);
        box.setBackground(boxBackground);
        outside.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchOutsideDismiss) dismiss();
            }
        });
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(outside);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissed != null) onDismissed.onDismissed();
            }
        });
    }

    public EasyDialog setLayout(View content) {
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        box.addView(content);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        boxBackground.setColor(color);
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        outside.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        anchor = view;
        location = null;
        return this;
    }

    /** A point on the screen to show the box at, instead of an anchor view. */
    public EasyDialog setLocation(int[] point) {
        location = point;
        anchor = null;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        showDuration = duration;
        showAlpha = values;
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        dismissDuration = duration;
        dismissAlpha = values;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        touchOutsideDismiss = dismiss;
        return this;
    }

    /** true: the box spans the screen width less the left and right margins. */
    public EasyDialog setMatchParent(boolean match) {
        matchParent = match;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog setMarginTopAndBottom(int top, int bottom) {
        marginTop = top;
        marginBottom = bottom;
        return this;
    }

    public EasyDialog setOnEasyDialogDismissed(OnEasyDialogDismissed listener) {
        onDismissed = listener;
        return this;
    }

    public EasyDialog setOnEasyDialogShow(OnEasyDialogShow listener) {
        onShow = listener;
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public EasyDialog show() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        lp.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        box.setVisibility(View.INVISIBLE);
        dialog.show();
        outside.post(new Runnable() {
            @Override
            public void run() {
                placeBox();
                box.setVisibility(View.VISIBLE);
                if (showAlpha != null) ObjectAnimator.ofFloat(box, "alpha", showAlpha).setDuration(showDuration).start();
                if (onShow != null) onShow.onShow();
            }
        });
        return this;
    }

    public void dismiss() {
        if (!dialog.isShowing()) return;
        if (dismissAlpha == null) {
            dialog.dismiss();
            return;
        }
        ObjectAnimator fade = ObjectAnimator.ofFloat(box, "alpha", dismissAlpha).setDuration(dismissDuration);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        fade.start();
    }

    /** Centres the box on the anchor (or point) horizontally and puts it above or below it, inside the screen. */
    private void placeBox() {
        // This stub draws no triangle pointing at the anchor, unlike the EasyDialog library, which
        // draws one beside the box; here only the box itself is moved.
        int[] origin = new int[2];
        outside.getLocationOnScreen(origin);
        int centerX, top, bottom;
        if (anchor != null) {
            int[] at = new int[2];
            anchor.getLocationOnScreen(at);
            centerX = at[0] + anchor.getWidth() / 2;
            top = at[1];
            bottom = at[1] + anchor.getHeight();
        } else if (location != null) {
            centerX = location[0];
            top = bottom = location[1];
        } else {
            centerX = origin[0] + outside.getWidth() / 2;
            top = bottom = origin[1] + outside.getHeight() / 2;
        }
        int x = centerX - origin[0] - box.getWidth() / 2 - box.getLeft();
        int y = (gravity == GRAVITY_TOP ? top - box.getHeight() : bottom) - origin[1] - box.getTop();
        box.setTranslationX(Math.max(marginLeft - box.getLeft(), Math.min(x, outside.getWidth() - marginRight - box.getWidth() - box.getLeft())));
        box.setTranslationY(Math.max(marginTop - box.getTop(), Math.min(y, outside.getHeight() - marginBottom - box.getHeight() - box.getTop())));
    }
}
