/*
 * Edits key colors in the theme preview. A five-column grid and a picker dialog set the key color,
 * a second dialog and a color slider set the preview's top color, and a seek bar sets that top
 * area's transparency. Every control writes to the DiySimpleThemeManager singleton and then calls
 * settings.refreshPreview() on the parent theme screen. Choosing a key color either way also sets
 * the static KeyboardThemeFragment.funcKeyLabelColorIndex to -1, and the dialog path also sets
 * keyColorIndex and the adapter selection to -1. onCreateView must find the seek bars, slider,
 * label and top button before setupListeners wires them. setupListeners may run the transparency
 * listener at once, so settings must already be set.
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
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import app.colors.ColorListAdapter;
import app.colors.KeyColorsAdapter;
import app.background.NetworkUtils;
import androidx.core.content.ContextCompat;

import krk.anime.animekeyboard.diy.AMCustomTextViewMainTitle;
import krk.anime.animekeyboard.diy.views.AMColorSeekBar;
import krk.anime.animekeyboard.diy_simple.AMCustomActivity;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;
import krk.anime.animekeyboard.R;

public class KeyColorFragment extends Fragment {
    /**
     * Used for palette presets and toasts; a constructor value is kept over the one onAttach
     * offers.
     */
    public Context context;
    public View rootView;
    /**
     * Parent theme screen whose preview every control refreshes; null if neither the constructor
     * nor onAttach set it.
     */
    public KeyboardThemeFragment settings;
    public RecyclerView colorList;
    /**
     * The first button opens the key color dialog and the second opens the top color dialog.
     */
    public ImageView keyColorButton, topColorButton;
    /**
     * Built in onCreateView; the key color callback writes its selectedPosition, so that dialog is
     * only usable after the view exists.
     */
    public KeyColorsAdapter adapter;
    /**
     * Its progress is turned into the top transparency and shown as a number in valueTitle.
     */
    public SeekBar transparencySeekBar;
    public AMCustomTextViewMainTitle valueTitle;
    /**
     * Slider that sets the preview's top color directly, without a dialog.
     */
    public AMColorSeekBar colorSeekBar;

    /**
     * Used when the system recreates the fragment, with context and settings then taken in
     * onAttach.
     */
    public KeyColorFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a missing context is filled in, so one given to the two-argument constructor
        // survives.
        if (this.context == null) {
            this.context = context;
        }
        // instanceof fails for a null or differently typed parent, leaving settings as it was.
        if (settings == null && getParentFragment() instanceof KeyboardThemeFragment) {
            settings = (KeyboardThemeFragment) getParentFragment();
        }
    }

    /**
     * Lint's no-argument constructor check is silenced. A fragment the system restores through the
     * no-argument constructor takes the context and settings in onAttach instead.
     */
    @SuppressLint("ValidFragment")
    public KeyColorFragment(KeyboardThemeFragment settings, Context context) {
        this.context = context;
        this.settings = settings;
    }

    @SuppressLint("ResourceType")
    public void showKeyColorPicker() {
        // Starts on green, allows only opaque colors and offers fifty presets resolved through
        // context, which must already be set.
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
                // setKeyColors receives, in order, the picked color, it lightened by 0.8, it
                // darkened by 0.8, the scheme's current functional-font color, it darkened by 0.8
                // again, and it lightened by 0.8 again. The second and sixth values are therefore
                // always equal, and so are the third and fifth.
                int light_13 = NetworkUtils.lightenColor(color, 0.8f);
                int dark_13 = NetworkUtils.darkenColor(color, 0.8f);
                int light_full = DiySimpleThemeManager.getInstance().themeScheme.getFunctionalFont();
                int dark_full = NetworkUtils.darkenColor(color, 0.8f);
                int light_80 = NetworkUtils.lightenColor(color, 0.8f);
                // A custom key color matches no preset, so the key index is cleared. As in the
                // grid tap, the function-label index is cleared as well.
                KeyboardThemeFragment.keyColorIndex = -1;
                KeyboardThemeFragment.funcKeyLabelColorIndex = -1;
                // Dropping the adapter's selection and redrawing all cells removes any earlier
                // grid highlight.
                adapter.selectedPosition = -1;
                adapter.notifyDataSetChanged();
                DiySimpleThemeManager.getInstance().setKeyColors(color, light_13, dark_13, light_full, dark_full, light_80);
                settings.refreshPreview();
            }
        });
        // Uses the fragment manager of the static AMCustomActivity.instance, which must be set;
        // the tag is "Key Color".
        colorPickerDialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Key Color");
    }

    @SuppressLint("ResourceType")
    public void showTopColorPicker() {
        // Same dialog setup as the key color picker: green start, opaque only, fifty resource
        // presets.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.withColor(Color.GREEN);
        colorPickerDialog.withAlphaEnabled(false);
        colorPickerDialog.withPresets(ContextCompat.getColor(context, R.color.palette_1), ContextCompat.getColor(context, R.color.palette_2), ContextCompat.getColor(context, R.color.palette_3), ContextCompat.getColor(context, R.color.palette_4), ContextCompat.getColor(context, R.color.palette_5), ContextCompat.getColor(context, R.color.palette_6), ContextCompat.getColor(context, R.color.palette_7), ContextCompat.getColor(context, R.color.palette_8), ContextCompat.getColor(context, R.color.palette_9), ContextCompat.getColor(context, R.color.palette_10),
                ContextCompat.getColor(context, R.color.palette_11), ContextCompat.getColor(context, R.color.palette_12), ContextCompat.getColor(context, R.color.palette_13), ContextCompat.getColor(context, R.color.palette_14), ContextCompat.getColor(context, R.color.palette_15), ContextCompat.getColor(context, R.color.palette_16), ContextCompat.getColor(context, R.color.palette_17), ContextCompat.getColor(context, R.color.palette_18), ContextCompat.getColor(context, R.color.palette_19), ContextCompat.getColor(context, R.color.palette_20),
                ContextCompat.getColor(context, R.color.palette_21), ContextCompat.getColor(context, R.color.palette_22), ContextCompat.getColor(context, R.color.palette_23), ContextCompat.getColor(context, R.color.palette_24), ContextCompat.getColor(context, R.color.palette_25), ContextCompat.getColor(context, R.color.palette_26), ContextCompat.getColor(context, R.color.palette_27), ContextCompat.getColor(context, R.color.palette_28), ContextCompat.getColor(context, R.color.palette_29), ContextCompat.getColor(context, R.color.palette_30),
                ContextCompat.getColor(context, R.color.palette_31), ContextCompat.getColor(context, R.color.palette_32), ContextCompat.getColor(context, R.color.palette_33), ContextCompat.getColor(context, R.color.palette_34), ContextCompat.getColor(context, R.color.palette_35), ContextCompat.getColor(context, R.color.palette_36), ContextCompat.getColor(context, R.color.palette_37), ContextCompat.getColor(context, R.color.palette_38), ContextCompat.getColor(context, R.color.palette_39), ContextCompat.getColor(context, R.color.palette_40),
                ContextCompat.getColor(context, R.color.palette_41), ContextCompat.getColor(context, R.color.palette_42), ContextCompat.getColor(context, R.color.palette_43), ContextCompat.getColor(context, R.color.palette_44), ContextCompat.getColor(context, R.color.palette_45), ContextCompat.getColor(context, R.color.palette_46), ContextCompat.getColor(context, R.color.palette_47), ContextCompat.getColor(context, R.color.palette_48), ContextCompat.getColor(context, R.color.palette_49), ContextCompat.getColor(context, R.color.palette_50));


        // The top color has no preset grid, so the callback only stores the color and refreshes
        // the preview; no index or adapter is touched.
        colorPickerDialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                DiySimpleThemeManager.getInstance().setPreviewTopColor(color);
                settings.refreshPreview();
            }
        });
        colorPickerDialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Top Color");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view setupListeners uses is looked up before it is called, because it dereferences
        // each of them at once.
        rootView = inflater.inflate(R.layout.am_fragment_key_color, container, false);
        colorList = rootView.findViewById(R.id.key_color_list);
        valueTitle = rootView.findViewById(R.id.top_trans_value);
        transparencySeekBar =  rootView.findViewById(R.id.key_top_trans_seekbar);
        topColorButton = rootView.findViewById(R.id.top_color_button);
        colorSeekBar = rootView.findViewById(R.id.top_color_seekbar);
        // Wires the transparency bar, top button and color slider, and restores the saved
        // transparency.
        setupListeners();
        keyColorButton = rootView.findViewById(R.id.key_color_button);
        keyColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyColorPicker();
            }
        });
        // Built with getActivity() as its context rather than the context field; the list is
        // whatever the manager returns when the view is created.
        adapter = new KeyColorsAdapter(getActivity(), DiySimpleThemeManager.getInstance().getKeyColorList());
        adapter.setOnSelectionListener(new ColorListAdapter.OnSelectionListener() {
            @Override
            public void onSelected(int position) {
                // A grid tap stores its position, clears the function-label index and applies that
                // key color entry through the manager before redrawing.
                KeyboardThemeFragment.keyColorIndex = position;
                KeyboardThemeFragment.funcKeyLabelColorIndex = -1;
                DiySimpleThemeManager.getInstance().applyKeyColorIndex(position);
                settings.refreshPreview();

            }
        });

        // Five columns, filled top to bottom.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Returns the number of span occupied by the
            // item at [position]
            public int getSpanSize(int position) {
                // Each cell takes one column, so seven colors fill rows of 5 and 2.
                return 1;
            }

        });


        colorList.setLayoutManager(gridLayoutManager);
        colorList.setAdapter(adapter);
        // Keeps the grid container out of focus traversal.
        colorList.setFocusable(false);


        return rootView;
    }

    @SuppressLint("WrongConstant")
    private void setupListeners() {
        // Runs for user drags and for the setProgress call below alike, since fromUser is not
        // checked.
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the raw progress, not the converted value.
                valueTitle.setText(Integer.toString(progress));
                // Inverts progress onto a 0–255 scale with integer division. For progress 0..100
                // the result runs from 255 down to 0. For example, 40 gives 60 * 255 / 100 = 153,
                // and 33 gives 17085 / 100 = 170 after truncation.
                int locTransparency = (100 - progress) * 255 / 100;
                // The converted value goes straight onto the scheme's top_transparency field. The
                // raw progress goes to setTopTransparency, and getSavedTopTransparency below is
                // fed directly to setProgress, so the saved value is read as a progress.
                DiySimpleThemeManager.getInstance().getThemeScheme().top_transparency = locTransparency;
                DiySimpleThemeManager.getInstance().setTopTransparency(progress);
                settings.refreshPreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener is attached, so whenever the saved value differs from the bar's
        // current progress the listener runs, updates the label and scheme and calls
        // settings.refreshPreview().
        transparencySeekBar.setProgress(DiySimpleThemeManager.getInstance().getSavedTopTransparency());
        topColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopColorPicker();
            }
        });
        // The slider's color goes straight to the preview top color without a dialog and without
        // touching any index.
        colorSeekBar.setOnColorChangeListener(new AMColorSeekBar.ColorChangeListener() {
            public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
                // Callbacks fired while the slider is still initializing are skipped, so they
                // cannot change the top color or call refreshPreview.
                if (!colorSeekBar.isInitializing()) {
                    DiySimpleThemeManager.getInstance().setPreviewTopColor(color);
                    settings.refreshPreview();
                }

            }
        });

    }


}
