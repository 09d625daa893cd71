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

/**
 * Sets the key fill color from presets or a picker. It also sets the color and transparency of the
 * preview's top area.
 */
public class KeyColorFragment extends Fragment {
    public Context context;
    public View rootView;
    public KeyboardThemeFragment settings;
    public RecyclerView colorList;
    public ImageView keyColorButton, topColorButton;
    public KeyColorsAdapter adapter;
    public SeekBar transparencySeekBar;
    public AMCustomTextViewMainTitle valueTitle;
    public AMColorSeekBar colorSeekBar;

    public KeyColorFragment() {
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
    public KeyColorFragment(KeyboardThemeFragment settings, Context context) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Opens a picker that starts at green, with alpha disabled, for the key color.
     */
    @SuppressLint("ResourceType")
    public void showKeyColorPicker() {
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
                // These shades come from the picked color, except light_full. light_full is taken
                // from the current scheme's functional font, so that value stays as it was rather
                // than following the pick.
                int light_13 = NetworkUtils.lightenColor(color, 0.8f);
                int dark_13 = NetworkUtils.darkenColor(color, 0.8f);
                int light_full = DiySimpleThemeManager.getInstance().themeScheme.getFunctionalFont();
                int dark_full = NetworkUtils.darkenColor(color, 0.8f);
                int light_80 = NetworkUtils.lightenColor(color, 0.8f);
                // A custom key color clears both static indices. A grid selection below sets
                // keyLabelColorIndex to its position and likewise clears keyShapeIndex.
                KeyboardThemeFragment.keyLabelColorIndex = -1;
                KeyboardThemeFragment.keyShapeIndex = -1;
                // The selected position is reset before notifyDataSetChanged, so the grid redraws
                // with no swatch marked.
                adapter.selectedPosition = -1;
                ((KeyColorsAdapter) adapter).notifyDataSetChanged();
                DiySimpleThemeManager.getInstance().setKeyColors(color, light_13, dark_13, light_full, dark_full, light_80);
                settings.refreshPreview();
            }
        });
        // Needs AMCustomActivity.instance to be set, since the dialog is attached to that
        // activity's fragment manager.
        colorPickerDialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Key Color");
    }

    /**
     * This picker changes only the preview top color. The static indices and the grid selection
     * are left untouched.
     */
    @SuppressLint("ResourceType")
    public void showTopColorPicker() {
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
                DiySimpleThemeManager.getInstance().setPreviewTopColor(color);
                settings.refreshPreview();
            }
        });
        colorPickerDialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Top Color");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setupListeners uses valueTitle, transparencySeekBar, topColorButton and colorSeekBar, so
        // all four must be looked up before it is called.
        rootView = inflater.inflate(2131624208, container, false);
        colorList = rootView.findViewById(2131428710);
        valueTitle = rootView.findViewById(2131429178);
        transparencySeekBar =  rootView.findViewById(2131428935);
        topColorButton = rootView.findViewById(2131428256);
        colorSeekBar = rootView.findViewById(2131428909);
        setupListeners();
        keyColorButton = rootView.findViewById(2131428199);
        keyColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyColorPicker();
            }
        });
        // Unlike the other color fragments, this adapter is given getActivity() rather than the
        // stored context.
        adapter = new KeyColorsAdapter(getActivity(), DiySimpleThemeManager.getInstance().getKeyColorList());
        adapter.setOnSelectionListener(new ColorListAdapter.OnSelectionListener() {
            @Override
            public void onSelected(int position) {
                KeyboardThemeFragment.keyLabelColorIndex = position;
                KeyboardThemeFragment.keyShapeIndex = -1;
                DiySimpleThemeManager.getInstance().applyKeyColorIndex(position);
                settings.refreshPreview();

            }
        });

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

    @SuppressLint("WrongConstant")
    private void setupListeners() {
        // Progress 0..100 is inverted and scaled to 0..255. So 0 gives 255, 100 gives 0, and 40
        // gives 60 * 255 / 100 = 153. Integer division truncates: 33 gives 17085 / 100 = 170.
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueTitle.setText(Integer.toString(progress));
                int locTransparency = (100 - progress) * 255 / 100;
                // The scheme field receives the scaled value, while setTopTransparency receives
                // the raw progress.
                DiySimpleThemeManager.getInstance().getThemeScheme().top_transparency = locTransparency;
                DiySimpleThemeManager.getInstance().setTopTransparency(progress);
                settings.refreshPreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is attached before the saved value is restored. If the saved value differs
        // from the current progress, onProgressChanged fires and writes the scheme and the label.
        // If it is equal, no callback runs.
        transparencySeekBar.setProgress(DiySimpleThemeManager.getInstance().getSavedTransparency());
        topColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopColorPicker();
            }
        });
        colorSeekBar.setOnColorChangeListener(new AMColorSeekBar.ColorChangeListener() {
            public void onColorChanged(int selectedAlpha, int selectedRed, int selectedBlue) {
                // Callbacks that arrive while colorSeekBar reports it is initializing are ignored,
                // so setting up the bar does not overwrite the stored top color.
                if (!colorSeekBar.isInitializing()) {
                    DiySimpleThemeManager.getInstance().setPreviewTopColor(selectedBlue);
                    settings.refreshPreview();
                }

            }
        });

    }


}
