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

/**
 * Lets the user set the key label color, either from the preset grid or from a free color picker.
 * Both paths update DiySimpleThemeManager and then redraw the preview owned by settings.
 */
public class FontColorFragment extends Fragment {
    public Context context;
    public View rootView;
    public KeyboardThemeFragment settings;
    public RecyclerView colorList;
    public ImageView colorButton;
    public KeyLabelColorsAdapter adapter;

    public FontColorFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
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


    /**
     * Opens a picker that starts at green, with the alpha control turned off, and offers 50 preset
     * colors in the order listed.
     */
    @SuppressLint("ResourceType")
    public void showFontColorPicker() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.withColor(Color.GREEN);
        colorPickerDialog.withAlphaEnabled(false);
        colorPickerDialog.withPresets(ContextCompat.getColor(context, 2131099735), ContextCompat.getColor(context, 2131099746), ContextCompat.getColor(context, 2131099757), ContextCompat.getColor(context, 2131099768), ContextCompat.getColor(context, 2131099779), ContextCompat.getColor(context, 2131099781), ContextCompat.getColor(context, 2131099782), ContextCompat.getColor(context, 2131099783), ContextCompat.getColor(context, 2131099784), ContextCompat.getColor(context, 2131099736),
                ContextCompat.getColor(context, 2131099737), ContextCompat.getColor(context, 2131099738), ContextCompat.getColor(context, 2131099739), ContextCompat.getColor(context, 2131099740), ContextCompat.getColor(context, 2131099741), ContextCompat.getColor(context, 2131099742), ContextCompat.getColor(context, 2131099743), ContextCompat.getColor(context, 2131099744), ContextCompat.getColor(context, 2131099745), ContextCompat.getColor(context, 2131099747),
                ContextCompat.getColor(context, 2131099748), ContextCompat.getColor(context, 2131099749), ContextCompat.getColor(context, 2131099750), ContextCompat.getColor(context, 2131099751), ContextCompat.getColor(context, 2131099752), ContextCompat.getColor(context, 2131099753), ContextCompat.getColor(context, 2131099754), ContextCompat.getColor(context, 2131099755), ContextCompat.getColor(context, 2131099756), ContextCompat.getColor(context, 2131099758),
                ContextCompat.getColor(context, 2131099759), ContextCompat.getColor(context, 2131099760), ContextCompat.getColor(context, 2131099761), ContextCompat.getColor(context, 2131099762), ContextCompat.getColor(context, 2131099763), ContextCompat.getColor(context, 2131099764), ContextCompat.getColor(context, 2131099765), ContextCompat.getColor(context, 2131099766), ContextCompat.getColor(context, 2131099767), ContextCompat.getColor(context, 2131099769),
                ContextCompat.getColor(context, 2131099770), ContextCompat.getColor(context, 2131099771), ContextCompat.getColor(context, 2131099772), ContextCompat.getColor(context, 2131099773), ContextCompat.getColor(context, 2131099774), ContextCompat.getColor(context, 2131099775), ContextCompat.getColor(context, 2131099776), ContextCompat.getColor(context, 2131099777), ContextCompat.getColor(context, 2131099778), ContextCompat.getColor(context, 2131099780));

        colorPickerDialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                // A custom pick matches no grid entry. The static index is set to -1 here and the
                // grid highlight is cleared below, so neither points at a preset.
                KeyboardThemeFragment.keyColorIndex = -1;
                // These shades are derived from the picked color. The picked color itself goes in
                // as both the first and the fourth argument of setKeyLabelColors.
                int light_13 = NetworkUtils.lightenColor(color, 0.8f);
                int dark_13 = NetworkUtils.darkenColor(color, 0.8f);
                int dark_full = NetworkUtils.darkenColor(color, 1.0f);
                int light_full = NetworkUtils.lightenColor(color, 1.0f);

                // The selection is cleared before notifyDataSetChanged, so the redrawn grid shows
                // no swatch as selected.
                adapter.selectedPosition = -1;
                ((KeyLabelColorsAdapter) adapter).notifyDataSetChanged();
                DiySimpleThemeManager.getInstance().setKeyLabelColors(color, light_13, dark_13, color, dark_full, light_full);
                settings.refreshPreview();
            }
        });
        // Needs AMCustomActivity.instance to be set. The dialog is attached to that activity's
        // fragment manager under the tag "Font Color".
        colorPickerDialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Font Color");
    }

    /**
     * The picker callback uses adapter, which is assigned further down this method. The callback
     * can only run after a click on colorButton, and by then this method has finished.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(2131624206, container, false);
        colorList = rootView.findViewById(2131428712);
        colorButton = rootView.findViewById(2131428197);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontColorPicker();
            }
        });
        adapter = new KeyLabelColorsAdapter(context, DiySimpleThemeManager.getInstance().getKeyLabelColorList());
        adapter.setOnSelectionListener(new ColorListAdapter.OnSelectionListener() {
            @Override
            public void onSelected(int position) {
                // The static index is stored before the preset is applied, so it always names the
                // preset currently in use.
                KeyboardThemeFragment.keyColorIndex = position;
                DiySimpleThemeManager.getInstance().applyKeyLabelIndex(position);
                settings.refreshPreview();

            }
        });

        // Five columns, and every item spans one, so swatches fill rows of five. With 12 colors
        // that gives rows of 5, 5 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Returns the number of span occupied by the
            // item at [position]
            public int getSpanSize(int position) {
                return 1;
            }

        });


        colorList.setLayoutManager(gridLayoutManager);
        colorList.setAdapter(adapter);
        colorList.setFocusable(false);


        return rootView;
    }


}
