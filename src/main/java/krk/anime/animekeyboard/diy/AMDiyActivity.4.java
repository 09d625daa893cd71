package krk.anime.animekeyboard.diy;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.background.BackgroundUtils;
import app.background.ThemeState;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import config.AppConfig;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import krk.anime.animekeyboard.custom_views.AMMySnowLayout;
import krk.anime.animekeyboard.diy.models.AMStaticThemeModel;
import anime.animekeyboard.effects.TapEffectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for building a DIY keyboard theme: it shows a live preview of the keys, menu icons,
 * banners and effects, and serialises the chosen state to JSON. The static view fields outlive any
 * one instance of this class, so they refer to whichever instance assigned them last.
 */
public class AMDiyActivity extends FragmentActivity
		implements
		View.OnTouchListener {
	public static TextView hintPreviewText;
	public static ImageView menuIcon1;
	public static ImageView menuIcon2;
	public static ImageView menuIcon3;
	public static ImageView menuIcon4;
	public static LinearLayout bottomBar2;
	public static ImageView enterKeyImage;
	public static SharedPreferences preferences;
	public static ImageView keyPreviewImage1;
	public static SharedPreferences.Editor preferencesEditor;
	public static ImageView keyPreviewImage3;
	public static ImageView keyPreviewImage2;
	public static ImageView keyPreviewImage4;
	public static ImageView keyPreviewImage5;
	public static ImageView keyPreviewImage6;
	public static ImageView keyPreviewImage7;
	public static ImageView keyPreviewImage8;
	public static ImageView keyPreviewImage9;
	public static ImageView keyIconView10;
	public static ImageView keyIconView11;
	public static LinearLayout bottomPanel;
	public static ImageView keyIconView12;
	public static ImageView keyIconView13;
	public static TextView headerText;
	public static ImageView keyIconView14;
	public static ImageView keyIconView15;
	public static ImageView keyIconView17;
	public static ImageView keyIconView16;
	public static ImageView keyIconView18;
	public static ImageView keyIconView19;
	public static ImageView keyIconView20;
	public static ImageView keyIconView21;
	public static ImageView emojiImage;
	public static ImageView keyIconView23;
	public static ImageView keyIconView24;
	public static ImageView keyIconView25;
	public static ImageView keyIconView26;
	public static ImageView keyIconView27;
	// Extra Image View
	public static ImageView extraImage1;
	public static ImageView extraImage2;
	public static ImageView extraImage3;
	public static ImageView extraImage4;
	public static ImageView extraImage5;
	public static ImageView extraImage6;
	public static ImageView gifSmallPreview;
	public static ImageView gifBigPreview;
	public static ImageView bannerImage;
	public static ThemeState currentTheme;
	public static ImageView bannerImage2;
	public static Drawable barDrawable;
	public static RelativeLayout mainPanel;
	public static ImageView previewImage;
	public boolean previewFlag;
	public TextView hintTextView;
	public int fallingAlpha;
	public TextView keyLabel10;
	public TextView keyLabel14;
	public PopupWindow popupWindow;
	public TextView bgLabel;
	public TextView popupText;
	public Bitmap keyBitmap;
	public Bitmap bitmapBg2;
	public AMMovableFloatingActionButton fabMain;
	public TextView titleText;
	public Bitmap previewBitmap;
	public AMMovableFloatingActionButton fabSecondary;
	public Bitmap bitmapBg4;
	public ProgressDialog progressDialog;
	public Bitmap bitmapBg5;
	public RelativeLayout controlsLayout;
	public RelativeLayout optionsLayout;
	public View inflatedView;
	public AThemeSdCard sdCardHelper;
	public AMMySnowLayout snowLayout;
	public TapEffectView effectView;
	public String bgPath;
	public RelativeLayout effectContainer;
	public Bitmap backgroundBitmap;
	public AMStaticThemeModel staticThemeModel;
	public File dataDir;
	public long lastClickTime = 0L;

	// Function To Show The Popup Message
	public final void showPreviewPopup(ImageView imageView, TextView textView) {
		try {
			// bottomPanel is static, so this layout is inflated only once for as long as the field
			// stays set.
			if (bottomPanel == null) {
				inflatedView = ((LayoutInflater) this.getApplicationContext()
						.getSystemService("layout_inflater")).inflate(
						2131624291, null);
				bottomPanel = inflatedView.findViewById(2131428659);
				popupText = inflatedView.findViewById(2131428663);
			}

			bottomPanel.setBackground(barDrawable);
			popupText.setText(textView.getText());

			if (inflatedView != null) {
				popupWindow = new PopupWindow(getBaseContext());
				popupWindow.setContentView(inflatedView);
				// -2 is WRAP_CONTENT, so the popup sizes itself to the label.
				popupWindow.setWidth(-2);
				popupWindow.setHeight(-2);
				popupWindow.setBackgroundDrawable(null);
				popupWindow.setFocusable(true);
			}

			if (popupWindow != null) {
				// A y offset of -230 px lifts the popup above the key, and 48 is Gravity.TOP.
				popupWindow.showAsDropDown(imageView, 0, -230, 48);
				if (BackgroundUtils.leftAnimation) {
					popupWindow.setAnimationStyle(2131952072);
				} else
					popupWindow.setAnimationStyle(2131951945);

				Handler handler = new Handler();
				if (!this.isFinishing() && popupWindow.isShowing()
						&& popupWindow != null) {
					// Hide the popup again shortly after it is shown
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								popupWindow.dismiss();
							} catch (NullPointerException e) {
								// noop
							}
						}
					}, 200L);
				}
			}
		} catch (Exception ignored) {
		}
	}

	@SuppressLint({"RestrictedApi", "WrongConstant"})
	public void showPreviewLayout() {
		fabSecondary.setX(fabMain.getX());
		AppConfig.previewHidden = false;
		if (mainPanel.getVisibility() != View.VISIBLE) {
			mainPanel.setVisibility(View.VISIBLE);
			this.fabSecondary.setVisibility(View.VISIBLE);
			controlsLayout.setVisibility(View.VISIBLE);
			this.optionsLayout.setVisibility(View.GONE);
			this.bottomBar2.setVisibility(View.VISIBLE);
			// Clearing the container first keeps exactly one TapEffectView inside it.
			effectContainer.removeAllViews();
			effectView = new TapEffectView(this,
					true, getDensityBucket(this));
			effectContainer.addView(effectView);
		}
	}

	/**
	 * Copies the theme's icons folder and each drawable-* density folder into dataDir under the
	 * same folder names. Names are appended to getThemePath() with no separator, so that path must
	 * end in one. The first exception stops all remaining copies silently.
	 */
	public void copyDrawableFolders() {
		try {
			if (new File(AppConfig.getThemePath()).exists()) {
				File file = new File(
						AppConfig.getThemePath()
								+ "icons");
				AMDiyActivity.copyDirectory(file,
						new File(dataDir, file.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-hdpi").exists()) {
				File file2 = new File(
						AppConfig.getThemePath()
								+ "drawable-hdpi");
				AMDiyActivity.copyDirectory(file2,
						new File(dataDir, file2.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-mdpi").exists()) {
				File file3 = new File(
						AppConfig.getThemePath()
								+ "drawable-mdpi");
				AMDiyActivity.copyDirectory(file3,
						new File(dataDir, file3.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-xhdpi").exists()) {
				File file4 = new File(
						AppConfig.getThemePath()
								+ "drawable-xhdpi");
				AMDiyActivity.copyDirectory(file4,
						new File(dataDir, file4.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-xxhdpi").exists()) {
				File file5 = new File(
						AppConfig.getThemePath()
								+ "drawable-xxhdpi");
				AMDiyActivity.copyDirectory(file5,
						new File(dataDir, file5.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-xxxhdpi").exists()) {
				File file6 = new File(
						AppConfig.getThemePath()
								+ "drawable-xxxhdpi");
				AMDiyActivity.copyDirectory(file6,
						new File(dataDir, file6.getName()));
			}
		} catch (Exception ignored) {
		}
	}

	@SuppressLint("WrongConstant")
	public void setPreviewBitmaps(Bitmap icon1Bitmap, Bitmap icon2Bitmap, Bitmap icon3Bitmap, Bitmap icon4Bitmap,
            Bitmap enterKeyBitmap, Bitmap bannerBitmap, Bitmap gifBigBitmap, Bitmap gifSmallBitmap, Bitmap banner2Bitmap) {
		this.menuIcon2.setBackground(null);
		this.menuIcon3.setBackground(null);
		this.menuIcon4.setBackground(null);
		this.menuIcon1.setBackground(null);
		this.enterKeyImage.setBackground(null);
		this.enterKeyImage.setImageBitmap(null);
		try {
			this.menuIcon1.setImageBitmap(icon1Bitmap);
		} catch (Exception unused) {
			this.menuIcon1.setImageResource(2131231261);
		}
		try {
			this.menuIcon2.setImageBitmap(icon2Bitmap);
		} catch (Exception unused2) {
			this.menuIcon2.setImageResource(2131231158);
		}
		try {
			this.menuIcon3.setImageBitmap(icon3Bitmap);
		} catch (Exception unused3) {
			this.menuIcon3.setImageResource(2131231297);
		}
		try {
			this.menuIcon4.setImageBitmap(icon4Bitmap);
		} catch (Exception unused4) {
			this.menuIcon4.setImageResource(2131231296);
		}
		try {
			this.enterKeyImage.setImageBitmap(enterKeyBitmap);
		} catch (Exception unused5) {
			this.enterKeyImage.setImageResource(2131231262);
		}
		// These four share one try, so a failure on any one skips the ones after it.
		try {
			this.bannerImage.setImageBitmap(bannerBitmap);
			this.gifBigPreview.setImageBitmap(gifBigBitmap);
			this.gifSmallPreview.setImageBitmap(gifSmallBitmap);
			this.bannerImage2.setImageBitmap(banner2Bitmap);
		} catch (Exception unused6) {
		}
	}

	/**
	 * The dialog is created once and reused. Style 0 is the spinner style. Because it cannot be
	 * cancelled, dismissProgressDialog() must close it.
	 */
	public void showDownloadDialog() {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setTitle("Downloading Gif Background");
			this.progressDialog.setMessage("Loading...");
			this.progressDialog.setProgressStyle(0);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.setCancelable(false);
		}
		// Skips show() while the activity is finishing, because a dialog cannot be shown on a
		// window that is going away.
		if (!this.isFinishing() && this.progressDialog != null) {

			this.progressDialog.show();
		}
	}

	/**
	 * Updates the preview, the stored preference and the edit state, in that order. If an earlier
	 * step throws, the later ones are skipped.
	 */
	public void setHintColor(int i) {
		try {
			this.hintPreviewText.setTextColor(i);
			putPrefBoolean("preview_color_select", true);
			putPrefInt("preview_color", i);
			BackgroundUtils.editState.hintColor = i;
		} catch (Exception unused) {
		}
	}

	public void setPopupTextColor(int i) {
		try {
			this.popupText.setTextColor(i);
			this.headerText.setTextColor(i);
			BackgroundUtils.editState.popTextColor = i;
			putPrefInt("popup_text_color", i);
		} catch (Exception unused) {
		}
	}

	/**
	 * Decodes in two passes: the first reads only the image size, and the second decodes with a
	 * sample size computed from that size. The decoder rounds inSampleSize down to a power of two.
	 * If the file is missing, the first pass is skipped and the method returns null.
	 */
	public Bitmap decodeScaledBitmap(String str, int i, int i2) {
		Bitmap bitmap;
		File file = new File(str);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(new FileInputStream(file), null,
					options);
		} catch (FileNotFoundException unused) {
		}
		// The target sizes are passed as (i2, i), which is the reverse of this method's own
		// parameter order.
		options.inSampleSize = calculateInSampleSize(options, i2, i);
		options.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeStream(new FileInputStream(file),
					null, options);
		} catch (FileNotFoundException unused2) {
			bitmap = null;
		}
		if (bitmap != null) {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), new Matrix(), true);
		}
		return null;
	}

	/**
	 * Builds the theme list entry and, as a side effect, commits the preferences that select this
	 * DIY theme. If a JSONException occurs, it returns null and no preference is written.
	 */
	public String buildThemeJson(String str) {
		try {
			JSONObject jSONObject = new JSONObject();
			// The id is the text after the last space, so "My Theme 12" gives "12". With no space,
			// lastIndexOf is -1 and the whole name is used.
			jSONObject.put("id",
					str.substring(str.lastIndexOf(" ") + 1));
			jSONObject.put("name", str);
			jSONObject.put("package_name", getPackageName());
			// The theme counts as live only when the background path ends in lower-case ".gif".
			// buildPreviewJson makes the same check.
			jSONObject.put("is_live",
					BackgroundUtils.themeState.bgPath.endsWith(".gif") ? "true"
							: "false");
			jSONObject.put("preview", "DiyResize.jpg");
			jSONObject.put("type", "diy");
			preferencesEditor.putString("folderName",
					getPackageName() + "." + str);
			preferencesEditor.putBoolean("onlineThemeSelected", true);
			preferencesEditor.putBoolean("diy_bg", true);
			preferencesEditor.commit();
			return jSONObject.toString();
		} catch (JSONException ignored) {
			return null;
		}
	}

	public void savePreference(String str, String str2) {
		preferencesEditor.putString(str, str2);
		preferencesEditor.commit();
	}

	/**
	 * Builds the keyboard config JSON for the preview. Colours are written as "#RRGGBB" strings,
	 * while buildFullThemeJson stores them as raw ints.
	 */
	public String buildPreviewJson() {
		try {
			JSONObject jSONObject = new JSONObject();
			jSONObject.put("background",
					!BackgroundUtils.themeState.bgPath.endsWith(".gif") ? "/DiyPreview.jpg" : "/DiyPreview.gif");

			// The 0xFFFFFF mask drops the alpha byte, so 0x80FF0000 becomes "#FF0000".
			String format = String.format("#%06X",
					16777215 & BackgroundUtils.themeState.textColor);

			jSONObject.put("keyTextColor", format);
			jSONObject.put("functionalTextColor", format);
			jSONObject.put("spaceTextColor", format);
			jSONObject.put("spaceSideIndicatorColor", format);
			jSONObject.put("keyHintLabelColor", format);
			jSONObject.put("keyHintLetterColor", format);
			jSONObject.put("keyPreviewTextColor",
					String.format("#%06X",
							16777215 & BackgroundUtils.themeState.popTextColor));
			String format2 = String.format("#%06X",
					16777215 & BackgroundUtils.themeState.hintColor);

			jSONObject.put("colorSuggested", format2);
			jSONObject.put("colorAutoCorrect", format2);
			jSONObject.put("colorTypedWord", format2);
			jSONObject.put("colorValidTypedWord", format2);
			jSONObject.put("gestureTrailColor", format2);
			jSONObject.put("textShadowColor", sdCardHelper.textShadowColor);
			jSONObject.put("textShadowRadius",
					BackgroundUtils.themeState.text_shadow_value);

			jSONObject.put("keyTextInactivatedColor",
					sdCardHelper.keyTextInactivatedColor);
			jSONObject.put("shiftedLetterHintActivatedColor",
					sdCardHelper.shiftedLetterHintActivatedColor);
			jSONObject.put("shiftedLetterHintInactivatedColor",
					sdCardHelper.shiftedLetterHintInactivatedColor);
			jSONObject.put("normalKeyUp", sdCardHelper.normalKeyUp);
			jSONObject.put("normalKeyPress",
					sdCardHelper.normalKeyPress);
			jSONObject.put("sideKeyUp", sdCardHelper.sideKeyUp);
			jSONObject.put("sideKeyPress", sdCardHelper.sideKeyPress);
			jSONObject.put("spaceKeyUp", sdCardHelper.spaceKeyUp);
			jSONObject.put("spaceKeyPress", sdCardHelper.spaceKeyPress);
			jSONObject.put("longPressDataBg",
					sdCardHelper.longPressDataBg);
			jSONObject.put("longPressDataKeyUp",
					sdCardHelper.longPressDataKeyUp);
			jSONObject.put("longPressDataKeyPress",
					sdCardHelper.longPressDataKeyPress);
			jSONObject.put("keyPopup", sdCardHelper.keyPopup);
			jSONObject.put("topEmojiUp",
					sdCardHelper.topEmojiUp);
			jSONObject.put("topEmojiPress",
					sdCardHelper.topEmojiPress);
			jSONObject.put("topMenuPress",
					sdCardHelper.topMenuPress);
			jSONObject.put("topMenuUp",
					sdCardHelper.topMenuUp);
			jSONObject.put("topVoicePress",
					sdCardHelper.topVoicePress);
			jSONObject.put("topVoiceUp", sdCardHelper.topVoiceUp);
			jSONObject.put("topTransPress",
					sdCardHelper.topTransPress);
			jSONObject.put("topTransUp", sdCardHelper.topTransUp);
			jSONObject.put("topHideUp",
					sdCardHelper.topHideUp);
			jSONObject.put("topHidePress", sdCardHelper.topHidePress);
			jSONObject.put("sugg_bg",
					sdCardHelper.sugg_bg);
			jSONObject.put("sugg_divider",
					sdCardHelper.sugg_divider);
			jSONObject.put("clear_hint_up",
					sdCardHelper.clear_hint_up);
			jSONObject.put("clear_hint_press",
					sdCardHelper.clear_hint_press);
			jSONObject.put("paletteBgColor",
					sdCardHelper.paletteBgColor);
			jSONObject.put("paletteContentColor",
					sdCardHelper.paletteContentColor);
			jSONObject.put("setting_indicator_color",
					sdCardHelper.setting_indicator_color);
			jSONObject.put("keyTextSize",
					sdCardHelper.keyTextSize);
			jSONObject.put("moreHintKeyTextSize",
					sdCardHelper.moreHintKeyTextSize);
			jSONObject.put("keyTopTextRightPadding",
					sdCardHelper.keyTopTextRightPadding);
			jSONObject.put("keyPadding",
					sdCardHelper.keyPadding);
			jSONObject.put("fontStyle", BackgroundUtils.themeState.fontPath);
			jSONObject.put("soundPath", BackgroundUtils.themeState.selectedSountID);
			// Defaults to 0.3 when no volume has been saved.
			jSONObject.put("SoundVolume",
					preferences.getFloat(getResources().getString(2131886752), 0.3f));
			jSONObject.put("isMenuColorApply",
					BackgroundUtils.themeState.menu_color_check_save);
			jSONObject.put("topMenuColor",
					String.format("#%06X",
							BackgroundUtils.themeState.menu_color_final & 16777215));
			jSONObject.put("isBgColorApply",
					BackgroundUtils.themeState.isPreviewColorChange);
			jSONObject.put("bgColor",
					BackgroundUtils.themeState.preview_color);
			jSONObject.put("is_text_shadow",
					BackgroundUtils.themeState.text_shadow);
			jSONObject.put("KeyTrans",
					BackgroundUtils.themeState.KeyTrans);
			jSONObject.put("TopTrans",
					BackgroundUtils.themeState.TopTrans);
			jSONObject.put("SparkleTrans",
					BackgroundUtils.themeState.SparkleTrans);
			jSONObject.put("AnimationTrans",
					BackgroundUtils.themeState.AnimationTrans);
			jSONObject.put("FallingTrans",
					BackgroundUtils.themeState.FallingTrans);
			jSONObject.put("is_effect_on",
					BackgroundUtils.themeState.effect_on);
			jSONObject.put("effect_path",
					BackgroundUtils.themeState.effect_path);
			jSONObject.put("effect_new_path",
					BackgroundUtils.themeState.effect_new_path);
			jSONObject.put("sparkle_path",
					BackgroundUtils.themeState.sparkle);
			jSONObject.put("animation_path",
					BackgroundUtils.themeState.animation);
			jSONObject.put("falling_path",
					BackgroundUtils.themeState.falling);
			jSONObject.put("effect_pos",
					BackgroundUtils.themeState.effect_pos);
			jSONObject.put("suggestiontextsize",
					BackgroundUtils.themeState.suggestiontextsize);
			// The package name is written as empty and isEdited as false, whatever the current
			// state is.
			jSONObject.put("package_name", "");
			jSONObject.put("isEdited", false);
			return jSONObject.toString();
		} catch (JSONException e) {
			Log.w("msg", "Error in createJsonFile== " + e.getMessage());
			return null;
		}
	}

	@SuppressLint("WrongConstant")
	public void setPreviewDrawables(Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4, Drawable drawable5, Drawable drawable6, Drawable drawable7, Drawable drawable8, Drawable drawable9, Drawable drawable10, Drawable drawable11, Drawable drawable12) {
		this.keyIconView16.setImageDrawable(drawable);
		this.keyIconView23.setImageDrawable(drawable);
		this.keyPreviewImage5.setImageDrawable(drawable);
		this.keyIconView18.setImageDrawable(drawable);
		this.keyIconView20.setImageDrawable(drawable);
		this.keyIconView25.setImageDrawable(drawable);
		this.keyIconView21.setImageDrawable(drawable);
		this.keyPreviewImage9.setImageDrawable(drawable);
		this.keyIconView15.setImageDrawable(drawable);
		this.keyIconView17.setImageDrawable(drawable);
		this.keyPreviewImage1.setImageDrawable(drawable);
		this.keyIconView19.setImageDrawable(drawable);
		this.keyPreviewImage4.setImageDrawable(drawable);
		this.keyPreviewImage6.setImageDrawable(drawable);
		this.keyPreviewImage7.setImageDrawable(drawable);
		this.keyPreviewImage8.setImageDrawable(drawable);
		this.keyIconView10.setImageDrawable(drawable);
		this.keyIconView11.setImageDrawable(drawable);
		this.keyIconView12.setImageDrawable(drawable);
		this.keyIconView26.setImageDrawable(drawable);
		this.keyIconView24.setImageDrawable(drawable);
		this.keyPreviewImage2.setImageDrawable(drawable);
		this.keyPreviewImage3.setImageDrawable(drawable);
		this.keyIconView14.setImageDrawable(drawable);
		this.keyIconView13.setImageDrawable(drawable);
		this.emojiImage.setImageDrawable(drawable);
		this.menuIcon1.setBackground(null);
		this.menuIcon2.setBackground(null);
		this.menuIcon3.setBackground(null);
		this.menuIcon4.setBackground(null);
		this.enterKeyImage.setBackground(null);
		this.bannerImage.setImageDrawable(drawable9);
		this.bannerImage2.setImageDrawable(drawable10);
		this.gifSmallPreview.setImageDrawable(drawable12);
		this.gifBigPreview.setImageDrawable(drawable11);
		this.menuIcon1.setImageDrawable(drawable2);
		// Only menuIcon3 falls back to a built-in resource when its drawable is null. The other
		// icons are simply cleared.
		if (drawable4 != null) {
			try {
				this.menuIcon3.setImageDrawable(drawable4);
			} catch (Exception unused) {
				this.menuIcon3.setImageResource(2131231297);
			}
		} else {
			this.menuIcon3.setImageResource(2131231297);
		}
		this.menuIcon2.setImageDrawable(drawable3);
		this.menuIcon4.setImageDrawable(drawable5);
		this.enterKeyImage.setImageDrawable(drawable6);
		this.extraImage6.setImageDrawable(drawable);
		this.extraImage1.setImageDrawable(drawable);


		this.extraImage4.setImageDrawable(drawable7);
		this.extraImage2.setImageDrawable(drawable7);

		this.extraImage5.setImageDrawable(drawable7);
		this.extraImage3.setImageDrawable(drawable7);

		this.keyIconView27.setImageDrawable(drawable8);
	}

	public void dismissPopup() {
		try {
			if (!this.isFinishing() && popupWindow != null
					&& popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception ignored) {
		}
	}

	@SuppressLint({"RestrictedApi", "WrongConstant"})
	public void setFallingAlphaAndShow(int progress) {
		if (AMDiyActivity.mainPanel.getVisibility() == View.GONE) {
			AppConfig.previewHidden = false;
			AMDiyActivity.mainPanel.setVisibility(View.VISIBLE);
			this.fabSecondary.setVisibility(View.VISIBLE);
			controlsLayout.setVisibility(View.VISIBLE);
			this.optionsLayout.setVisibility(View.GONE);
			this.fabMain.setVisibility(View.GONE);
			if (AppConfig.bottomBarEnabled) {
				this.bottomBar2.setVisibility(View.VISIBLE);
			} else {
				this.bottomBar2.setVisibility(View.GONE);
			}
		}
		try {
			BackgroundUtils.editState.FallingTrans = progress;
		} catch (Exception ignored) {
		}
		this.snowLayout.setAlpha(progress);

	}

	public void dismissProgressDialog() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	@SuppressLint({"WrongConstant", "RestrictedApi"})
	public void loadBackgroundImage(String str) {
		if (AMDiyActivity.mainPanel.getVisibility() == View.GONE) {
			AppConfig.previewHidden = false;
			AMDiyActivity.mainPanel.setVisibility(View.VISIBLE);
			this.fabSecondary.setVisibility(View.VISIBLE);
			controlsLayout.setVisibility(View.VISIBLE);
			this.optionsLayout.setVisibility(View.GONE);
			this.fabMain.setVisibility(View.GONE);
			this.bottomBar2.setVisibility(View.VISIBLE);
		}
		// Clears the stored flag and the view's tint so that a colour chosen earlier is not
		// applied over the new image.
		putPrefBoolean("preview_color_change", false);
		previewImage.setColorFilter(null);
		Glide.with(this).load(str)
				.into(previewImage);
	}

	/**
	 * Serialises the full edit state with colours as raw ints and a fixed id of "1". The preview
	 * colour preferences are written partway through, so they stay changed even if a later put
	 * throws.
	 */
	public String buildFullThemeJson() {
		try {
			JSONObject jSONObject = new JSONObject();
			jSONObject.put("id", "1");
			jSONObject.put("name", staticThemeModel.name);
			jSONObject.put("pkg_name", staticThemeModel.packName);
			jSONObject.put("text_color", BackgroundUtils.themeState.textColor);
			jSONObject.put("hint_color", BackgroundUtils.themeState.hintColor);
			jSONObject.put("popup_text_color", BackgroundUtils.themeState.popTextColor);
			jSONObject.put("font_path", BackgroundUtils.themeState.fontPath);
			jSONObject.put("isPreviewColorChange",
					BackgroundUtils.themeState.isPreviewColorChange);
			putPrefBoolean("image_preview_color",
					BackgroundUtils.themeState.isPreviewColorChange);
			jSONObject.put("preview_color", BackgroundUtils.themeState.preview_color);
			putPrefInt("preview_color",
					BackgroundUtils.themeState.preview_color);
			jSONObject.put("menu_color_check_save",
					BackgroundUtils.themeState.menu_color_check_save);
			jSONObject.put("menu_color_final", BackgroundUtils.themeState.menu_color_final);
			jSONObject.put("text_shadow_value", BackgroundUtils.themeState.text_shadow_value);
			jSONObject.put("text_shadow", BackgroundUtils.themeState.text_shadow);
			jSONObject.put("keyboard_gif_bigPreview",
					BackgroundUtils.themeState.keyboard_gif_bigPreview);
			jSONObject.put("keyboard_gif_smallPreview",
					BackgroundUtils.themeState.keyboard_gif_smallPreview);
			jSONObject.put("gif_bg_image",
					BackgroundUtils.themeState.gif_bg_image);
			jSONObject.put("KeyTrans", BackgroundUtils.themeState.KeyTrans);
			jSONObject.put("TopTrans", BackgroundUtils.themeState.TopTrans);
			jSONObject.put("SparkleTrans",
					BackgroundUtils.themeState.SparkleTrans);
			jSONObject.put("AnimationTrans",
					BackgroundUtils.themeState.AnimationTrans);
			jSONObject.put("FallingTrans", BackgroundUtils.themeState.FallingTrans);
			jSONObject.put("keyboard_effect_on",
					BackgroundUtils.themeState.effect_on);
			jSONObject.put("effect_path",
					BackgroundUtils.themeState.effect_path);
			jSONObject.put("soundPath",
					BackgroundUtils.themeState.selectedSountID);
			jSONObject.put("sparkle_path",
					BackgroundUtils.themeState.sparkle);
			jSONObject.put("animation_path",
					BackgroundUtils.themeState.animation);
			jSONObject.put("falling_path",
					BackgroundUtils.themeState.falling);
			jSONObject.put("effect_pos",
					BackgroundUtils.themeState.effect_pos);
			jSONObject.put("suggestiontextsize",
					BackgroundUtils.themeState.suggestiontextsize);
			return jSONObject.toString();
		} catch (JSONException e) {
			Log.w("msg", e.getMessage());
			return null;
		}
	}
}
