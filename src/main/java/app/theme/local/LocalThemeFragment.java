/*
 * Lists the keyboard theme add-ons held by ThemeManager as titled sections in a two-column grid,
 * and lets the user preview and apply one of them. onCreate initializes ThemeManager,
 * onViewCreated builds the grid and ThemeAdapter, and onStart calls reloadThemes, which sorts the
 * add-ons into section lists and hands them to the adapter. A tap reaches onThemeClicked, which
 * picks a preview source from the theme's origin and opens AddOnPreviewDialog. Its apply listener
 * writes effect, font and sound settings to preferences, makes the tapped theme the only entry in
 * themeManager.enabledIds, enables it in the factory and asks the host activity to refresh.
 * selectTheme refills customThemes in place and notifies the adapter.
 */
package app.theme.local;

import base.ActivityState;
import base.BaseFragment;
import androidx.core.content.ContextCompat;
import config.AppConfig;
import core.ThemeManager;
import app.background.NetworkUtils;
import app.background.PrefsHelper;
import adapter.RecyclerAdapterBase;
import app.prefs.ListUtils;
import app.prefs.SettingsPrefs;
import ui.KeyboardHost;
import ui.ScrollListener;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.AMAddOnsFactory;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;

import org.json.JSONObject;

public class LocalThemeFragment extends BaseFragment implements RecyclerAdapterBase.ItemClickListener<ThemeGroup, AMKeyboardThemeAddOn> {
  public static final String TAG = "LocalThemeFragment";
  public ThemeAdapter adapter;
  public KeyboardHost host;
  public ThemeManager themeManager;
  /**
   * Section buckets filled by reloadThemes. They are final, so every reload clears and refills
   * them in place instead of replacing them.
   */
  public final List<AMKeyboardThemeAddOn> ownThemes = new ArrayList();
  public final List<AMKeyboardThemeAddOn> bundledThemes = new ArrayList();
  public final List<AMKeyboardThemeAddOn> sdcardThemes = new ArrayList();
  public final List<AMKeyboardThemeAddOn> customThemes = new ArrayList();
  public List<ThemeGroup> sections = new ArrayList();

  public AMAddOnsFactory<AMKeyboardThemeAddOn> getThemeFactory() {
    return MyKeyboardApplication.getKeyboardThemeFactory(getActivity());
  }





  /**
   * Rebuilds customThemes from this app's add-ons with a non-empty themeType, which here includes
   * the "simple_diy" themes that reloadThemes leaves out. If id is not already enabled, the
   * enabled set is replaced by id alone, and the factory, adapter and host are updated. An id that
   * is already enabled changes nothing beyond the list refresh.
   */
  public void selectTheme(Activity activity, CharSequence id) {

    customThemes.clear();
    for (AMKeyboardThemeAddOn ss : this.themeManager.addOns) {
      if (activity.getPackageName().equals(ss.getPackageName())) {
        if (!ss.themeType.equals("")) {
          customThemes.add(ss);
        }
      }
    }
    this.adapter.notifyDataSetChanged();
    if (!this.themeManager.enabledIds.contains(id)) {
      this.themeManager.enabledIds.clear();
      this.themeManager.enabledIds.add(id);
      ThemeManager.themeFactory.setAddOnEnabled(id, true);
      this.adapter.setSelectedIds(this.themeManager.enabledIds);
      host.refreshContent();
    }

  }

