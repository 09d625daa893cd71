// Stand-in for the unserved library ShowcaseView (com.github.amlcurran.showcaseview): a plain
// overlay on the activity's window that dims the screen except a circle round the target, shows
// a title and a text, and closes with its OK button.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.Target;

public class ShowcaseView extends RelativeLayout {
    public static final int ABOVE_SHOWCASE = 1;
    private static final int BELOW_SHOWCASE = 3;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final LinearLayout texts;
    private final TextView title, text;
    private final Button button;
    private Target target;
    private OnShowcaseEventListener listener;
    private boolean blockAllTouches;
    private int textPosition = BELOW_SHOWCASE;

    ShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        dimPaint.setColor(0xCC000000);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(20);
        title.setTextColor(0xFFFFFFFF);
        text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        texts.addView(title);
        texts.addView(text);
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button = new Button(context);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        addView(button, buttonParams);
    }

    public void setButtonPosition(RelativeLayout.LayoutParams params) {
        button.setLayoutParams(params);
    }

    /** Puts the title and text above the target (ABOVE_SHOWCASE) or below it (any other value). */
    public void forceTextPosition(int position) {
        // Only ABOVE_SHOWCASE is told apart here, whereas the library also puts the text to the
        // left or right of the target for its other position values.
        textPosition = position;
        requestLayout();
    }

    public void hide() {
        if (listener != null) listener.onShowcaseViewHide(this);
        // The view is removed at once and onShowcaseViewDidHide follows straight away, whereas the
        // library first fades the showcase out and calls onShowcaseViewDidHide only when that
        // animation ends.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (listener != null) listener.onShowcaseViewDidHide(this);
    }

    private float radius() {
        return 48 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Point point = target == null ? null : target.getPoint();
        if (point == null) return;
        float y = textPosition == ABOVE_SHOWCASE ? point.y - radius() - texts.getHeight() : point.y + radius();
        texts.setTranslationY(Math.max(0, Math.min(y, getHeight() - texts.getHeight())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        Point point = target == null ? null : target.getPoint();
        if (point != null) dimPath.addCircle(point.x, point.y, radius(), Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blockAllTouches) {
            if (listener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) listener.onShowcaseViewTouchBlocked(event);
            return true;
        }
        Point point = target == null ? null : target.getPoint();
        // touches inside the circle reach the target; others are kept from the screen below
        return point == null || Math.hypot(event.getX() - point.x, event.getY() - point.y) > radius();
    }

    public static class Builder {
        private final Activity activity;
        private final ShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new ShowcaseView(activity);
        }

        public Builder setTarget(Target target) {
            showcaseView.target = target;
            return this;
        }

        /** Keeps every touch, the circle's included, from the screen below. */
        public Builder blockAllTouches() {
            showcaseView.blockAllTouches = true;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            showcaseView.title.setText(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.text.setText(text);
            return this;
        }

        /** A text appearance for the title and the text. */
        public Builder setStyle(int styleRes) {
            showcaseView.title.setTextAppearance(activity, styleRes);
            showcaseView.text.setTextAppearance(activity, styleRes);
            return this;
        }

        public Builder setShowcaseEventListener(OnShowcaseEventListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        /** Adds the showcase over the activity's window and shows it. */
        public ShowcaseView build() {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The showcase appears at once with no fade-in, unlike the library, which animates it
            // in.
            if (showcaseView.listener != null) showcaseView.listener.onShowcaseViewShow(showcaseView);
            return showcaseView;
        }
    }
}
