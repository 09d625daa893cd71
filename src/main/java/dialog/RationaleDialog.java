/*
 * Inflates dialog_rationale once in the constructor and keeps its four views. The chained setters
 * fill them in, and setNegativeButton returns the finished Dialog, which the caller shows.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import krk.anime.animekeyboard.R;

/**
 * Builder of the permission rationale dialog: an icon, a title image, an "allow" button and a second
 * button. setNegativeButton ends the chain and gives the dialog, which the caller shows; the button
 * listeners get this builder, whose dismiss() closes it.
 */
public class RationaleDialog {
    private final Dialog dialog;
    private final ImageView iconView;
    private final ImageView titleView;
    private final Button positiveButton;
    private final Button negativeButton;
    private int mStyle;

    public RationaleDialog(Context context) {
        // The dialog uses the PromptDialogTheme style, with its look set by that theme.
        dialog = new Dialog(context, R.style.PromptDialogTheme);
        dialog.setContentView(R.layout.dialog_rationale);
        iconView = dialog.findViewById(R.id.rationale_icon);
        titleView = dialog.findViewById(R.id.rationale_title);
        positiveButton = dialog.findViewById(R.id.rationale_allow);
        negativeButton = dialog.findViewById(R.id.rationale_not_now);
    }

    public RationaleDialog setIcon(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public RationaleDialog setTitle(int resId) {
        titleView.setImageResource(resId);
        return this;
    }

    public RationaleDialog setStyle(int style) {
        mStyle = style;
        return this;
    }

    public RationaleDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public RationaleDialog setPositiveListener(final OnPositiveClickListener listener) {
        // The buttons are plain views in the layout, so a click does not close the dialog; the
        // listener must call dismiss() on the builder it receives.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(RationaleDialog.this);
            }
        });
        return this;
    }

    /**
     * Returns the Dialog rather than the builder, so this call has to come last in the chain.
     */
    public Dialog setNegativeButton(CharSequence text, final OnNegativeClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(RationaleDialog.this);
            }
        });
        // The dialog is returned unshown; the caller decides when to show it.
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnPositiveClickListener {
        void onClick(RationaleDialog dialog);
    }

    public interface OnNegativeClickListener {
        void onClick(RationaleDialog dialog);
    }
}
