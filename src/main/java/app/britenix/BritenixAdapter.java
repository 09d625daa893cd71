/*
 * Binds a list of strings to tappable TextViews. Each tap sends the string to the input method,
 * when one is set, and records it in BritenixHistory. Every item is outlined and coloured with the
 * palette's content colour and stretched to fill its flexbox row.
 */
package app.britenix;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;

/**
 * Shows one category's britenix as a wrapping grid of tappable text items.
 */
public class BritenixAdapter extends RecyclerView.Adapter<BritenixAdapter.ViewHolder> {

    /**
     * The list is read by position on each bind and sized by getItemCount, so it must not change
     * without the adapter being notified.
     */
    public List<String> items;
    public LayoutInflater inflater;
    public Context context;
    public BritenixHistory history;
    public LatinIME ime;
    public AMSettingPalettesViewParam settingParam;

    public BritenixAdapter(Context context, List<String> items,
                          BritenixHistory history, AMSettingPalettesViewParam settingParam,
                          LatinIME ime) {
        this.context = context;
        this.items = items;
        this.history = history;
        this.settingParam = settingParam;
        this.ime = ime;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.britenix_layout, parent, false);
        return new ViewHolder(context, view, settingParam);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each bind installs a fresh listener that captures this string, replacing the listener
        // left from the holder's previous item.
        final String britenix = items.get(position);
        holder.textView.setText(britenix);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ime != null) {
                    ime.onTextInput(britenix);
                }
                // This runs even when ime is null, so the history still grows, and the string
                // moves to the newest end, without any text being inserted.
                history.add(britenix);
            }
        });


        final ViewGroup.LayoutParams lp = holder.textView.getLayoutParams();
        // The check skips the grow setting when another layout manager places the item. Under
        // FlexboxLayoutManager a grow of 1 lets the items in a row share its leftover width.
        if (lp instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams flexboxLp = (FlexboxLayoutManager.LayoutParams) lp;
            flexboxLp.setFlexGrow(1f);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(Context context, View itemView, AMSettingPalettesViewParam settingParam) {
            super(itemView);
            textView = itemView.findViewById(R.id.britenix_content);
            // mutate gives this holder its own drawable state, so setting the stroke does not
            // change other drawables loaded from the same resource.
            GradientDrawable gd = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_britenix_item).mutate();
            gd.setStroke(context.getResources().getDimensionPixelSize(R.dimen.britenix_content_stroke_width),
                    settingParam.contentColor);
            textView.setBackground(gd);
            textView.setTextColor(settingParam.contentColor);
        }
    }
}
