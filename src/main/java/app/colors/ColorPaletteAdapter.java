/*
 * Edits a gradient's list of colors shown as a grid of square swatches. Tapping a swatch opens a
 * color picker that overwrites that color, tapping the add slot inserts a picked color before it,
 * and the remove button deletes an entry while more than three remain. Every change rebinds the
 * whole list and then calls the controller's applyGradient(true). The list is stored by reference,
 * not copied, so these edits change the caller's list too.
 */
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

public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ColorViewHolder> {
    /**
     * Holds the colors plus the add-slot entry, and getItemCount counts that entry; the add button
     * inserts at size() - 1, which keeps the add slot last only if it started last.
     */
    public ArrayList<Integer> colors;
    public Context context;
    public GradientPreviewFragment controller;
    /**
     * One size for every swatch cell, computed once in the constructor and shared by all holders.
     */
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
            // Every holder's container receives the same LayoutParams object, so all cells have
            // the same width and height.
            this.container.setLayoutParams(ColorPaletteAdapter.this.layoutParams);
        }
    }

    public ColorPaletteAdapter(GradientPreviewFragment controller, Context context, ArrayList<Integer> colors) {
        this.controller = controller;
        this.context = context;
        this.colors = colors;
        // Falls back to 720 when no screenWidth is stored. Each side is a fifth of the width minus
        // dpToPx of 5: with 720 and dpToPx giving 10, a side is 144 - 10 = 134.
        int width = PrefsHelper.getInt(context, "screenWidth", 720);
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
            holder.swatch.setColorFilter(colors.get(position), PorterDuff.Mode.SRC);
        } else {
            holder.removeButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        }

        // Removal is refused at three entries or fewer; with the add slot counted, [red, blue,
        // add] cannot shrink, so at least two colors stay.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (colors.size() > 3) {
                    // remove(int) removes by index here, because position is an int rather than an
                    // Integer value.
                    colors.remove(position);
                    notifyDataSetChanged();
                    notifyColorsChanged();
                }
            }
        });
        // Inserting at size() - 1 places the color just before the last entry: with [red, blue,
        // add] the new color goes to index 2 and the add slot moves to 3.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showColorPicker(false, colors.size() -1);
            }
        });
        holder.swatch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // replace is true, so the picked color overwrites the entry at this position
                // instead of inserting.
                showColorPicker(true, position);
            }
        });
    }

    public ColorViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.am_gradient_color_item, parent, false));
    }

    @SuppressLint("ResourceType")
    public void showColorPicker(boolean replace, int index) {
        // A new dialog is built on each call, starting at green, and alpha editing is turned off
        // so the user cannot pick a transparency.
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        // Fifty preset colors read from resources, offered in order from palette_1 to palette_50.
        dialog.withPresets(
                ContextCompat.getColor(context, R.color.palette_1),
                ContextCompat.getColor(context, R.color.palette_2),
                ContextCompat.getColor(context, R.color.palette_3),
                ContextCompat.getColor(context, R.color.palette_4),
                ContextCompat.getColor(context, R.color.palette_5),
                ContextCompat.getColor(context, R.color.palette_6),
                ContextCompat.getColor(context, R.color.palette_7),
                ContextCompat.getColor(context, R.color.palette_8),
                ContextCompat.getColor(context, R.color.palette_9),
                ContextCompat.getColor(context, R.color.palette_10),
                ContextCompat.getColor(context, R.color.palette_11),
                ContextCompat.getColor(context, R.color.palette_12),
                ContextCompat.getColor(context, R.color.palette_13),
                ContextCompat.getColor(context, R.color.palette_14),
                ContextCompat.getColor(context, R.color.palette_15),
                ContextCompat.getColor(context, R.color.palette_16),
                ContextCompat.getColor(context, R.color.palette_17),
                ContextCompat.getColor(context, R.color.palette_18),
                ContextCompat.getColor(context, R.color.palette_19),
                ContextCompat.getColor(context, R.color.palette_20),
                ContextCompat.getColor(context, R.color.palette_21),
                ContextCompat.getColor(context, R.color.palette_22),
                ContextCompat.getColor(context, R.color.palette_23),
                ContextCompat.getColor(context, R.color.palette_24),
                ContextCompat.getColor(context, R.color.palette_25),
                ContextCompat.getColor(context, R.color.palette_26),
                ContextCompat.getColor(context, R.color.palette_27),
                ContextCompat.getColor(context, R.color.palette_28),
                ContextCompat.getColor(context, R.color.palette_29),
                ContextCompat.getColor(context, R.color.palette_30),
                ContextCompat.getColor(context, R.color.palette_31),
                ContextCompat.getColor(context, R.color.palette_32),
                ContextCompat.getColor(context, R.color.palette_33),
                ContextCompat.getColor(context, R.color.palette_34),
                ContextCompat.getColor(context, R.color.palette_35),
                ContextCompat.getColor(context, R.color.palette_36),
                ContextCompat.getColor(context, R.color.palette_37),
                ContextCompat.getColor(context, R.color.palette_38),
                ContextCompat.getColor(context, R.color.palette_39),
                ContextCompat.getColor(context, R.color.palette_40),
                ContextCompat.getColor(context, R.color.palette_41),
                ContextCompat.getColor(context, R.color.palette_42),
                ContextCompat.getColor(context, R.color.palette_43),
                ContextCompat.getColor(context, R.color.palette_44),
                ContextCompat.getColor(context, R.color.palette_45),
                ContextCompat.getColor(context, R.color.palette_46),
                ContextCompat.getColor(context, R.color.palette_47),
                ContextCompat.getColor(context, R.color.palette_48),
                ContextCompat.getColor(context, R.color.palette_49),
                ContextCompat.getColor(context, R.color.palette_50));

        // Runs after the user picks: replace chooses between overwriting the entry at index and
        // inserting there, which shifts later entries one place right.
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                if(replace) {
                    colors.set(index, color);
                } else {
                    colors.add(index, color);
                }
                notifyDataSetChanged();
                notifyColorsChanged();
            }
        });
        // The dialog is shown with the fragment manager of the static AMCustomActivity.instance,
        // not with this adapter's context, so that instance must be set whenever a picker opens.
        dialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "RGB Color");
    }

    /**
     * Called after every add, replace or remove, once the list has already been changed, so
     * applyGradient(true) sees the new colors.
     */
    public void notifyColorsChanged() {
        controller.applyGradient(true);
    }
}