  /**
   * Rebuilds the sections from scratch: the enabled ids are reread from the factory, all buckets
   * are cleared, and each add-on lands in at most one bucket.
   */
  public final void reloadThemes() {
    this.themeManager.enabledIds.clear();
    this.themeManager.enabledIds.addAll(ThemeManager.themeFactory.getEnabledIds());

    List<AMKeyboardThemeAddOn> addons = this.themeManager.addOns;
    this.sections.clear();
    this.ownThemes.clear();
    this.bundledThemes.clear();
    this.sdcardThemes.clear();
    this.customThemes.clear();
    // Sort every add-on into its section; "simple_diy" themes of this app are not listed.
    for (AMKeyboardThemeAddOn addon : addons) {
      List<AMKeyboardThemeAddOn> bucket;
      if (getActivity().getPackageName().equals(addon.getPackageName())) {
        // This app's add-ons are sorted by themeType: "" goes to own, "simple_diy" is skipped and
        // anything else goes to custom. Other packages are sorted by from: "" goes to bundled and
        // anything else counts as sdcard.
        if (addon.themeType.equals("")) {
          bucket = this.ownThemes;
        } else if (addon.themeType.equals("simple_diy")) {
          continue;
        } else {
          bucket = this.customThemes;
        }
      } else if (addon.from.equals("")) {
        bucket = this.bundledThemes;
      } else {
        bucket = this.sdcardThemes;
      }
      bucket.add(addon);
    }


    // Bundled, sdcard and custom sections appear only when non-empty, in that order. The "Ads"
    // section, with an empty list, and the own section are always added last, even when ownThemes
    // is empty. For example, one bundled theme and two own themes give bundled, Ads, own.
    if (bundledThemes.size() > 0) {
      sections.add(new ThemeGroup(getString(R.string.bundled_themes), bundledThemes));
    }

    if (sdcardThemes.size() > 0) {
      sections.add(new ThemeGroup(getString(R.string.sdcard_theme), sdcardThemes));
    }

    if (customThemes.size() > 0) {
      sections.add(new ThemeGroup(getString(R.string.theme_editor_custom_themes), customThemes));
    }

    sections.add(new ThemeGroup("Ads", new ArrayList()));
    sections.add(new ThemeGroup(getString(R.string.own_themes), ownThemes));

    this.adapter.setSelectedIds(this.themeManager.enabledIds);
    this.adapter.setGroups(sections);
  }

