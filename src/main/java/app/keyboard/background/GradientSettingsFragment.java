/*
 * Edits the host's LED effect settings: four mode buttons choose the effect type and which option
 * panels show, two buttons choose the shader tile mode, and three sliders set speed, color range
 * and angle. Each of these controls writes its value both to a field on host and to the
 * DiySimpleThemeManager singleton, then calls updatePreview, which sends all host fields to
 * host.keyboardView in one call. A separate scale bar instead writes transparency and calls
 * host.refreshPreview(). onCreateView finds and wires every view, then replays the stored tile
 * mode and effect type through the same select methods so buttons and panels match the host.
 */
package app.keyboard.background;

import android.content.Context;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMCustomTextViewMainTitle;
import krk.anime.animekeyboard.diy_simple.ColorBrightness;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

public class GradientSettingsFragment extends Fragment {
    public Context context;

    public GradientSettingsFragment() {
    }

    /**
     * Sets host and context directly; onAttach then keeps both.
     */
    public GradientSettingsFragment(KeyboardThemeFragment host, Context context) {
        this.context = context;
        this.host = host;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
        // The parent is used as host only when none came from the constructor and it is a
        // KeyboardThemeFragment; otherwise host stays null.
        Object parent = getParentFragment();
        if (host == null && parent instanceof KeyboardThemeFragment) {
            host = (KeyboardThemeFragment) parent;
        }
    }

    /**
     * Shared state: the effect fields on host are read back as a whole by updatePreview and by the
     * two restore methods, so each control writes its host field before calling updatePreview.
     */
    public KeyboardThemeFragment host;
    public View rootView;

    /* ================= MODE BUTTONS ================= */
    public ImageView modeNoneIcon, modeSolidIcon, modeGradientIcon, modeImageIcon;

    /* ================= SCALE ================= */
    public CardView gradientPanel;
    public SeekBar scaleBar;
    public AMCustomTextViewMainTitle scaleLabel;

    /* ================= TILE MODE ================= */
    public CardView tilePanel;
    public ImageView mirrorButton, repeatButton;

    /* ================= SLIDERS ================= */
    public CardView strengthPanel, anglePanel, alphaPanel;
    public SeekBar blurBar, angleBar, alphaBar;
    public AMCustomTextViewMainTitle blurLabel, angleLabel, alphaLabel;

    public CardView modePanel;

    /* ================= INIT MODE ================= */
    public void initModeButtons() {
        modePanel = rootView.findViewById(R.id.panel_mode);

        modeNoneIcon = rootView.findViewById(R.id.mode_none_icon);
        modeSolidIcon = rootView.findViewById(R.id.mode_solid_icon);
        modeGradientIcon = rootView.findViewById(R.id.mode_gradient_icon);
        modeImageIcon = rootView.findViewById(R.id.mode_image_icon);

        // Each icon passes its own id, which selectMode both matches against its modes list for
        // highlighting and switches on for the type number.
        modeNoneIcon.setOnClickListener(v -> selectMode(R.id.mode_none_icon));
        modeSolidIcon.setOnClickListener(v -> selectMode(R.id.mode_solid_icon));
        modeGradientIcon.setOnClickListener(v -> selectMode(R.id.mode_gradient_icon));
        modeImageIcon.setOnClickListener(v -> selectMode(R.id.mode_image_icon));
    }

    /**
     * Behaves like the brightness bar in ColorPickerFragment2: the value becomes the label text,
     * the ColorBrightness brightness and the stored transparency, and the preview goes through
     * host.refreshPreview() rather than updatePreview.
     */
    public void initScaleBar() {
        gradientPanel = rootView.findViewById(R.id.panel_scale);
        scaleBar = rootView.findViewById(R.id.seek_scale);
        scaleLabel = rootView.findViewById(R.id.label_scale);

        // Attached before the saved transparency is restored below, so a restored value different
        // from the current progress runs this listener too.
        scaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                scaleLabel.setText(Integer.toString(progress));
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
        this.scaleBar.setProgress(DiySimpleThemeManager.getInstance().getSavedTransparency());
    }

