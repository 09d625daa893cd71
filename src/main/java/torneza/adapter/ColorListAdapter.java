/*
 * Builds round colour swatches from an int array of colours, one view per entry. Position 0 never
 * shows its own colour: it is drawn white with "+" whatever colors[0] holds.
 */
package torneza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A row of colour swatches; the first item opens the custom colour picker, so it shows "+". */
public class ColorListAdapter extends BaseAdapter {
    private final Context context;
    private final int[] colors;

    public ColorListAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The swatch side is 44 dp in pixels, e.g. 88 px at density 2.0.
        final int size = (int) (44 * context.getResources().getDisplayMetrics().density);
        // A recycled TextView is reused, so every property below is set again on each call. The
        // text is cleared for positions other than 0 so that a reused "+" swatch does not keep its
        // sign.
        final TextView swatch = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        swatch.setGravity(Gravity.CENTER);
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(position == 0 ? Color.WHITE : colors[position]);
        shape.setStroke(2, Color.GRAY);
        swatch.setBackground(shape);
        swatch.setText(position == 0 ? "+" : "");
        swatch.setTextColor(Color.BLACK);
        return swatch;
    }
}
