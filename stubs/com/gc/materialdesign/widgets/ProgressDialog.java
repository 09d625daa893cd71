// Stand-in for the unserved library MaterialDesignLibrary (navasmdc, com.gc.materialdesign): a
// dialog with a spinning progress bar in the given colour and a title.
package com.gc.materialdesign.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, String title, int progressColor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(Color.WHITE);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminateTintList(ColorStateList.valueOf(progressColor));
        row.addView(bar);
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(progressColor);
        text.setTextSize(18);
        text.setPadding(pad / 2, 0, 0, 0);
        row.addView(text);
        setContentView(row);
    }
}