    /* ================= INIT TILE ================= */
    public void initTileButtons() {
        tilePanel = rootView.findViewById(R.id.panel_tile_mode);

        mirrorButton = rootView.findViewById(R.id.mirror_button);
        repeatButton = rootView.findViewById(R.id.repeat_button);

        // Both buttons go through selectTileMode, which highlights the tapped one and stores its
        // tile mode.
        mirrorButton.setOnClickListener(v -> selectTileMode(R.id.mirror_button));
        repeatButton.setOnClickListener(v -> selectTileMode(R.id.repeat_button));
    }

    /* ================= INIT SLIDERS ================= */
    public void initBlurBar() {
        strengthPanel = rootView.findViewById(R.id.panel_strength);
        blurBar = rootView.findViewById(R.id.seek_blur);
        blurLabel = rootView.findViewById(R.id.label_blur);

        // Attached before the saved speed is restored, so restoring a value different from the
        // current progress updates host.ledEffectSpeed, the label and the preview as a user drag
        // would.
        blurBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This bar's value is carried as host.ledEffectSpeed, the third value
                // updatePreview passes on.
                host.ledEffectSpeed = progress;
                DiySimpleThemeManager.getInstance().setLedEffectSpeed(progress);
                blurLabel.setText(progress + "");
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // update viewcomponent
        this.blurBar.setProgress(DiySimpleThemeManager.getInstance().getSavedLedEffectSpeed());
    }

    public void initAngleBar() {
        anglePanel = rootView.findViewById(R.id.panel_angle);
        angleBar = rootView.findViewById(R.id.seek_angle);
        angleLabel = rootView.findViewById(R.id.label_angle);

        // Attached before getSavedLedEffectColorRange is applied below, so a restored value that
        // changes the progress also sets host.ledEffectColorRange and redraws.
        angleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Carried as host.ledEffectColorRange, the fourth value updatePreview passes on.
                host.ledEffectColorRange = progress;
                DiySimpleThemeManager.getInstance().setLedEffectColorRange(progress);
                angleLabel.setText(progress + "");
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // update viewcomponent
        this.angleBar.setProgress(DiySimpleThemeManager.getInstance().getSavedLedEffectColorRange());
    }

    public void initAlphaBar() {
        alphaPanel = rootView.findViewById(R.id.panel_alpha);
        alphaBar = rootView.findViewById(R.id.seek_alpha);
        alphaLabel = rootView.findViewById(R.id.label_alpha);

        // As with the other sliders, the listener goes on first so restoring a changed saved angle
        // fills host.ledEffectAngle and redraws the preview.
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Carried as host.ledEffectAngle, the fifth value updatePreview passes on.
                host.ledEffectAngle = progress;
                DiySimpleThemeManager.getInstance().setLedEffectAngle(progress);
                alphaLabel.setText("" + progress);
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // update viewcomponent
        this.alphaBar.setProgress(DiySimpleThemeManager.getInstance().getSavedLedEffectAngle());
    }

    /* ================= MODE SELECT ================= */
    public void selectMode(int id) {
        // Fixed list of the four mode ids; the loop marks exactly the one equal to id as selected.
        // An id not in the list leaves all four unselected, matches no case below and still
        // reaches updatePreview.
        int[] modes = {
                R.id.mode_none_icon,
                R.id.mode_solid_icon,
                R.id.mode_gradient_icon,
                R.id.mode_image_icon
        };

        for (int m : modes) {
            rootView.findViewById(m).setSelected(m == id);
        }

        // The mode number (0 none, 1 solid, 2 gradient, 3 image) goes to host.ledEffectType and
        // setLedEffectType alike, and restoreModeSelection reads it back with the same numbering.
        // None hides every panel. Solid shows scale, tile, strength and alpha. Gradient shows
        // scale, strength and angle. Image shows scale and strength.
        switch (id) {
            case R.id.mode_none_icon:
                host.ledEffectType = 0;
                DiySimpleThemeManager.getInstance().setLedEffectType(0);
                gradientPanel.setVisibility(View.GONE);
                tilePanel.setVisibility(View.GONE);
                strengthPanel.setVisibility(View.GONE);
                anglePanel.setVisibility(View.GONE);
                alphaPanel.setVisibility(View.GONE);
                break;

            case R.id.mode_solid_icon:
                host.ledEffectType = 1;
                DiySimpleThemeManager.getInstance().setLedEffectType(1);
                gradientPanel.setVisibility(View.VISIBLE);
                tilePanel.setVisibility(View.VISIBLE);
                strengthPanel.setVisibility(View.VISIBLE);
                anglePanel.setVisibility(View.GONE);
                alphaPanel.setVisibility(View.VISIBLE);
                break;

            case R.id.mode_gradient_icon:
                host.ledEffectType = 2;
                DiySimpleThemeManager.getInstance().setLedEffectType(2);
                gradientPanel.setVisibility(View.VISIBLE);
                tilePanel.setVisibility(View.GONE);
                strengthPanel.setVisibility(View.VISIBLE);
                anglePanel.setVisibility(View.VISIBLE);
                alphaPanel.setVisibility(View.GONE);
                break;

            case R.id.mode_image_icon:
                host.ledEffectType = 3;
                DiySimpleThemeManager.getInstance().setLedEffectType(3);
                gradientPanel.setVisibility(View.VISIBLE);
                tilePanel.setVisibility(View.GONE);
                strengthPanel.setVisibility(View.VISIBLE);
                anglePanel.setVisibility(View.GONE);
                alphaPanel.setVisibility(View.GONE);
                break;
        }

        // Runs after the host field and panels are updated, so the preview sees the new type.
        updatePreview();
    }

