/*
 * Shows DictionaryItem entries in the platform two-line row, with the name on top and the download
 * state below it. The state is green when the file is downloaded and grey otherwise.
 */
package torneza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Dictionary names, each marked "Downloaded" or "Tap to download". */
public class DictionaryAdapter extends ArrayAdapter<DictionaryItem> {

    public DictionaryAdapter(Context context, List<DictionaryItem> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class fills text1 from the item's toString, so it is overwritten here with the
        // name. text2 is left alone by the base class and receives the state.
        final View row = super.getView(position, convertView, parent);
        final DictionaryItem item = getItem(position);
        final TextView name = row.findViewById(android.R.id.text1);
        final TextView state = row.findViewById(android.R.id.text2);
        name.setText(item.name);
        name.setTextColor(Color.BLACK);
        state.setText(item.downloaded ? "Downloaded" : "Tap to download");
        state.setTextColor(item.downloaded ? Color.rgb(0x38, 0x8E, 0x3C) : Color.GRAY);
        return row;
    }
}
