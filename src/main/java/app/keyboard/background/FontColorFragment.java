/*
 * Lets the user choose the color of ordinary key labels, either from a five-column grid of presets
 * or from a color-picker dialog, and refreshes the parent theme screen's preview after each
 * choice. A grid tap stores its position in the static KeyboardThemeFragment.keyLabelColorIndex
 * and applies that entry through the DiySimpleThemeManager singleton. A dialog pick derives
 * lighter and darker variants of the color with NetworkUtils and passes six values to the manager
 * at once. It also sets the index and the adapter selection to -1. Context and settings must be
 * set by the two-argument constructor or onAttach before the view is created or a color is picked.
 */
package app.keyboard.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import app.colors.ColorListAdapter;
import app.colors.KeyLabelColorsAdapter;
import app.background.NetworkUtils;
import androidx.core.content.ContextCompat;

import krk.anime.animekeyboard.diy_simple.AMCustomActivity;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;
import krk.anime.animekeyboard.R;

public class FontColorFragment extends Fragment {
    /**
     * Used to resolve palette colors, show toasts and build the adapter; a constructor value is
     * kept over the one onAttach offers.
     */
    public Context context;
    public View rootView;
    /**
     * Parent theme screen redrawn after each change; stays null if neither the constructor nor
     * onAttach set it.
     */
    public KeyboardThemeFragment settings;
    public RecyclerView colorList;
    public ImageView colorButton;
    /**
     * Built in onCreateView; the dialog callback writes its selectedPosition, so the view must
     * exist before the dialog is used.
     */
    public KeyLabelColorsAdapter adapter;