    /* ================= TILE SELECT ================= */
    public void selectTileMode(int id) {
        // Two ids; only the one equal to id stays selected.
        int[] tiles = {R.id.mirror_button, R.id.repeat_button};

        for (int t : tiles) {
            rootView.findViewById(t).setSelected(t == id);
        }

        // Only MIRROR and REPEAT are ever written here; an id outside the two changes neither host
        // nor theme manager but still redraws.
        switch (id) {
            case R.id.mirror_button:
                host.ledEffectMode = Shader.TileMode.MIRROR;
                DiySimpleThemeManager.getInstance().setLedEffectMode(Shader.TileMode.MIRROR);
                break;

            case R.id.repeat_button:
                host.ledEffectMode = Shader.TileMode.REPEAT;
                DiySimpleThemeManager.getInstance().setLedEffectMode(Shader.TileMode.REPEAT);
                break;
        }

        updatePreview();
    }

    /* ================= RESTORE ================= */
    public void restoreModeSelection() {
        // Maps the stored type back to its button with the numbering selectMode writes. A value
        // outside 0 to 3 matches no case, so selectMode is not called and the buttons and panels
        // keep the state the layout gave them.
        switch (host.ledEffectType) {
            case 0:
                selectMode(R.id.mode_none_icon);
                break;
            case 1:
                selectMode(R.id.mode_solid_icon);
                break;
            case 2:
                selectMode(R.id.mode_gradient_icon);
                break;
            case 3:
                selectMode(R.id.mode_image_icon);
                break;
        }
    }

    public void restoreTileSelection() {
        // Anything but MIRROR, including null or CLAMP, selects the repeat button; with
        // ledEffectMode CLAMP the replay then writes REPEAT to host and theme manager.
        int tile =
                host.ledEffectMode == Shader.TileMode.MIRROR
                        ? R.id.mirror_button
                        : R.id.repeat_button;

        selectTileMode(tile);
    }

    /* ================= LIFECYCLE ================= */
    @Override
    @NonNull
    public View onCreateView(
            LayoutInflater inflater,
            @NonNull ViewGroup container,
            @NonNull Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        rootView = inflater.inflate(R.layout.am_main_content_gradient_maker,
                container,
                false
        );

        // All init calls come before the restores, since selectMode and selectTileMode use the
        // panel and button fields these look up. Restoring a slider here can already call
        // updatePreview, so host must be set by this point.
        initModeButtons();
        initScaleBar();
        initTileButtons();
        initBlurBar();
        initAngleBar();
        initAlphaBar();

        // The tile mode is replayed before the effect type; each replay writes its value back and
        // calls updatePreview, so the last call sees both restored values and the panels end up
        // matching the stored type.
        restoreTileSelection();
        restoreModeSelection();

        return rootView;
    }

    /* ================= REAL UPDATE POINT ================= */
    public void updatePreview() {
        // Argument order is fixed: host.ledEffectType, ledEffectMode, ledEffectSpeed,
        // ledEffectColorRange, ledEffectAngle, then rgbColors.
        host.keyboardView.updateGradient(
                host.ledEffectType,
                host.ledEffectMode,
                host.ledEffectSpeed,
                host.ledEffectColorRange,
                host.ledEffectAngle,
                host.rgbColors
        );
    }
}