  @Override
  public void onThemeClicked(final ThemeGroup section, final AMKeyboardThemeAddOn theme) {

    // Read once at tap time. It decides whether the dialog shows the apply button and whether
    // applying does anything.
    final boolean isApplied = this.themeManager.enabledIds.contains(theme.getId());


    String previewGifPath = "";
    Drawable drawable = null;
    String previewPath = "";
    final AMKeyboardThemeAddOn finalItem = theme;
    // Only themes in the own section are previewed from the drawable alone; this value becomes the
    // dialog's drawableOnly argument.
    final boolean isAble = section.getTitle().equals(getContext().getResources().getString(R.string.own_themes));


    // Taps that arrive after the activity is gone are ignored.
    if (ActivityState.isAlive(getActivity())) {
      String from = theme.from;
      String title = "";
      boolean isGifBg = false;
      // A from value other than "sdcard", including null, means an installed package or this app.
      // The nested check on mPackageName then splits each origin into another package versus this
      // app.
      if (from == null || !from.equals("sdcard")) {
        String packageName = theme.mPackageName;
        if (packageName == null || !packageName.equals(getContext().getPackageName())) {
          // Theme from another apk: prefer its animated preview, fall back to the static one.
          final Context context = theme.getPackageContext();
          title = theme.mName.toString();
          // A resource id of 0 means the lookup found nothing. Without the static preview, no
          // drawable is set even if the animated one exists. With both, the GIF is used, and a
          // failure while decoding it falls back to the static image.
          int resourceId = context.getResources().getIdentifier("keyboard_theme_preview", "drawable", context.getPackageName());
          int resourceIdgif = context.getResources().getIdentifier("keyboard_theme_preview_anim", "drawable", context.getPackageName());
          if (resourceId != 0) {
            try {
              if (resourceIdgif != 0) {
                drawable = new pl.droidsonroids.gif.GifDrawable(context.getResources(), resourceIdgif);
              } else {
                drawable = ContextCompat.getDrawable(context, resourceId);
              }
            } catch (Exception e) {
              drawable = ContextCompat.getDrawable(context, resourceId);
            }
          }
          // The "apk" marker tells the dialog to load the drawable instead of a file path.
          previewPath = "apk";

        } else {

          // This app's non-sdcard themes get their preview from NetworkUtils. previewPath is
          // empty, so outside the own section the dialog loads that empty path as a file, while
          // inside the own section it shows this drawable.
          drawable = NetworkUtils.getThemePreview(theme, getContext());
          previewPath = "";
          title = getActivity().getResources().getString(R.string.keyboard_name);
        }
      } else {

        String packageName = theme.mPackageName;
        if (packageName == null || !packageName.equals(getContext().getPackageName())) {
          title = theme.mName.toString();
          previewPath = theme.previewThumb;
          drawable = null;
        } else {

          boolean isGifBg2 = theme.isGifBg;
          String previewThumb = theme.previewThumb;
          // storePath is previewThumb's folder, trailing slash included. For example,
          // "/a/t1/thumb.png" gives "/a/t1/", so the preview is "/a/t1/DiyBg.jpg" and the GIF is
          // "/a/t1/DiyPreview.gif". A thumb path with no slash gives -1 + 1 = 0 and an empty
          // storePath, so the file names are used alone.
          String storePath = previewThumb.substring(0, previewThumb.lastIndexOf("/") + 1);
          previewPath = storePath + "DiyBg.jpg";
          if (isGifBg2) {
            previewGifPath = storePath + "DiyPreview.gif";
          }
          title = theme.mName.toString();
          drawable = null;
          // Only this branch can set isGifBg, so only this app's sdcard themes get the
          // side-by-side animated preview.
          isGifBg = isGifBg2;
        }
      }

      // R.drawable.emoji_people8 is passed as imageSize and serves as the Glide placeholder.
      AddOnPreviewDialog mAddOnPreviewDialog = new AddOnPreviewDialog(getActivity(), previewPath, previewGifPath, isAble, isGifBg, R.drawable.emoji_people8, drawable);
      mAddOnPreviewDialog.setTitle(title);
      mAddOnPreviewDialog.setApplied(isApplied);
      AddOnPreviewDialog.ApplyListener applyListener = new AddOnPreviewDialog.ApplyListener() {
        public void onApply(AddOnPreviewDialog dialog) {
          // The static flag holds isApplied for this dialog unless another dialog has changed it
          // since. Together with the isApplied check, it blocks reapplying a theme that is already
          // enabled.
          if (AddOnPreviewDialog.applied) {
            Toast.makeText(LocalThemeFragment.this.getContext(), "Already Applied...!", Toast.LENGTH_SHORT).show();
          } else if (!isApplied) {
            if (theme.from.equals("sdcard")) {
              // Sdcard themes keep their effects, font and sound in a JSON config inside the theme folder.
              String absolutePath = finalItem.themePath;

              try {
                // The config file is themePath plus AppConfig.themeFileName. It is read whole
                // through a read-only memory map and decoded with the platform default charset.
                // Parsing goes through JSONObject first, so malformed JSON fails there before Gson
                // maps it.
                File themeFile = new File(absolutePath + AppConfig.themeFileName);
                FileInputStream fileInputStream = new FileInputStream(themeFile);
                FileChannel fileChannel = fileInputStream.getChannel();
                MappedByteBuffer fileData = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                String jsonString = Charset.defaultCharset().decode(fileData).toString();
                fileInputStream.close();

                JSONObject jsonObject = new JSONObject(jsonString);
                AThemeSdCard aThemeSdCard = new Gson().fromJson(jsonObject.toString(), AThemeSdCard.class);
                // The parsed config is also stored in the static AppConfig.sdCardTheme.
                AppConfig.sdCardTheme = aThemeSdCard;

                String effectPath = aThemeSdCard.effect_path;

                String effectNewPath = aThemeSdCard.effect_new_path;
                String animationPath = aThemeSdCard.animation_path;
                String fallingPath = aThemeSdCard.falling_path;
                String sparklePath = aThemeSdCard.sparkle_path;
                String fontStylePath = aThemeSdCard.fontStyle;
                String soundPath = aThemeSdCard.soundPath;
                float soundVolume = aThemeSdCard.SoundVolume;

                // An empty effect_path, or one that contains a slash, is stored as is. A bare name
                // is resolved against the theme folder: themePath "/t" and "spark.png" give
                // "/t/spark.png". That path is stored only if the file exists; otherwise the value
                // is cleared to "".
                if (effectPath.equals("") || effectPath.contains("/")) {
                  SettingsPrefs.setClickOldEffectId(LocalThemeFragment.this.getContext(), effectPath, theme.mId.toString());
                  PrefsHelper.putString(LocalThemeFragment.this.getContext(), "effect_path", effectPath);
                } else {
                  String oldEffectPath = absolutePath + "/" + effectPath;
                  if (new File(oldEffectPath).exists()) {
                    SettingsPrefs.setClickOldEffectId(LocalThemeFragment.this.getContext(), oldEffectPath, theme.mId.toString());
                    PrefsHelper.putString(LocalThemeFragment.this.getContext(), "effect_path", oldEffectPath);
                  } else {
                    SettingsPrefs.setClickOldEffectId(LocalThemeFragment.this.getContext(), "", theme.mId.toString());
                    PrefsHelper.putString(LocalThemeFragment.this.getContext(), "effect_path", "");
                  }
                }


                // The remaining paths are stored unchanged, both under their own preference keys
                // and per theme id through SettingsPrefs.
                PrefsHelper.putString(LocalThemeFragment.this.getContext(), "effect_new_path", effectNewPath);
                SettingsPrefs.setClickNewEffectId(LocalThemeFragment.this.getContext(), effectNewPath, theme.mId.toString());

                PrefsHelper.putString(LocalThemeFragment.this.getContext(), "animation_path", animationPath);
                SettingsPrefs.setAnimId(LocalThemeFragment.this.getContext(), animationPath, theme.mId.toString());

                PrefsHelper.putString(LocalThemeFragment.this.getContext(), "falling_path", fallingPath);
                SettingsPrefs.setFallingId(LocalThemeFragment.this.getContext(), fallingPath, theme.mId.toString());

                PrefsHelper.putString(LocalThemeFragment.this.getContext(), "sparkle_path", sparklePath);
                SettingsPrefs.setSparkleId(LocalThemeFragment.this.getContext(), sparklePath, theme.mId.toString());


                SettingsPrefs.setClickFontId(LocalThemeFragment.this.getContext(), fontStylePath, theme.mId.toString());
                SettingsPrefs.setClickSoundId(LocalThemeFragment.this.getContext(), soundPath, theme.mId.toString());

                // The config's volume replaces the key-press volume. A null soundPath leaves
                // sound_on and the sound style untouched. An empty one turns sound off, and any
                // other value turns it on with the default system style.
                PreferenceManager.getDefaultSharedPreferences(LocalThemeFragment.this.getContext()).edit().putFloat("pref_keypress_sound_volume", soundVolume).commit();


                if (soundPath != null) {

                  if (soundPath.equals("")) {
                    PreferenceManager.getDefaultSharedPreferences(LocalThemeFragment.this.getContext()).edit().putBoolean("sound_on", false).commit();
                    SettingsPrefs.setCurrentSoundStyle(LocalThemeFragment.this.getContext(), "");
                  } else {
                    PreferenceManager.getDefaultSharedPreferences(LocalThemeFragment.this.getContext()).edit().putBoolean("sound_on", true).commit();
                    SettingsPrefs.setCurrentSoundStyle(LocalThemeFragment.this.getContext(), "default_system_sound");
                  }

                }



              } catch (Exception ex) {
                // Any failure here, such as a missing file, bad JSON or a null field, is logged
                // and shown to the user, and the apply stops without notifying the host.
                Log.v("asd", "Could not read theme config", ex);
                Toast.makeText(LocalThemeFragment.this.getContext(), "Could not apply theme", Toast.LENGTH_SHORT).show();
                return;
              }



            } else {

              // Non-sdcard themes reset the volume to 0.3 and turn sound on or off depending on
              // whether a click sound id is already stored for this theme id.
              PreferenceManager.getDefaultSharedPreferences(LocalThemeFragment.this.getContext()).edit().putFloat("pref_keypress_sound_volume", 0.3f).commit();
              if (SettingsPrefs.getClickSoundId(LocalThemeFragment.this.getContext(), theme.getId().toString()).equals("")) {
                PreferenceManager.getDefaultSharedPreferences(LocalThemeFragment.this.getContext()).edit().putBoolean("sound_on", false).commit();
                SettingsPrefs.setCurrentSoundStyle(LocalThemeFragment.this.getContext(), "");
              } else {
                PreferenceManager.getDefaultSharedPreferences(LocalThemeFragment.this.getContext()).edit().putBoolean("sound_on", true).commit();
                SettingsPrefs.setCurrentSoundStyle(LocalThemeFragment.this.getContext(), "default_system_sound");
              }

              boolean isOwnTheme = LocalThemeFragment.this.getContext().getPackageName().equals(theme.getPackageName());
              // For another package's theme, a raw "effect" resource marks the click effect as
              // coming from the apk. A raw "keyboard_theme_sound" resource sets the sound style,
              // written through that package's context.
              if (!isOwnTheme) {
                Context packageContext = theme.getPackageContext();
                if (packageContext != null && packageContext.getResources().getIdentifier("effect", "raw", packageContext.getPackageName()) != 0) {
                  SettingsPrefs.setClickNewEffectId(LocalThemeFragment.this.getContext(), "apk effect", theme.mId.toString());
                }

                if (packageContext != null && packageContext.getResources().getIdentifier("keyboard_theme_sound", "raw", packageContext.getPackageName()) != 0) {
                  SettingsPrefs.setCurrentSoundStyle(packageContext, "default_system_sound");
                }

              }
              // effect_path is restored from the old effect id stored for this theme id.
              String oldEffectPath = SettingsPrefs.getClickOldEffectId(LocalThemeFragment.this.getContext(), theme.mId.toString());
              PrefsHelper.putString(LocalThemeFragment.this.getContext(), "effect_path", oldEffectPath);

            }


            // Both branches end here. The theme becomes the only enabled id in ThemeManager and in
            // the factory, the adapter marks it, the sound package is chosen and the host
            // refreshes. The sdcard branch returns early on any failure, so none of this runs in
            // that case.
            PrefsHelper.putBoolean(LocalThemeFragment.this.getContext(), "isSwipeColorExternal", false);
            ThemeManager themeManager = LocalThemeFragment.this.themeManager;
            themeManager.enabledIds.clear();
            LocalThemeFragment.this.themeManager.enabledIds.add(theme.getId());
            ThemeManager.themeFactory.setAddOnEnabled(theme.getId(), true);
            LocalThemeFragment fragment = LocalThemeFragment.this;
            fragment.adapter.setSelectedIds(fragment.themeManager.enabledIds);

            // The activity check guards the getActivity calls inside showThemeSoundSettings.
            if (LocalThemeFragment.this.getActivity() != null) {
              LocalThemeFragment.this.showThemeSoundSettings(theme.getPackageContext(), theme.getPackageName());
            }
            LocalThemeFragment.this.host.refreshContent();
            if (LocalThemeFragment.this.getActivity() != null && theme.getPackageName().equals(LocalThemeFragment.this.getActivity().getPackageName())) {
            }
          }
        }
      };
      mAddOnPreviewDialog.setApplyListener(applyListener);
      // An empty listener is still set, because the cancel button's click calls it directly.
      mAddOnPreviewDialog.setCancelListener(new AddOnPreviewDialog.CancelListener() {
        public void onCancel(AddOnPreviewDialog dialog) {

        }
      });
      // A theme that is already enabled gets no apply button, and no extra button is shown.
      mAddOnPreviewDialog.show(isApplied, false);
    }
  }

