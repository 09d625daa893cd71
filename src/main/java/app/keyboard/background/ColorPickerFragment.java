/*
 * Offers two ways to give the keyboard a solid background: a five-column grid of preset
 * backgrounds and a free color dialog. Either path drops the image flag, switches the theme scheme
 * to solid, hides the static overlay owned by BackgroundPickerFragment, records the choice in
 * KeyboardThemeFragment.backgroundIndex and asks the host to redraw its preview. A preset stores
 * its grid position, while a custom color stores -1 and clears the grid highlight so no preset
 * looks chosen. The adapter built in onCreateView is shared by both paths.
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
import app.background.NetworkUtils;
import app.colors.ColorListAdapter;
import androidx.core.content.ContextCompat;
import app.presets.BackgroundAdapter;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy_simple.AMCustomActivity;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

public class ColorPickerFragment extends Fragment {
    /**
     * Null after the empty constructor until onCreateView falls back to the host activity; the
     * dialog presets and the toast use it.
     */
    public Context context;
    /**
     * Assigned only by the two-argument constructor; every selection path calls refreshPreview on
     * it.
     */
    public KeyboardThemeFragment keyboardHost;
    public ImageView colorButton;
    public RecyclerView presetList;
    /**
     * Created in onCreateView; the custom color listener also reads it to clear the preset
     * highlight, so the dialog relies on the view having been built.
     */
    public BackgroundAdapter adapter;
    public View rootView;

    public ColorPickerFragment() {
    }

    public ColorPickerFragment(KeyboardThemeFragment keyboardHost, Context context) {
        this.context = context;
        this.keyboardHost = keyboardHost;
    }


    @SuppressLint("ResourceType")
    public void showColorPicker() {
        // The dialog opens on green every time, not on the current background color.
        final int startColor = Color.GREEN;
        final ColorPickerDialog dialog = new ColorPickerDialog();
        // Alpha editing is off, and fifty palette colors from resources are offered as presets.
        dialog.withColor(startColor)
                .withAlphaEnabled(false)
                .withPresets(ContextCompat.getColor(context, R.color.palette_1),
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
                        ContextCompat.getColor(context, R.color.palette_50))
                .withListener(new OnColorPickedListener<ColorPickerDialog>() {
                    @Override
                    public void onColorPicked(@Nullable ColorPickerDialog dialog, int color) {

                        // Light and dark variants are derived from the picked color with factors
                        // 0.8 and 1 and passed along with it to the theme manager.
                        final int colorLight = NetworkUtils.lightenColor(color, 0.8f);
                        final int colorDark = NetworkUtils.darkenColor(color, 0.8f);
                        final int colorAccentDark = NetworkUtils.darkenColor(color, 1f);
                        final int colorAccentLight = NetworkUtils.lightenColor(color, 1f);

                        // Same reset as a preset pick: drop the image flag and switch to solid
                        // before the custom colors are applied.
                        DiySimpleThemeManager.getInstance().setHasImage(false);
                        DiySimpleThemeManager.getInstance().getThemeScheme().background.setBackgroundSolid();

                        // overlayView is static and null until a BackgroundPickerFragment view
                        // exists; the catch absorbs that case so the color still applies.
                        try {
                            BackgroundPickerFragment.overlayView.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }

                        // -1 in both places means no preset is selected, and notifyDataSetChanged
                        // redraws the grid without a highlight.
                        KeyboardThemeFragment.backgroundIndex = -1;
                        adapter.selectedPosition = -1;
                        adapter.notifyDataSetChanged();
                        // Argument order is base color, light, dark, base again, accent dark,
                        // accent light.
                        DiySimpleThemeManager.getInstance().setCustomBackground(color,colorLight,colorDark,color,colorAccentDark,colorAccentLight);

                        keyboardHost.refreshPreview();

                        Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                    }
                });
        // Shown through the fragment manager of the static AMCustomActivity.instance, so that
        // activity must exist when the button is tapped.
        dialog.show(AMCustomActivity.instance.getSupportFragmentManager(), "Bg Color");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Covers the empty-constructor case, where no context was passed in.
        if (context == null) context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_background_picker_colors, container, false);
        presetList = rootView.findViewById(R.id.rv_presets);
        colorButton = rootView.findViewById(R.id.iv_color_picker);


        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

        // The grid lists the theme manager's preset backgrounds; its listener mirrors the
        // custom-color path but stores the tapped position instead of -1.
        adapter = new BackgroundAdapter(getActivity(), DiySimpleThemeManager.getInstance().getBackgroundList());
        adapter.setOnSelectionListener(new ColorListAdapter.OnSelectionListener() {
            @Override
            public void onSelected(int position) {

                DiySimpleThemeManager.getInstance().setHasImage(false);
                DiySimpleThemeManager.getInstance().getThemeScheme().background.setBackgroundSolid();

                try {
                    BackgroundPickerFragment.overlayView.setVisibility(View.GONE);
                } catch (Exception e) {
                }

                // The index is kept in KeyboardThemeFragment's static field as well as applied
                // through the theme manager.
                KeyboardThemeFragment.backgroundIndex = position;
                DiySimpleThemeManager.getInstance().applyBackgroundIndex(position);

                keyboardHost.refreshPreview();
            }
        });

        // Five columns with one span per item, so rows hold five presets each; for example, 12
        // presets fill rows of 5, 5 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        presetList.setLayoutManager(layoutManager);
        presetList.setAdapter(adapter);
        presetList.setFocusable(false);

        return rootView;
    }
}
