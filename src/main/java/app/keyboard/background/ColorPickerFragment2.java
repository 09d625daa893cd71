/*
 * Lets the user tune a keyboard theme from one screen: a five-column grid of key shapes, a
 * brightness bar, a color bar and a button that opens a preset color picker dialog. Every control
 * writes its value to the DiySimpleThemeManager singleton and then calls host.refreshPreview(), so
 * host must be set before any listener fires. It is set either by the two-argument constructor or
 * by onAttach from the parent fragment. onCreateView looks up the views first and only then calls
 * initListeners, which dereferences them.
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

import androidx.annotation.NonNull;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMCustomTextViewMainTitle;
import krk.anime.animekeyboard.diy.views.AMColorSeekBar;
import krk.anime.animekeyboard.diy_simple.AMCustomActivity;
import krk.anime.animekeyboard.diy_simple.ColorBrightness;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

import androidx.core.content.ContextCompat;
import adapters.ColorGridAdapter;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

public class ColorPickerFragment2 extends Fragment {
    /**
     * Set by the two-argument constructor, or by onAttach when still null; showColorPicker reads
     * it to resolve the preset colors and to show the toast.
     */
    public Context context;

    /**
     * Left empty so the framework can recreate the fragment; host and context are then filled in
     * by onAttach.
     */
    public ColorPickerFragment2() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context passed to the constructor wins; the attached one is only taken when none was
        // given.
        if (this.context == null) {
            this.context = context;
        }
        // Only a KeyboardThemeFragment parent is taken, and only when the constructor gave no
        // host; under any other parent host stays null.
        if (host == null && getParentFragment() instanceof KeyboardThemeFragment) {
            host = (KeyboardThemeFragment) getParentFragment();
        }
    }

    /**
     * Sets host and context directly, so onAttach keeps both; the lint annotation silences the
     * warning about fragment constructors with arguments.
     */
    @SuppressLint("ValidFragment")
    public ColorPickerFragment2(KeyboardThemeFragment host, Context context) {
        this.context = context;
        this.host = host;
    }

    /**
     * Owner of the preview: refreshPreview() is called after every change, and the key shape grid
     * also writes its keyShapeIndex.
     */
    public KeyboardThemeFragment host;
    public View rootView;
    public RecyclerView _listView;

    public AMCustomTextViewMainTitle _brightnessText;
    public SeekBar _brightnessProgress;
    public AMColorSeekBar _colorProgress;
    public ImageView _presetSet;

    /**
     * Must run after onCreateView has found the views, because every listener set here
     * dereferences one of the view fields.
     */
    public void initListeners() {
        // The listener is attached before the saved transparency is restored below, so when that
        // value differs from the bar's current progress the restore itself passes through
        // onProgressChanged and updates the label and the preview.
        this._brightnessProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One progress value feeds three places: a bar at 40 shows "40", sets
                // ColorBrightness to 40 and stores transparency 40 in the theme manager before the
                // preview is redrawn.
                _brightnessText.setText(Integer.toString(progress));
                ColorBrightness.setBrightness(progress);
                DiySimpleThemeManager.getInstance().setTransparency(progress);
                host.refreshPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // update viewcomponent
        this._brightnessProgress.setProgress(DiySimpleThemeManager.getInstance().getSavedTransparency());

        // on click listener
        this._presetSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image button only opens the dialog; a color is applied only when the dialog
                // reports a pick.
                showColorPicker();
            }
        });

        this._colorProgress.setOnColorChangeListener(new AMColorSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
                // Color changes the bar reports while it is still initializing are dropped, so
                // only later changes reach the theme manager and the preview.
                if (!_colorProgress.isInitializing()) {
                    // Shares setPreviewTopMenuColor with the dialog listener, so whichever of the
                    // two fires last sets the top menu color.
                    DiySimpleThemeManager.getInstance().setPreviewTopMenuColor(color);
                    host.refreshPreview();
                }
            }
        });
    }

    /**
     * Builds a fresh dialog on every tap, starting at green with the alpha control off and
     * offering fifty palette colors, then shows it; a picked color takes the same path as the
     * color bar.
     */
    @SuppressLint("ResourceType")
    public void showColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);

        // All fifty presets are resolved through ContextCompat with the context field, so that
        // field must be non-null when the button is tapped.
        dialog.withPresets(
                ContextCompat.getColor(context,R.color.palette_1),
                ContextCompat.getColor(context,R.color.palette_2),
                ContextCompat.getColor(context,R.color.palette_3),
                ContextCompat.getColor(context,R.color.palette_4),
                ContextCompat.getColor(context,R.color.palette_5),
                ContextCompat.getColor(context,R.color.palette_6),
                ContextCompat.getColor(context,R.color.palette_7),
                ContextCompat.getColor(context,R.color.palette_8),
                ContextCompat.getColor(context,R.color.palette_9),

                ContextCompat.getColor(context,R.color.palette_10),
                ContextCompat.getColor(context,R.color.palette_11),
                ContextCompat.getColor(context,R.color.palette_12),
                ContextCompat.getColor(context,R.color.palette_13),
                ContextCompat.getColor(context,R.color.palette_14),
                ContextCompat.getColor(context,R.color.palette_15),
                ContextCompat.getColor(context,R.color.palette_16),
                ContextCompat.getColor(context,R.color.palette_17),
                ContextCompat.getColor(context,R.color.palette_18),
                ContextCompat.getColor(context,R.color.palette_19),

                ContextCompat.getColor(context,R.color.palette_20),
                ContextCompat.getColor(context,R.color.palette_21),
                ContextCompat.getColor(context,R.color.palette_22),
                ContextCompat.getColor(context,R.color.palette_23),
                ContextCompat.getColor(context,R.color.palette_24),
                ContextCompat.getColor(context,R.color.palette_25),
                ContextCompat.getColor(context,R.color.palette_26),
                ContextCompat.getColor(context,R.color.palette_27),
                ContextCompat.getColor(context,R.color.palette_28),
                ContextCompat.getColor(context,R.color.palette_29),

                ContextCompat.getColor(context,R.color.palette_30),
                ContextCompat.getColor(context,R.color.palette_31),
                ContextCompat.getColor(context,R.color.palette_32),
                ContextCompat.getColor(context,R.color.palette_33),
                ContextCompat.getColor(context,R.color.palette_34),
                ContextCompat.getColor(context,R.color.palette_35),
                ContextCompat.getColor(context,R.color.palette_36),
                ContextCompat.getColor(context,R.color.palette_37),
                ContextCompat.getColor(context,R.color.palette_38),
                ContextCompat.getColor(context,R.color.palette_39),

                ContextCompat.getColor(context,R.color.palette_40),
                ContextCompat.getColor(context,R.color.palette_41),
                ContextCompat.getColor(context,R.color.palette_42),
                ContextCompat.getColor(context,R.color.palette_43),
                ContextCompat.getColor(context,R.color.palette_44),
                ContextCompat.getColor(context,R.color.palette_45),
                ContextCompat.getColor(context,R.color.palette_46),
                ContextCompat.getColor(context,R.color.palette_47),
                ContextCompat.getColor(context,R.color.palette_48),
                ContextCompat.getColor(context,R.color.palette_49),
                ContextCompat.getColor(context,R.color.palette_50)

        );

        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull ColorPickerDialog dialog, int color) {
                // The toast is shown first, then the color is stored and the preview refreshed,
                // all inside the pick callback.
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                DiySimpleThemeManager.getInstance().setPreviewTopMenuColor(color);
                host.refreshPreview();
            }
        });

        // Shown through the support fragment manager of the static AMCustomActivity.instance
        // rather than this fragment's own, under the tag "Top Menu Color", so that activity
        // instance must exist when the button is tapped.
        dialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Top Menu Color");

    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.am_main_content_color_picker, container, false);
        this._listView = (RecyclerView) this.rootView.findViewById(R.id.main_color_grid);

        this._brightnessText = (AMCustomTextViewMainTitle) this.rootView.findViewById(R.id.amd_color_progress_text);
        this._brightnessProgress = (SeekBar) this.rootView.findViewById(R.id.amd_color_progress_bar);

        this._presetSet = (ImageView) this.rootView.findViewById(R.id.amd_open_presets);

        this._colorProgress = (AMColorSeekBar) this.rootView.findViewById(R.id.amd_color_seekbar);

        // Called after every findViewById above; moving it earlier would leave the view fields it
        // dereferences null.
        initListeners();

        // The grid shows the key shape list and is drawn with the current preview scheme, both
        // taken from the theme manager when the view is created.
        ColorGridAdapter ca = new ColorGridAdapter(this.getContext(),
                DiySimpleThemeManager.getInstance().getKeyShapeList(),
                DiySimpleThemeManager.getInstance().getPreviewScheme()
        );
        ca.setOnColorSelectedListener(new ColorGridAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int position) {

                // The tapped position is stored on the host and applied in the theme manager;
                // tapping the third cell stores and applies index 2.
                host.keyShapeIndex = position;

                DiySimpleThemeManager.getInstance().applyKeyShapeIndex(position);
                host.refreshPreview();
            }
        });
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);

        // With five columns and a span of 1 for each position, positions 0 to 4 fill the first row
        // and 5 to 9 the second.
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // every item takes a single column
                return 1;
            }
        });

        this._listView.setLayoutManager(lm);
        this._listView.setAdapter(ca);
        return this.rootView;
    }

}
