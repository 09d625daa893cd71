/*
 * Shows the host's rgbColors twice: as a five-column palette grid and as a rounded left-to-right
 * gradient strip. The palette adapter receives this fragment and the same rgbColors, and
 * applyGradient redraws the strip and, when asked, pushes the colors to the host's keyboard view.
 * onCreateView draws the strip once without touching the keyboard.
 */
package app.keyboard.background;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background.DefaultColors;
import app.colors.ColorPaletteAdapter;

import androidx.annotation.NonNull;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

public class GradientPreviewFragment extends Fragment {
	public Context context;

	public GradientPreviewFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (this.context == null) {
			this.context = context;
		}
		// The parent is taken as settings only if it is a KeyboardThemeFragment and no settings
		// came from the constructor.
		if (settings == null && getParentFragment() instanceof KeyboardThemeFragment) {
			settings = (KeyboardThemeFragment) getParentFragment();
		}
	}

	public GradientPreviewFragment(KeyboardThemeFragment settings, Context context) {
		this.context = context;
		this.settings = settings;
	}

	public KeyboardThemeFragment settings;

	public View rootView;
	public View backgroundView;
	public RecyclerView colorList;

	public ColorPaletteAdapter colorAdapter;

	/**
	 * Draws the colors for settings.rgbColors as a left-to-right gradient with a 40 px corner
	 * radius on the preview strip. The keyboard view receives the same colors array only when
	 * apply is true.
	 */
	public void applyGradient(boolean apply) {
		// One converted array serves both the strip and the keyboard, so the two show the same
		// colors.
		int[] colors = DefaultColors.getColors(this.settings.rgbColors);

		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				colors
		);
		gd.setCornerRadius(40);

		// backgroundView exists only after onCreateView, so this method needs the view to be
		// created first.
		backgroundView.setBackground(gd);

		if (apply) {
			// Passes the host's five LED fields in the same order
			// GradientSettingsFragment.updatePreview does, but to updateGradientColors and with
			// the converted array instead of raw rgbColors.
			settings.keyboardView.updateGradientColors(
					this.settings.ledEffectType,
					this.settings.ledEffectMode,
					this.settings.ledEffectSpeed,
					this.settings.ledEffectColorRange,
					this.settings.ledEffectAngle,
					colors
			);
		}

		return;
	}
	@NonNull
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			@NonNull ViewGroup container,
			@NonNull Bundle savedInstanceState
	) {
		rootView = inflater.inflate(R.layout.am_main_content_gradient_maker_preview, container, false);

		colorList = rootView.findViewById(R.id.color_recycler);
		backgroundView = rootView.findViewById(R.id.gradient_background);

		// ===== Spans =====
		GridLayoutManager lm = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);

		// Five vertical columns; with no span lookup each item takes one column.
		colorList.setLayoutManager(lm);

		// context is non-null here because onAttach runs before onCreateView and fills it in when
		// the constructor did not.
		colorAdapter = new ColorPaletteAdapter(this, context, this.settings.rgbColors);

		colorList.setAdapter(colorAdapter);

		// show the initial gradient without updating the keyboard
		this.applyGradient(false);

		return rootView;
	}
}
