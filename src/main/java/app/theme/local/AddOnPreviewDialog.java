/*
 * Shows a bottom-sheet preview of one keyboard theme and passes button taps back to the caller,
 * showing an interstitial ad on some of those taps. The constructor loads the ad config, inflates
 * a header with two image views and a footer with three buttons, and starts Glide loads chosen by
 * previewPath, drawableOnly and animated. The caller then sets a title, the applied flag and
 * listeners, and calls show(), which builds the dialog and wires the buttons. Apply and extra taps
 * go through maybeShowAd, which counts taps in AdCounter and calls showAd on every interval-th
 * tap.
 */
package app.theme.local;

import androidx.annotation.NonNull;
import ads.AdCounter;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crowdfire.cfalertdialog.CFAlertDialog;

import java.io.File;

public class AddOnPreviewDialog {
  public Activity activity;
  public CancelListener cancelListener;
  public ApplyListener applyListener;
  public ExtraListener extraListener;
  public String previewPath;
  public String previewGifPath;
  public boolean drawableOnly;
  public boolean animated;
  public int imageSize;
  public View footerView;
  public ImageView applyButton;
  public ImageView extraButton;
  public ImageView cancelButton;
  public View previewView;
  public ImageView previewImage;
  public ImageView gifPreviewImage;
  public String title;
  public Drawable drawable;
  /**
   * Static, so it holds whatever value the last setApplied call wrote from any instance; the
   * fragment's apply listener reads it through the class.
   */
  public static boolean applied = false;
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;
  public AdManager adsController;
  public AdCounter adCounter;

  /**
   * Shows an ad when the current count is a multiple of the interval, then counts this tap. With
   * interval 3, counts 0, 3 and 6 show an ad and counts 1, 2, 4 and 5 do not. The interval must be
   * non-zero, because a zero divisor makes the modulo throw ArithmeticException.
   */
  public final void maybeShowAd() {
    int c = adCounter.getCount();
    int freq = adCounter.getInterval();
    if (c % freq == 0) {
      showAd();
    }
    adCounter.increment();
  }

  public interface ApplyListener {
    void onApply(AddOnPreviewDialog d);
  }

  public interface CancelListener {
    void onCancel(AddOnPreviewDialog d);
  }

  public interface ExtraListener {
    void onExtra(AddOnPreviewDialog d);
  }

