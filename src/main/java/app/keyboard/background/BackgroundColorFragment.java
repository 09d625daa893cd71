/*
 * Lets the user choose the label color of the keyboard's function keys, either from a five-column
 * grid of preset colors or from a color-picker dialog, and shows the result in the parent theme
 * screen's preview. Both paths write the choice to the DiySimpleThemeManager singleton and to the
 * static KeyboardThemeFragment.funcKeyLabelColorIndex, then call settings.refreshPreview(). A grid
 * tap stores its position as that index. A dialog pick stores -1 there and in the adapter, so no
 * grid cell stays highlighted. The context and settings must be set by the two-argument
 * constructor or by onAttach before onCreateView runs or a color is chosen.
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
import app.colors.FuncKeyLabelColorsAdapter;
import androidx.core.content.ContextCompat;

import krk.anime.animekeyboard.diy_simple.AMCustomActivity;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;
import krk.anime.animekeyboard.R;

public class BackgroundColorFragment extends Fragment {


    /**
     * Used to resolve palette colors, show toasts and build the adapter; a value given to the
     * constructor wins over the one onAttach offers.
     */
    public Context context;
    public View rootView;
    /**
     * Parent theme screen whose preview is redrawn after every change; null if neither the
     * constructor nor onAttach supplied one.
     */
    public KeyboardThemeFragment settings;
    public RecyclerView colorList;
    public ImageView colorButton;
    /**
     * Created in onCreateView, and the dialog callback writes its selectedPosition, so the dialog
     * is only usable once the view exists.
     */
    public FuncKeyLabelColorsAdapter adapter;

    /**
     * Used when the system recreates the fragment; context and settings are then filled in by
     * onAttach.
     */
    public BackgroundColorFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills the gap only when the no-argument constructor left it empty, so a context passed
        // to the two-argument constructor is kept.
        if (this.context == null) {
            this.context = context;
        }
        // instanceof is false for a null or differently typed parent, so settings then keeps its
        // current value, which is null for a recreated fragment hosted anywhere else.
        if (settings == null && getParentFragment() instanceof KeyboardThemeFragment) {
            settings = (KeyboardThemeFragment) getParentFragment();
        }
    }

    /**
     * Lint's no-argument constructor check is silenced. A fragment the system restores through the
     * no-argument constructor takes the context and settings in onAttach instead.
     */
    @SuppressLint("ValidFragment")
    public BackgroundColorFragment(KeyboardThemeFragment settings, Context context) {
        this.context = context;
        this.settings = settings;
    }

    @SuppressLint("ResourceType")
    public void showBackgroundColorPicker() {
        // The dialog opens on green, offers only opaque colors and lists fifty presets resolved
        // through context, so context must be non-null before this call.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.withColor(Color.GREEN);
        colorPickerDialog.withAlphaEnabled(false);
        colorPickerDialog.withPresets(ContextCompat.getColor(context, R.color.palette_1), ContextCompat.getColor(context, R.color.palette_2), ContextCompat.getColor(context, R.color.palette_3), ContextCompat.getColor(context, R.color.palette_4), ContextCompat.getColor(context, R.color.palette_5), ContextCompat.getColor(context, R.color.palette_6), ContextCompat.getColor(context, R.color.palette_7), ContextCompat.getColor(context, R.color.palette_8), ContextCompat.getColor(context, R.color.palette_9), ContextCompat.getColor(context, R.color.palette_10),
                ContextCompat.getColor(context, R.color.palette_11), ContextCompat.getColor(context, R.color.palette_12), ContextCompat.getColor(context, R.color.palette_13), ContextCompat.getColor(context, R.color.palette_14), ContextCompat.getColor(context, R.color.palette_15), ContextCompat.getColor(context, R.color.palette_16), ContextCompat.getColor(context, R.color.palette_17), ContextCompat.getColor(context, R.color.palette_18), ContextCompat.getColor(context, R.color.palette_19), ContextCompat.getColor(context, R.color.palette_20),
                ContextCompat.getColor(context, R.color.palette_21), ContextCompat.getColor(context, R.color.palette_22), ContextCompat.getColor(context, R.color.palette_23), ContextCompat.getColor(context, R.color.palette_24), ContextCompat.getColor(context, R.color.palette_25), ContextCompat.getColor(context, R.color.palette_26), ContextCompat.getColor(context, R.color.palette_27), ContextCompat.getColor(context, R.color.palette_28), ContextCompat.getColor(context, R.color.palette_29), ContextCompat.getColor(context, R.color.palette_30),
                ContextCompat.getColor(context, R.color.palette_31), ContextCompat.getColor(context, R.color.palette_32), ContextCompat.getColor(context, R.color.palette_33), ContextCompat.getColor(context, R.color.palette_34), ContextCompat.getColor(context, R.color.palette_35), ContextCompat.getColor(context, R.color.palette_36), ContextCompat.getColor(context, R.color.palette_37), ContextCompat.getColor(context, R.color.palette_38), ContextCompat.getColor(context, R.color.palette_39), ContextCompat.getColor(context, R.color.palette_40),
                ContextCompat.getColor(context, R.color.palette_41), ContextCompat.getColor(context, R.color.palette_42), ContextCompat.getColor(context, R.color.palette_43), ContextCompat.getColor(context, R.color.palette_44), ContextCompat.getColor(context, R.color.palette_45), ContextCompat.getColor(context, R.color.palette_46), ContextCompat.getColor(context, R.color.palette_47), ContextCompat.getColor(context, R.color.palette_48), ContextCompat.getColor(context, R.color.palette_49), ContextCompat.getColor(context, R.color.palette_50));

        // A custom color matches no grid cell, so the callback sets the static index and
        // adapter.selectedPosition to -1 and redraws the whole grid to drop the highlight, then
        // saves the color and refreshes the preview.
        colorPickerDialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardThemeFragment.funcKeyLabelColorIndex = -1;
                adapter.selectedPosition = -1;
                adapter.notifyDataSetChanged();
                DiySimpleThemeManager.getInstance().setFuncKeyLabelColor(color);
                settings.refreshPreview();
            }
        });
        // Shown with the fragment manager of the static AMCustomActivity.instance, which must
        // already be set; the tag is "Bg Color".
        colorPickerDialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Bg Color");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The button and grid are looked up here, so neither exists before this method runs.
        rootView = inflater.inflate(R.layout.am_fragment_func_color, container, false);
        colorList = rootView.findViewById(R.id.func_color_list);
        colorButton = rootView.findViewById(R.id.func_color_button);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackgroundColorPicker();
            }
        });
        // The grid shows the list DiySimpleThemeManager returns at this moment; later changes to
        // that list are not picked up unless the adapter is told.
        adapter = new FuncKeyLabelColorsAdapter(context, DiySimpleThemeManager.getInstance().getFuncKeyLabelColorList());
        adapter.setOnSelectionListener(new ColorListAdapter.OnSelectionListener() {
            @Override
            public void onSelected(int position) {
                // A grid tap records its position in the shared static index, applies that entry
                // through the manager and redraws the preview.
                KeyboardThemeFragment.funcKeyLabelColorIndex = position;
                DiySimpleThemeManager.getInstance().applyFuncKeyLabelIndex(position);
                settings.refreshPreview();

            }
        });

        // Five columns, filled top to bottom.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Returns the number of span occupied by the
            // item at [position]
            public int getSpanSize(int position) {
                // Every cell takes one of the five columns, so twelve colors fill rows of 5, 5 and
                // 2.
                return 1;
            }

        });


        colorList.setLayoutManager(gridLayoutManager);
        colorList.setAdapter(adapter);
        // Keeps the grid itself out of focus traversal.
        colorList.setFocusable(false);


        return rootView;
    }


}
