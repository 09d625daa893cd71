/*
 * Shows a grid of round colour swatches: the fixed palette first, then each saved colour not
 * already in it. The saved list is the caller's own list object, and it is the only state a tap
 * changes. Every toggle writes that list as Gson JSON under FontSettings.colorKey with apply(),
 * and close() writes it once more with commit() before finishing the activity. The shown colours
 * are fixed at construction, so an unsaved colour stays in the grid, just without its check.
 */
package stickercolors;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.textsticker.fonts.FontSettings;

/**
 * The colours offered for text stickers: a preset palette plus the saved ones; the saved ones carry a
 * check, and a tap adds a colour to the saved list or takes it out.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String[] PRESETS = {"#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800",
            "#FF5722", "#795548", "#9E9E9E", "#607D8B"};
    private final Activity activity;
    private final ArrayList<String> saved;
    private final SharedPreferences.Editor editor;
    private final List<String> colors = new ArrayList<>();

    public ColorAdapter(Activity activity, ArrayList<String> saved, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.saved = saved;
        this.editor = editor;
        for (String c : PRESETS) colors.add(c);
        // Colours are compared as exact strings, so "#ffffff" would still be added next to the
        // preset "#FFFFFF".
        for (String c : saved) if (!colors.contains(c)) colors.add(c);
    }

    /** Saves the chosen colours and closes the screen. */
    public void close() {
        // commit() writes synchronously, so the list is stored before finish() ends the screen.
        editor.putString(FontSettings.colorKey, new Gson().toJson(saved)).commit();
        activity.finish();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final TextView swatch = new TextView(activity);
        // Converts 48 dp to pixels; for example, density 2.0 gives a 96 px square.
        final int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        swatch.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final String color = colors.get(position);
        final TextView swatch = (TextView) holder.itemView;
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor(color));
        shape.setStroke(2, Color.GRAY);
        swatch.setBackground(shape);
        // Color.parseColor throws on a string it cannot read, so every entry of the saved list
        // must be a valid colour string.
        swatch.setText(saved.contains(color) ? "\u2713" : "");
        // Only pure white gets black text for its check; every other colour gets white text.
        swatch.setTextColor(Color.parseColor(color) == Color.WHITE ? Color.BLACK : Color.WHITE);
        swatch.setOnClickListener(v -> {
            // remove returns false when the colour is absent, so this one call either takes the
            // colour out or appends it at the end.
            if (!saved.remove(color)) saved.add(color);
            editor.putString(FontSettings.colorKey, new Gson().toJson(saved)).apply();
            // The position is read at click time rather than captured at bind time, so the rebind
            // hits the row this holder currently shows.
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