  /**
   * imageSize is passed to Glide's placeholder, so it is used as a drawable resource id. Ads are
   * loaded here, before any tap, so that showAd has an interstitial ready.
   */
  public AddOnPreviewDialog(Activity activity, String previewPath, String previewGifPath, boolean drawableOnly, boolean animated, int imageSize, Drawable drawable) {
    this.activity = activity;
    prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    prefsEditor = prefs.edit();
    adsController = new AdManager(activity);
    adCounter = new AdCounter(activity);
    loadAdsConfig();

    previewView = View.inflate(activity.getApplicationContext(), R.layout.addon_preview_view, null);
    footerView = View.inflate(activity.getApplicationContext(), R.layout.addon_preview_footer_view, null);
    previewImage = previewView.findViewById(R.id.image);
    gifPreviewImage = previewView.findViewById(R.id.gifimage);

    applyButton = footerView.findViewById(R.id.dialog_preview_apply);
    extraButton = footerView.findViewById(R.id.dialog_preview_extra);
    cancelButton = footerView.findViewById(R.id.dialog_preview_cancel);

    this.previewPath = previewPath;
    this.previewGifPath = previewGifPath;
    this.drawableOnly = drawableOnly;
    this.animated = animated;
    this.imageSize = imageSize;
    this.drawable = drawable;

    // A null previewPath loads nothing into either image. drawableOnly loads the given drawable.
    // Otherwise the value "apk" also means the drawable, any other path is read as a file, and
    // animated themes also load previewGifPath into the second image.
    if (previewPath != null) {
      if (!drawableOnly) {
        try {
          if (!animated) {
            if (previewPath != null && previewPath.equals("apk")) {
              // Caching is turned off on disk and in memory, so each dialog reads the source's
              // current content instead of an image cached from an earlier load.
              Glide.with(activity).load(drawable).placeholder(imageSize).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(previewImage);
            } else {
              Glide.with(activity).load(Uri.fromFile(new File(this.previewPath))).placeholder(imageSize).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(previewImage);
            }
          } else {
            // Animated themes show the static background and the gif preview side by side.
            Glide.with(activity).load(Uri.fromFile(new File(this.previewPath))).listener(new RequestListener<Drawable>() {
              // Returning false in both callbacks lets Glide do its normal handling, setting the
              // loaded image or the error placeholder on the target.
              @Override
              public boolean onLoadFailed(@NonNull GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                return false;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                return false;
              }
            }).placeholder(imageSize).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(previewImage);
            Glide.with(activity).load(Uri.fromFile(new File(this.previewGifPath))).listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(@NonNull GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                return false;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                return false;
              }

            }).placeholder(imageSize).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(gifPreviewImage);
          }
        } catch (Exception ex) {
        }
      } else {
        // drawableOnly takes precedence over previewPath, but previewPath must still be non-null
        // for this branch to run.
        Glide.with(activity).load(drawable).placeholder(imageSize).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(previewImage);
      }
    }
  }

  public void setApplied(boolean applied) {
    AddOnPreviewDialog.applied = applied;
  }

  public void setApplyListener(ApplyListener listener) {
    applyListener = listener;
  }

  public void setCancelListener(CancelListener listener) {
    cancelListener = listener;
  }

  public void setExtraListener(ExtraListener listener) {
    extraListener = listener;
  }

  public void setTitle(String t) {
    title = t;
  }

  /**
   * appliedButtonRemoveFlag hides the apply button and hasExtraButton shows the extra one. The
   * cancel button is always visible. Each visible button needs a listener set beforehand, because
   * its click calls the listener directly. A click runs the listener before dismissing. Apply and
   * extra clicks then go through maybeShowAd; cancel does not.
   */
  public void show(boolean appliedButtonRemoveFlag, boolean hasExtraButton) {
    try {
      CFAlertDialog dialog = new CFAlertDialog.Builder(activity).setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET).setHeaderView(previewView).setFooterView(footerView).setTitle("Powered by " + activity.getResources().getString(R.string.keyboard_name)).setTextGravity(17).setCornerRadius(25f).setMessage(title).setCancelable(true).create();

      if (!appliedButtonRemoveFlag) {
        applyButton.setVisibility(View.VISIBLE);
        applyButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            applyListener.onApply(AddOnPreviewDialog.this);
            dialog.dismiss();
            maybeShowAd();
          }
        });
      } else {
        applyButton.setVisibility(View.GONE);
      }

      if (hasExtraButton == true) {
        extraButton.setVisibility(View.VISIBLE);
        extraButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            extraListener.onExtra(AddOnPreviewDialog.this);
            dialog.dismiss();
            maybeShowAd();
          }
        });
      } else {
        extraButton.setVisibility(View.GONE);
      }


      cancelButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          cancelListener.onCancel(AddOnPreviewDialog.this);
          dialog.dismiss();
        }
      });

      dialog.show();

    } catch (Exception e) {
      // If building or showing the dialog throws, the apply listener runs at once with no dialog,
      // so the caller's apply path still executes.
      applyListener.onApply(this);
    }
  }

  public final void showAd() {
    // ThemeClickFull picks the network. "admob" and "adx" always use that network, "ad-adx"
    // alternates between them, and any other value, including the default "none", shows nothing.
    if (prefs.getString("ThemeClickFull", "none").equals("admob")) {
      adsController.showAdmobInterstitial();
    } else if (prefs.getString("ThemeClickFull", "none").equals("adx")) {
      adsController.showAdxInterstitial();
    } else if (prefs.getString("ThemeClickFull", "none").equals("ad-adx")) {
      // Alternate between the two networks on each shown ad.
      if (prefs.getBoolean("ThemeClickFullAds", true)) {
        // The flag is flipped before the ad is shown. With the default of true, the first ad is
        // AdMob, the next Adx, and so on. The flag is written to preferences, so the alternation
        // carries over to later dialogs.
        prefsEditor.putBoolean("ThemeClickFullAds", false);
        adsController.showAdmobInterstitial();
      } else {
        prefsEditor.putBoolean("ThemeClickFullAds", true);
        adsController.showAdxInterstitial();
      }
      prefsEditor.commit();
      prefsEditor.apply();
    }
  }

  /**
   * Loads the interstitials that showAd may later show for the same ThemeClickFull value; "ad-adx"
   * loads both because either one may be shown.
   */
  public final void loadAdsConfig() {
    if (prefs.getString("ThemeClickFull", "none").equals("admob")) {
      adsController.loadAdmobInterstitial(activity, activity);
    } else if (prefs.getString("ThemeClickFull", "none").equals("adx")) {
      adsController.loadAdxInterstitial(activity, activity);
    } else if (prefs.getString("ThemeClickFull", "none").equals("ad-adx")) {
      adsController.loadAdmobInterstitial(activity, activity);
      adsController.loadAdxInterstitial(activity, activity);
    }
  }

}