  @Override
  public void onSectionHeaderClicked(ThemeGroup themeGroup) {
  }

  /**
   * Section toggles and long clicks are not handled here; both methods return false and do nothing
   * else.
   */
  @Override
  public boolean onSectionToggled(ThemeGroup themeGroup, boolean expand) {
    return false;
  }

  @Override
  public boolean onSectionLongClicked(ThemeGroup themeGroup) {
    return false;
  }

  /**
   * Called with the theme's package context, because the sound name string is looked up in pkgName
   * through that context's resources. A missing or empty string makes this app the sound package.
   * Otherwise the internal key sound preference is switched on and pkgName becomes the sound
   * package.
   */
  public void showThemeSoundSettings(Context context, String pkgName) {
    SharedPreferences.Editor editor;
    int _res = context.getResources().getIdentifier("keyboard_theme_sound_name", "string", pkgName);
    if (_res == 0 || TextUtils.isEmpty(context.getString(_res))) {
      SettingsPrefs.setCurrentSoundPackage(getActivity(), getActivity().getPackageName());
      return;
    }
    editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
    editor.putBoolean(getString(R.string.use_internal_key_sound_pref_key), true);
    editor.apply();
    SettingsPrefs.setCurrentSoundPackage(getActivity(), pkgName);
  }


  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ThemeManager must be initialized before getInstance. The instance is shared and holds the
    // add-ons and enabled ids that the other methods read.
    ThemeManager.init(getContext());
    this.themeManager = ThemeManager.getInstance();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_customize_recycler_view, container, false);
  }

  public void onDestroy() {
    super.onDestroy();

    // The adapter may hold a package receiver registered on the activity. It is unregistered here,
    // and any exception, such as the one thrown for a receiver that was never registered, is
    // ignored.
    try {
      if (this.adapter != null && this.adapter.packageReceiver != null) {
        getActivity().unregisterReceiver(this.adapter.packageReceiver);
      }
    } catch (Exception e) {
    }

  }

  public void onResume() {
    super.onResume();
  }

  public void onStart() {
    super.onStart();
    // Themes are reloaded on every start, so add-ons added or removed while the fragment was
    // stopped show up. The adapter exists by this point, because onViewCreated runs earlier in the
    // fragment lifecycle.
    reloadThemes();

  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The hosting activity must implement KeyboardHost, or this cast throws ClassCastException.
    this.host = (KeyboardHost) getActivity();
    Context appContext = getActivity().getApplicationContext();
    RecyclerView lst = (RecyclerView) view.findViewById(R.id.recycler_view);
    lst.setHasFixedSize(false);
    final GridLayoutManager layoutManager = new GridLayoutManager(appContext, 2);
    // Span size per adapter view type.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      // Of the grid's two columns, items of the first checked view type take one, items of the
      // second view type span both, and any other type returns a span of 0.
      public int getSpanSize(int position) {
        int viewType = LocalThemeFragment.this.adapter.getItemViewType(position);
        if (viewType == 134217728) {
          return 1;
        } else if (viewType != 268435456) {
          return 0;
        } else {
          return 2;
        }
      }
    });
    lst.setLayoutManager(layoutManager);
    this.adapter = new ThemeAdapter(getActivity());
    this.adapter.setOnItemClickListener(this);
    lst.setAdapter(this.adapter);
    // Each user scroll nudges the host's search button.
    lst.addOnScrollListener(new ScrollListener() {
      public void onUserScroll() {
        LocalThemeFragment.this.host.nudgeSearchButton();
      }
    });


  }


}
