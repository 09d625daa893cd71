package app.colors;

import app.background.PrefsHelper;
import app.background.NetworkUtils;

import app.keyboard.background.GradientPreviewFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy_simple.AMCustomActivity;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

/**
 * Editable gradient palette. Entries are colors, the value -111 stands for the add slot, and every
 * edit re-applies the controller's gradient.
 */
public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ColorViewHolder> {
    public ArrayList<Integer> colors;
    public Context context;
    public GradientPreviewFragment controller;
    public RelativeLayout.LayoutParams layoutParams;

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView addButton;
        public FrameLayout container;
        public ImageView removeButton;
        public ImageView swatch;

        public ColorViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.colorTone);
            this.swatch = view.findViewById(R.id.basicColorSwatch);
            this.addButton = view.findViewById(R.id.addButton);
            this.removeButton = view.findViewById(R.id.removeButton);
            // All holders share the one LayoutParams instance built in the constructor.
            this.container.setLayoutParams(ColorPaletteAdapter.this.layoutParams);
        }
    }

    public ColorPaletteAdapter(GradientPreviewFragment controller, Context context, ArrayList<Integer> colors) {
        this.controller = controller;
        this.context = context;
        this.colors = colors;
        // Falls back to a width of 720 px when the preference is unset.
        int width = PrefsHelper.getInt(context, "screenWidth", 720);
        // Square tile of one fifth of the width minus 5dp. At 720 that is 144 px minus the 5dp
        // margin in pixels.
        this.layoutParams = new RelativeLayout.LayoutParams((width / 5) - NetworkUtils.dpToPx(context, 5.0f), (width / 5) - NetworkUtils.dpToPx(context, 5.0f));
    }

    public int getItemCount() {
        return this.colors.size();
    }

    public void onBindViewHolder(@NonNull ColorViewHolder holder, @SuppressLint({"RecyclerView"}) final int position) {
        // -111 marks the trailing "add color" slot
        if (colors.get(position) != -111) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            // SRC mode paints the swatch as the flat color, ignoring the image underneath.
            holder.swatch.setColorFilter(colors.get(position), PorterDuff.Mode.SRC);
        } else {
            holder.removeButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        }

        // The captured position dates from bind time. Every edit calls notifyDataSetChanged, which
        // rebinds all rows and keeps it current.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The size counts the -111 slot when present, and removal stops once 3 entries
                // remain.
                if (colors.size() > 3) {
                    colors.remove(position);
                    notifyDataSetChanged();
                    notifyColorsChanged();
                }
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inserts at size - 1, just before the trailing slot, so that slot stays last. For
                // example, size 4 inserts at index 3.
                showColorPicker(false, colors.size() -1);
            }
        });
        holder.swatch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping a swatch replaces that color in place.
                showColorPicker(true, position);
            }
        });
    }

    public ColorViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131624110, parent, false));
    }

    @SuppressLint("ResourceType")
    public void showColorPicker(boolean replace, int index) {
        // Every call builds a fresh dialog that starts at green and has the alpha control turned
        // off.
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        // The presets are fixed color resources, resolved through the adapter's context.
        dialog.withPresets(
                ContextCompat.getColor(context, 2131099735),
                ContextCompat.getColor(context, 2131099746),
                ContextCompat.getColor(context, 2131099757),
                ContextCompat.getColor(context, 2131099768),
                ContextCompat.getColor(context, 2131099779),
                ContextCompat.getColor(context, 2131099781),
                ContextCompat.getColor(context, 2131099782),
                ContextCompat.getColor(context, 2131099783),
                ContextCompat.getColor(context, 2131099784),
                ContextCompat.getColor(context, 2131099736),
                ContextCompat.getColor(context, 2131099737),
                ContextCompat.getColor(context, 2131099738),
                ContextCompat.getColor(context, 2131099739),
                ContextCompat.getColor(context, 2131099740),
                ContextCompat.getColor(context, 2131099741),
                ContextCompat.getColor(context, 2131099742),
                ContextCompat.getColor(context, 2131099743),
                ContextCompat.getColor(context, 2131099744),
                ContextCompat.getColor(context, 2131099745),
                ContextCompat.getColor(context, 2131099747),
                ContextCompat.getColor(context, 2131099748),
                ContextCompat.getColor(context, 2131099749),
                ContextCompat.getColor(context, 2131099750),
                ContextCompat.getColor(context, 2131099751),
                ContextCompat.getColor(context, 2131099752),
                ContextCompat.getColor(context, 2131099753),
                ContextCompat.getColor(context, 2131099754),
                ContextCompat.getColor(context, 2131099755),
                ContextCompat.getColor(context, 2131099756),
                ContextCompat.getColor(context, 2131099758),
                ContextCompat.getColor(context, 2131099759),
                ContextCompat.getColor(context, 2131099760),
                ContextCompat.getColor(context, 2131099761),
                ContextCompat.getColor(context, 2131099762),
                ContextCompat.getColor(context, 2131099763),
                ContextCompat.getColor(context, 2131099764),
                ContextCompat.getColor(context, 2131099765),
                ContextCompat.getColor(context, 2131099766),
                ContextCompat.getColor(context, 2131099767),
                ContextCompat.getColor(context, 2131099769),
                ContextCompat.getColor(context, 2131099770),
                ContextCompat.getColor(context, 2131099771),
                ContextCompat.getColor(context, 2131099772),
                ContextCompat.getColor(context, 2131099773),
                ContextCompat.getColor(context, 2131099774),
                ContextCompat.getColor(context, 2131099775),
                ContextCompat.getColor(context, 2131099776),
                ContextCompat.getColor(context, 2131099777),
                ContextCompat.getColor(context, 2131099778),
                ContextCompat.getColor(context, 2131099780));

        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                // replace overwrites the entry at index. Otherwise the color is inserted there and
                // later entries shift right.
                if(replace) {
                    colors.set(index, color);
                } else {
                    colors.add(index, color);
                }
                // Full refresh, because an insert shifts the positions captured in other rows'
                // click listeners.
                notifyDataSetChanged();
                notifyColorsChanged();
            }
        });
        // The dialog opens through the static AMCustomActivity instance, so that field must be set
        // when a picker is shown.
        dialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "RGB Color");
    }

    public void notifyColorsChanged() {
        // The controller rebuilds its gradient, and true is passed on every change.
        controller.applyGradient(true);
    }
}
