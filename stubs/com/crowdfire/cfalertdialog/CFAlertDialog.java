// Stand-in for the unserved library CFAlertDialog (com.crowdfire.cfalertdialog): a real Dialog built
// from plain views (header, title, message, buttons, footer), shown as an alert or a bottom sheet.
package com.crowdfire.cfalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor reads the Builder's settings and lays out the header, title, message, buttons
 * and footer in a scrolling white column. The bottom-sheet style spans the screen width at the
 * bottom with only its top corners rounded. The notification style spans the width at the top.
 */
public class CFAlertDialog extends Dialog {

    public enum CFAlertStyle { NOTIFICATION, ALERT, BOTTOM_SHEET }

    public enum CFAlertActionStyle { NEGATIVE, POSITIVE }

    public enum CFAlertActionAlignment { START, END, JUSTIFIED }

    private final Builder params;

    CFAlertDialog(Builder params) {
        super(params.context);
        this.params = params;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(params.cancelable);
        setContentView(buildContent());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (params.style == CFAlertStyle.BOTTOM_SHEET) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (params.style == CFAlertStyle.NOTIFICATION) {
                window.setGravity(Gravity.TOP);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private View buildContent() {
        Context context = params.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        float r = params.cornerRadius * density;
        background.setCornerRadii(params.style == CFAlertStyle.BOTTOM_SHEET
                ? new float[]{r, r, r, r, 0, 0, 0, 0} : new float[]{r, r, r, r, r, r, r, r});
        column.setBackground(background);
        addDetached(column, params.headerView);
        if (params.title != null) {
            TextView title = new TextView(context);
            title.setText(params.title);
            title.setTextSize(20);
            title.setTextColor(Color.BLACK);
            title.setGravity(params.textGravity);
            title.setPadding(0, pad / 2, 0, pad / 2);
            column.addView(title, new LinearLayout.LayoutParams(-1, -2));
        }
        if (params.message != null) {
            TextView message = new TextView(context);
            message.setText(params.message);
            message.setTextSize(16);
            message.setTextColor(Color.DKGRAY);
            message.setGravity(params.textGravity);
            message.setPadding(0, 0, 0, pad / 2);
            column.addView(message, new LinearLayout.LayoutParams(-1, -2));
        }
        for (int i = 0; i < params.buttons.size(); i++) {
            column.addView(buildButton(params.buttons.get(i), i, density));
        }
        addDetached(column, params.footerView);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        return scroll;
    }

    private static void addDetached(LinearLayout parent, View child) {
        if (child == null) return;
        if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
        parent.addView(child, new LinearLayout.LayoutParams(-1, -2));
    }

    private View buildButton(final ActionButton action, final int index, float density) {
        Button button = new Button(params.context);
        button.setText(action.text);
        button.setTextColor(action.textColor);
        button.setAllCaps(false);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(action.backgroundColor);
        shape.setCornerRadius(6 * density);
        button.setBackground(shape);
        button.setOnClickListener(v -> {
            if (action.listener != null) action.listener.onClick(CFAlertDialog.this, index);
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                action.alignment == CFAlertActionAlignment.JUSTIFIED ? -1 : -2, -2);
        lp.topMargin = (int) (8 * density);
        lp.gravity = action.alignment == CFAlertActionAlignment.START ? Gravity.START
                : action.alignment == CFAlertActionAlignment.END ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        button.setLayoutParams(lp);
        return button;
    }

    static class ActionButton {
        String text;
        int textColor;
        int backgroundColor;
        CFAlertActionAlignment alignment;
        DialogInterface.OnClickListener listener;
    }

    public static class Builder {
        final Context context;
        CFAlertStyle style = CFAlertStyle.ALERT;
        View headerView;
        View footerView;
        CharSequence title;
        CharSequence message;
        int textGravity = Gravity.START;
        float cornerRadius = 6f;
        boolean cancelable = true;
        final List<ActionButton> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.style = style;
            return this;
        }

        public Builder setHeaderView(View view) {
            this.headerView = view;
            return this;
        }

        public Builder setFooterView(View view) {
            this.footerView = view;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            this.textGravity = gravity;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            ActionButton button = new ActionButton();
            button.text = text;
            button.textColor = textColor;
            button.backgroundColor = backgroundColor;
            button.alignment = alignment;
            button.listener = listener;
            buttons.add(button);
            return this;
        }

        public CFAlertDialog create() {
            return new CFAlertDialog(this);
        }

        public CFAlertDialog show() {
            CFAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
