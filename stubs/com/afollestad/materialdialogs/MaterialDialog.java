// Stand-in for the unserved library material-dialogs 0.9 (com.afollestad.materialdialogs): a real
// Dialog with a message and positive/negative buttons built from plain views; a button calls its
// callback, then the dialog closes (auto-dismiss).
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The constructor reads the Builder's fields once and builds the message and a right-aligned row
 * with the negative button before the positive one. A button whose text is null is not added.
 */
public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    MaterialDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad / 2);
        column.setBackgroundColor(Color.WHITE);
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(16);
            content.setTextColor(0xDE000000);
            column.addView(content);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        addButton(buttons, builder.negativeText, DialogAction.NEGATIVE, builder.onNegative);
        addButton(buttons, builder.positiveText, DialogAction.POSITIVE, builder.onPositive);
        column.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(column);
    }

    private void addButton(LinearLayout row, CharSequence text, DialogAction action, SingleButtonCallback callback) {
        if (text == null) return;
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (callback != null) callback.onClick(this, action);
            dismiss();
        });
        row.addView(button);
    }

    public static class Builder {
        final Context context;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