    /**
     * Used when the system recreates the fragment, with context and settings then taken in
     * onAttach.
     */
    public FontColorFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only fills in a missing context, so one given to the two-argument constructor survives.
        if (this.context == null) {
            this.context = context;
        }
        // A null or non-KeyboardThemeFragment parent fails the instanceof test, leaving settings
        // unchanged.
        if (settings == null && getParentFragment() instanceof KeyboardThemeFragment) {
            settings = (KeyboardThemeFragment) getParentFragment();
        }
    }

    /**
     * Lint's no-argument constructor check is silenced. A fragment the system restores through the
     * no-argument constructor takes the context and settings in onAttach instead.
     */
    @SuppressLint("ValidFragment")
    public FontColorFragment(KeyboardThemeFragment settings, Context context) {
        this.context = context;
        this.settings = settings;
    }


    @SuppressLint("ResourceType")
    public void showFontColorPicker() {
        // Opens on green, allows only opaque colors and offers fifty resource presets, each
        // resolved through context, so context must already be set.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.withColor(Color.GREEN);
        colorPickerDialog.withAlphaEnabled(false);
        colorPickerDialog.withPresets(ContextCompat.getColor(context, R.color.palette_1), ContextCompat.getColor(context, R.color.palette_2), ContextCompat.getColor(context, R.color.palette_3), ContextCompat.getColor(context, R.color.palette_4), ContextCompat.getColor(context, R.color.palette_5), ContextCompat.getColor(context, R.color.palette_6), ContextCompat.getColor(context, R.color.palette_7), ContextCompat.getColor(context, R.color.palette_8), ContextCompat.getColor(context, R.color.palette_9), ContextCompat.getColor(context, R.color.palette_10),
                ContextCompat.getColor(context, R.color.palette_11), ContextCompat.getColor(context, R.color.palette_12), ContextCompat.getColor(context, R.color.palette_13), ContextCompat.getColor(context, R.color.palette_14), ContextCompat.getColor(context, R.color.palette_15), ContextCompat.getColor(context, R.color.palette_16), ContextCompat.getColor(context, R.color.palette_17), ContextCompat.getColor(context, R.color.palette_18), ContextCompat.getColor(context, R.color.palette_19), ContextCompat.getColor(context, R.color.palette_20),
                ContextCompat.getColor(context, R.color.palette_21), ContextCompat.getColor(context, R.color.palette_22), ContextCompat.getColor(context, R.color.palette_23), ContextCompat.getColor(context, R.color.palette_24), ContextCompat.getColor(context, R.color.palette_25), ContextCompat.getColor(context, R.color.palette_26), ContextCompat.getColor(context, R.color.palette_27), ContextCompat.getColor(context, R.color.palette_28), ContextCompat.getColor(context, R.color.palette_29), ContextCompat.getColor(context, R.color.palette_30),
                ContextCompat.getColor(context, R.color.palette_31), ContextCompat.getColor(context, R.color.palette_32), ContextCompat.getColor(context, R.color.palette_33), ContextCompat.getColor(context, R.color.palette_34), ContextCompat.getColor(context, R.color.palette_35), ContextCompat.getColor(context, R.color.palette_36), ContextCompat.getColor(context, R.color.palette_37), ContextCompat.getColor(context, R.color.palette_38), ContextCompat.getColor(context, R.color.palette_39), ContextCompat.getColor(context, R.color.palette_40),
                ContextCompat.getColor(context, R.color.palette_41), ContextCompat.getColor(context, R.color.palette_42), ContextCompat.getColor(context, R.color.palette_43), ContextCompat.getColor(context, R.color.palette_44), ContextCompat.getColor(context, R.color.palette_45), ContextCompat.getColor(context, R.color.palette_46), ContextCompat.getColor(context, R.color.palette_47), ContextCompat.getColor(context, R.color.palette_48), ContextCompat.getColor(context, R.color.palette_49), ContextCompat.getColor(context, R.color.palette_50));

        colorPickerDialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                // A custom color corresponds to no grid entry, so the shared index becomes -1
                // before anything is stored.
                KeyboardThemeFragment.keyLabelColorIndex = -1;
                // Four variants come from the picked color: lightened and darkened by 0.8, then
                // darkened and lightened by 1.0.
                int light_13 = NetworkUtils.lightenColor(color, 0.8f);
                int dark_13 = NetworkUtils.darkenColor(color, 0.8f);
                int dark_full = NetworkUtils.darkenColor(color, 1.0f);
                int light_full = NetworkUtils.lightenColor(color, 1.0f);

                // Clearing the adapter's selection and redrawing every cell removes the highlight
                // left by an earlier grid tap.
                adapter.selectedPosition = -1;
                adapter.notifyDataSetChanged();
                // The arguments go in the order picked color, 0.8 lighter, 0.8 darker, picked
                // color again, 1.0 darker, 1.0 lighter, so the first and fourth slots always
                // receive the same value.
                DiySimpleThemeManager.getInstance().setKeyLabelColors(color, light_13, dark_13, color, dark_full, light_full);
                settings.refreshPreview();
            }
        });
        // Uses the fragment manager of the static AMCustomActivity.instance, which must be set;
        // the tag is "Font Color".
        colorPickerDialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Font Color");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The button and grid exist only after this inflation and lookup.
        rootView = inflater.inflate(R.layout.am_fragment_font_color, container, false);
        colorList = rootView.findViewById(R.id.font_color_list);
        colorButton = rootView.findViewById(R.id.font_color_button);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontColorPicker();
            }
        });
        // The grid lists whatever DiySimpleThemeManager returns for key label colors when the view
        // is created.
        adapter = new KeyLabelColorsAdapter(context, DiySimpleThemeManager.getInstance().getKeyLabelColorList());
        adapter.setOnSelectionListener(new ColorListAdapter.OnSelectionListener() {
            @Override
            public void onSelected(int position) {
                // A grid tap stores its position in the shared static index, has the manager apply
                // that entry and redraws the preview; the -1 from a dialog pick is overwritten
                // here.
                KeyboardThemeFragment.keyLabelColorIndex = position;
                DiySimpleThemeManager.getInstance().applyKeyLabelIndex(position);
                settings.refreshPreview();

            }
        });

        // Five columns, laid out vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Returns the number of span occupied by the
            // item at [position]
            public int getSpanSize(int position) {
                // One column per cell, so eleven colors take rows of 5, 5 and 1.
                return 1;
            }

        });


        colorList.setLayoutManager(gridLayoutManager);
        colorList.setAdapter(adapter);
        // Keeps the grid container out of focus traversal.
        colorList.setFocusable(false);


        return rootView;
    }


}
