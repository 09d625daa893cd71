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

/**
 * Sets the color of the function key labels, either from the preset grid or from a free color
 * picker. Each path stores the result in DiySimpleThemeManager and refreshes the preview through
 * settings.
 */
public class BackgroundColorFragment extends Fragment {


    public Context context;
    public View rootView;
    public KeyboardThemeFragment settings;
    public RecyclerView colorList;
    public ImageView colorButton;
    public FuncKeyLabelColorsAdapter adapter;

    public BackgroundColorFragment() {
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
    public BackgroundColorFragment(KeyboardThemeFragment settings, Context context) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Opens a picker that starts at green, with alpha disabled, and offers the same 50 presets as
     * the other color fragments.
     */
    @SuppressLint("ResourceType")
    public void showBackgroundColorPicker() {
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
                // A custom pick sets keyShapeIndex to -1. A grid selection below sets this same
                // static to its position, so after a custom pick it points at no preset.
                KeyboardThemeFragment.keyShapeIndex = -1;
                // Clearing the selected position before notifyDataSetChanged redraws the grid with
                // nothing highlighted.
                adapter.selectedPosition = -1;
                ((FuncKeyLabelColorsAdapter) adapter).notifyDataSetChanged();
                // Only the single picked color is stored here; no lighter or darker shades are
                // derived.
                DiySimpleThemeManager.getInstance().setFuncKeyLabelColor(color);
                settings.refreshPreview();
            }
        });
        // Needs AMCustomActivity.instance to be set. The dialog is shown on that activity's
        // fragment manager with the tag "Bg Color".
        colorPickerDialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Bg Color");
    }

    /**
     * adapter is assigned after the button listener is set. The picker callback that touches
     * adapter only runs after a click, and by then this method has returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(2131624207, container, false);
        colorList = rootView.findViewById(2131428709);
        colorButton = rootView.findViewById(2131428198);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackgroundColorPicker();
            }
        });
        adapter = new FuncKeyLabelColorsAdapter(context, DiySimpleThemeManager.getInstance().getFuncKeyLabelColorList());
        adapter.setOnSelectionListener(new ColorListAdapter.OnSelectionListener() {
            @Override
            public void onSelected(int position) {
                KeyboardThemeFragment.keyShapeIndex = position;
                DiySimpleThemeManager.getInstance().applyFuncKeyLabelIndex(position);
                settings.refreshPreview();

            }
        });

        // Five columns with a span of one per item, so swatches fill rows of five.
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
