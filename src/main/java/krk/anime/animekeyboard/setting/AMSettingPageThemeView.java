/*
 * Keyboard theme picker page: it lists theme add-ons in three vertical lists (regular themes, full
 * DIY themes and simple DIY themes) and applies a theme when its preview is tapped. loadContent
 * wires three buttons that open other activities. It then loads every add-on from the theme
 * factory on a background pool, sorts them by themeType into three shared lists, and posts back to
 * the UI thread to attach one adapter per list. A row click copies the chosen theme's effect,
 * animation, sound and font settings into preferences and makes that add-on the only id in
 * ThemeManager.enabledIds. It then runs applyEffect and applyThemePackage and reloads the
 * keyboard. All three adapters read enabledIds to decide which row shows the selected indicator.
 */
package krk.anime.animekeyboard.setting;

import app.prefs.SettingsPrefs;
import app.prefs.BackgroundExecutor;
import app.prefs.DefaultPreviewProvider;

import app.background.PrefsHelper;
import app.background.NetworkUtils;

import config.AppConfig;
import core.ThemeManager;

import compat.PrefsManager;
import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy_simple.AMDiySimpleThemeListActivity;
import krk.anime.animekeyboard.diy_simple.CustomThemeManager;
import krk.anime.animekeyboard.ui.themes.online_themes.AMThemesActivity;
import anime.animekeyboard.effects.TapEffectView;

import page.SettingPage;

import org.json.JSONObject;

public class AMSettingPageThemeView extends SettingPage {
    /**
     * Set by every constructor. Adapters, Glide requests, preference writes and applyEffect all
     * use it instead of the ctx passed to loadContent.
     */
    public Context context;
    /**
     * Assigned in loadContent. Its enabledIds set is read by every row bind and rewritten by every
     * row click in all three adapters.
     */
    public ThemeManager themeManager;
    public RecyclerView themeRecycler,diyRecycler,simpleDiyRecycler;
    public ImageView themeButton,diyButton, simpleDiyButton;
    public LinearLayoutManager themeLayoutManager,diyLayoutManager,simpleDiyLayoutManager;
    public ThemeAdapter themeAdapter;
    public DiyAdapter diyAdapter;
    public SimpleDiyAdapter simpleDiyAdapter;
    /**
     * Every add-on the factory returns, refilled on the background pool each time loadContent
     * runs.
     */
    public final List<AMKeyboardThemeAddOn> allAddOns = new ArrayList<>();
    /**
     * The three lists below are filled on the background pool from allAddOns and read by the
     * adapters, which are attached only after the filling loop ends.
     */
    public final List<AMKeyboardThemeAddOn> simpleDiyAddOns = new ArrayList<>();
    public final List<AMKeyboardThemeAddOn> diyAddOns = new ArrayList<>();
    public final List<AMKeyboardThemeAddOn> themeAddOns = new ArrayList<>();
    @Override
    public void loadContent(Context ctx){
        // init is given this view's context before getInstance reads the shared instance, so
        // themeManager is never read before setup.
        ThemeManager.init(getContext());
        themeManager = ThemeManager.getInstance();
        findViewById(R.id.layout).setBackgroundColor(palette.backgroundColor);
        themeRecycler = findViewById(R.id.theme_recycler);
        diyRecycler = findViewById(R.id.diy_recycler);
        simpleDiyRecycler = findViewById(R.id.simpleDiy_recycler);
        // themeFactory is a static field assigned here, before the background task below calls
        // getAllAddOns and getEnabledIds on it. It is built from the context field, not from ctx.
        ThemeManager.themeFactory = MyKeyboardApplication.getKeyboardThemeFactory(context);
        diyButton = findViewById(R.id.diyButton);
        themeButton = findViewById(R.id.themeButton);
        simpleDiyButton = findViewById(R.id.simpleDiyButton);

        // With false, each list requests a new layout when its adapter's contents change, since
        // the number of rows is only known after the background load.
        themeRecycler.setHasFixedSize(false);
        diyRecycler.setHasFixedSize(false);
        simpleDiyRecycler.setHasFixedSize(false);

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP also drops activities above an existing
        // AMThemesActivity in that task.
        themeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent activityIntent = new Intent(ctx, AMThemesActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityIntent.putExtra("isFromKb",true);
                ctx.startActivity(activityIntent);
            }
        });
        // Opens the full DIY editor with isFromKb true and thmeEdit false, in a new task like the
        // other buttons.
        diyButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ctx, AMDiyActivity.class);
                intent.putExtra("isFromKb",true);
                intent.putExtra("thmeEdit",false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        });
        // Opens the simple DIY theme list. Only NEW_TASK is added here, not CLEAR_TOP.
        simpleDiyButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ctx, AMDiySimpleThemeListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isFromKb",true);
                ctx.startActivity(intent);
            }
        });

        // Reading the add-ons runs off the UI thread. The lists are only handed to adapters
        // through post, so RecyclerView is never given an adapter from the pool thread.
        BackgroundExecutor.getInstance().getDefaultPool().execute(new Runnable() {
            @Override
            public void run() {
                allAddOns.clear();
                allAddOns.addAll(ThemeManager.themeFactory.getAllAddOns());
                // enabledIds is rebuilt from the factory, and the rows use it to decide which
                // selected indicator to show.
                themeManager.enabledIds.clear();
                themeManager.enabledIds.addAll(ThemeManager.themeFactory.getEnabledIds());
                CustomThemeManager customThemeManager = CustomThemeManager.getInstance();
                // The slot count is captured once before the loop and compared with the live count
                // inside it.
                int initCustomThemeAddOnSize = customThemeManager.slots.size();
                // Add-ons keep the factory's order inside each list. themeType "diy" goes to
                // diyAddOns, and any type other than "simple_diy" or "diy" goes to themeAddOns.
                // For example, types diy, x, simple_diy with zero slots give one DIY row, one
                // theme row and no simple DIY row.
                for (AMKeyboardThemeAddOn addOn : allAddOns) {
                    if (addOn.themeType.equals("simple_diy")) {
                        // Simple DIY add-ons are listed only when the custom theme manager holds
                        // slots both at the start of the loop and now. Otherwise they
                        // are dropped from every row.
                        if (initCustomThemeAddOnSize > 0 && customThemeManager.slots.size() > 0) {
                            simpleDiyAddOns.add(addOn);
                        }
                    }
                    else if (addOn.themeType.equals("diy")) { diyAddOns.add(addOn);  }
                    else themeAddOns.add(addOn);
                }
                // Adapters are created and attached on the UI thread after all three lists are
                // filled. The theme row click calls diyAdapter and simpleDiyAdapter, which exist
                // only once this runnable has run.
                post(new Runnable() {
                    @Override
                    public void run() {
                        themeAdapter = new ThemeAdapter();
                        simpleDiyAdapter = new SimpleDiyAdapter();
                        diyAdapter = new DiyAdapter();
                        themeRecycler.setAdapter(themeAdapter);
                        diyRecycler.setAdapter(diyAdapter);
                        simpleDiyRecycler.setAdapter(simpleDiyAdapter);
                    }});
            }
        });
        // Each list gets its own vertical LinearLayoutManager, set synchronously so the recyclers
        // have a layout manager before the posted adapters arrive.
        themeLayoutManager = new LinearLayoutManager(context);
        themeLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        diyLayoutManager = new LinearLayoutManager(context);
        diyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        simpleDiyLayoutManager = new LinearLayoutManager(context);
        simpleDiyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        themeRecycler.setLayoutManager(themeLayoutManager);
        diyRecycler.setLayoutManager(diyLayoutManager);
        simpleDiyRecycler.setLayoutManager(simpleDiyLayoutManager);


    }
    /**
     * Adapter over themeAddOns. Every row inflates theme_picker_item at a size derived from the
     * stored screen width, and binding goes through ThemeViewHolder.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;
        public RequestManager glide;

        /**
         * Only the preview image is clickable, because the listener is registered on previewView
         * and not on the whole row.
         */
        public class ThemeViewHolder extends RecyclerView.ViewHolder implements OnClickListener  {
            public final ImageView selectedIcon;
            public final ImageView previewView,animView;
            public AMKeyboardThemeAddOn addOn;

            /**
             * All three views come from theme_picker_item: the selected indicator, the static
             * preview, and animView, which shows an animated GIF over it for sdcard themes.
             */
            public ThemeViewHolder(final View itemView) {
                super(itemView);
                this.selectedIcon = itemView.findViewById(R.id.selected_indicator);
                this.previewView = itemView.findViewById(R.id.theme_preview);
                this.animView = itemView.findViewById(R.id.anim_preview);
                this.previewView.setOnClickListener(this);
            }

            @SuppressLint("WrongConstant")
            public void bind(final AMKeyboardThemeAddOn addOn,RequestManager a,int pos) {
                this.addOn = addOn;
                this.selectedIcon.setVisibility(themeManager.enabledIds.contains(addOn.getId()) ? View.VISIBLE : View.INVISIBLE);
                loadPreview(addOn.getPackageContext(), this.previewView,addOn,pos,animView);
            }
            @Override
            public void onClick(final View v) {
                // isSelected is read before any state changes, so it reflects the selection shown
                // before this tap.
                boolean isSelected = themeManager.enabledIds.contains(addOn.getId());
                themeRecycler.scrollToPosition(getAdapterPosition());
                if (!isSelected) {
                // An sdcard theme is read from its config file on disk. Every other source uses
                // values already stored per add-on id in SettingsPrefs.
                if(addOn.from.equals("sdcard")) {
                    String path = addOn.themePath;
                    // Any exception in this block, such as a missing config file, unreadable
                    // bytes, bad JSON or a null field, is logged and returns early. The enabled
                    // theme and the lists are then left as they were.
                    try {

                        // The config file name is appended directly to themePath, so themePath and
                        // AppConfig.themeFileName together must form the full path.
                        File file = new File(path+ AppConfig.themeFileName);
                        FileInputStream stream = new FileInputStream(file);
                        FileChannel fc = stream.getChannel();
                        // The whole file is mapped read-only from offset 0 to its size and decoded
                        // with the platform default charset into one string.
                        MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                        String configJson = Charset.defaultCharset().decode(bb).toString();

                        stream.close();
                        // The text goes through JSONObject first, so text that is not a JSON
                        // object throws before Gson maps it onto AThemeSdCard.
                        JSONObject config = new JSONObject(configJson);
                        Gson gson = new Gson();
                        AThemeSdCard theme = gson.fromJson(config.toString(),AThemeSdCard.class);
                        // The parsed config is stored in a static AppConfig field, replacing the
                        // config of any sdcard theme selected before.
                        AppConfig.sdCardTheme = theme;

                        // A bare file name is looked up inside the theme folder
                        if (!theme.effect_path.equals("") && !theme.effect_path.contains("/")) {
                            // For example, themePath "/t" and effect_path "tap.png" give
                            // "/t/tap.png". If that file is absent, both the per-id old effect and
                            // the global effect_path are set to "".
                            String effectFile = path + "/" + theme.effect_path;
                            if (new File(effectFile).exists()) {
                                SettingsPrefs.setClickOldEffectId(getContext(), effectFile, addOn.mId.toString());
                                PrefsHelper.putString(getContext(), "effect_path", effectFile);
                            } else {
                                SettingsPrefs.setClickOldEffectId(getContext(), "", addOn.mId.toString());
                                PrefsHelper.putString(getContext(), "effect_path", "");
                            }
                        } else {
                            // An empty effect_path, or one that already holds a "/", is stored
                            // exactly as written in the config.
                            SettingsPrefs.setClickOldEffectId(getContext(), theme.effect_path, addOn.mId.toString());
                            PrefsHelper.putString(getContext(), "effect_path", theme.effect_path);
                        }

                        // Each of the following paths is written twice: once under a global key
                        // through PrefsHelper, and once against this add-on's id through
                        // SettingsPrefs. A later non-sdcard click of the same id reads the per-id
                        // copy back.
                        PrefsHelper.putString(getContext(), "effect_new_path", theme.effect_new_path);
                        SettingsPrefs.setClickNewEffectId(getContext(), theme.effect_new_path, addOn.mId.toString());

                        PrefsHelper.putString(getContext(), "animation_path", theme.animation_path);
                        SettingsPrefs.setAnimId(getContext(), theme.animation_path, addOn.mId.toString());

                        PrefsHelper.putString(getContext(), "falling_path", theme.falling_path);
                        SettingsPrefs.setFallingId(getContext(), theme.falling_path, addOn.mId.toString());

                        PrefsHelper.putString(getContext(), "sparkle_path", theme.sparkle_path);
                        SettingsPrefs.setSparkleId(getContext(), theme.sparkle_path, addOn.mId.toString());

                        // Font and sound are stored only per id, not under a global key.
                        SettingsPrefs.setClickFontId(getContext(), theme.fontStyle, addOn.mId.toString());
                        SettingsPrefs.setClickSoundId(getContext(), theme.soundPath, addOn.mId.toString());
                        // The key-press volume comes from the config's SoundVolume and is written
                        // synchronously with commit.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume", theme.SoundVolume).commit();
                        // A null soundPath leaves sound_on and the sound style unchanged. "" turns
                        // sound off with an empty style, and any other value turns sound on with
                        // "default_system_sound".
                        if(theme.soundPath != null) {
                            if (theme.soundPath.equals("")) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sound_on", false).commit();
                                SettingsPrefs.setCurrentSoundStyle(getContext(), "");
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                                SettingsPrefs.setCurrentSoundStyle(getContext(), "default_system_sound");
                            }
                        }
                    }
                    catch (Exception e){Log.v("asd", "theme config", e); return;}

                }
                else {

                    // Themes not loaded from sdcard always get a fixed volume of 0.3. Sound is
                    // turned on or off according to whether the per-id sound saved earlier is
                    // empty.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume", 0.3f).commit();
                        if(SettingsPrefs.getClickSoundId(getContext(),addOn.getId().toString()).equals("")){
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", false).commit();
                            SettingsPrefs.setCurrentSoundStyle(getContext(),"");

                        }else{
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                            SettingsPrefs.setCurrentSoundStyle(getContext(),"default_system_sound");
                        }
                    // This branch runs only for add-ons packaged outside this app. getIdentifier
                    // returns 0 when the theme package has no raw resource by that name, so each
                    // setting below is written only if the resource exists.
                    if (!getContext().getPackageName().equals(addOn.getPackageName())) {
                        Context themeContext = addOn.getPackageContext();
                        if (themeContext != null && themeContext.getResources().getIdentifier("effect", "raw", themeContext.getPackageName()) != 0) {
                            // A raw "effect" resource marks this add-on's new effect as "apk
                            // effect".
                            SettingsPrefs.setClickNewEffectId(getContext(), "apk effect", addOn.mId.toString());
                        }
                        if (themeContext != null && themeContext.getResources().getIdentifier("keyboard_theme_sound", "raw", themeContext.getPackageName()) != 0) {
                            // A raw "keyboard_theme_sound" resource sets the sound style through
                            // the theme package's context rather than this view's.
                            SettingsPrefs.setCurrentSoundStyle(themeContext, "default_system_sound");
                        }

                    }
                    // The global effect_path is restored from the old effect stored for this id,
                    // which may have been saved by an earlier click on the same add-on.
                    // applyEffect reads it a few lines below.
                    String s = SettingsPrefs.getClickOldEffectId(getContext(),addOn.mId.toString());
                    PrefsHelper.putString(getContext(), "effect_path", s);
                }
                // Runs for both branches once settings are copied, resetting the swipe colour flag
                // to false.
                PrefsHelper.putBoolean(context, "isSwipeColorExternal", false);

                // The previously enabled add-on's row index is taken before the enabled set
                // changes, so that row can be redrawn without its indicator. It is -1 when the
                // previous theme is not in themeAddOns.
                final int newTheme = themeAddOns.indexOf((AMKeyboardThemeAddOn)ThemeManager.themeFactory.getEnabledAddOn());

                // enabledIds ends up holding exactly this one id, matching the add-on now enabled
                // in the factory.
                themeManager.enabledIds.clear();
                themeManager.enabledIds.add(addOn.getId());
                ThemeManager.themeFactory.setAddOnEnabled(addOn.getId(),true); 

                // Builds the tap effect from the effect_path written above. This must follow the
                // preference writes, or it would read the previous theme's path.
                applyEffect();
                // applyThemePackage also uses context internally, so it runs only when the field
                // was set.
                if (context != null) {
                    applyThemePackage(addOn.getPackageContext(), addOn.getPackageName());
                }
                ime.onCodeInput(-14, -1, -1, false);
                // Redraws the old row and the new one in this list. The two other lists are fully
                // refreshed because their rows may have shown the indicator for the previous
                // theme.
                themeRecycler.getAdapter().notifyItemChanged(newTheme);
                diyAdapter.notifyDataSetChanged();
                simpleDiyAdapter.notifyDataSetChanged();
                themeRecycler.getAdapter().notifyItemChanged(getAdapterPosition());
                // After the selection is stored, the keyboard refreshes its theme and then reloads
                // the current keyboard so the change shows at once.
                KeyboardSwitcher.instance.refreshTheme();
                LatinIME.lIme.mKeyboardSwitcher.reloadKeyboard();



                }
            }

            /**
             * Always sets r on the view first. The asset listing of the theme package's "video"
             * folder only triggers a second set when listing throws IOException.
             */
            public void setPreviewDrawable(final Context themeContext, final ImageView previewView, final Drawable r) {
                        previewView.setImageDrawable(r);
                          // Only a failed asset listing has an effect: the image is set again
                          try {
                          String[] fileNames = themeContext.getAssets().list("video");
                          int c = fileNames.length;


                      }
                       catch (IOException ex) {
                            previewView.setImageDrawable(r);
                       }
            }

            /**
             * Picks a preview source from addOn.from: "sdcard" loads previewThumb and, for GIF
             * backgrounds, an animated overlay; "simple_diy" loads the add-on's thumbnail URI; any
             * other source uses bundled drawables or the theme package's resources. Nothing is
             * loaded when themeContext or addOn is null.
             */
            private void loadPreview(Context themeContext, ImageView previewView, AMKeyboardThemeAddOn addOn,int pos,ImageView animView) {
                  if(themeContext != null && addOn != null) {


                        RequestBuilder<Drawable> previewRequest = null;
                        if (addOn.from.equals("sdcard")) {

                            // For a GIF background the overlay is loaded from DiySmallPreview.gif
                            // in the theme folder and animView is shown. Otherwise animView is
                            // hidden so a recycled row does not keep the overlay of another theme.
                            if(addOn.isGifBg) {
                                String path = addOn.themePath;
                                String gifImagePath = path + "/DiySmallPreview.gif";


                                // DiskCacheStrategy.NONE skips Glide's disk cache, so each bind
                                // decodes the file from storage again. previews_default is shown
                                // until loading ends.
                                Glide.with(themeContext).load(gifImagePath)
                                        .placeholder(R.drawable.previews_default)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(animView);
                                animView.setVisibility(View.VISIBLE);
                            } else {animView.setVisibility(View.GONE);}
                            previewRequest = Glide.with(themeContext).load(addOn.previewThumb);


                        }
                        else {
                            // Non-sdcard themes never show the animated overlay.
                            animView.setVisibility(View.GONE);
                            if(addOn.from.equals("simple_diy")) {
                                Uri thumbnailUri = addOn.itd.getThumbnailUri();
                                previewRequest = Glide.with(themeContext).load(thumbnailUri);
                            } else {

                                // Themes packaged in this app pick a bundled preview by sort
                                // index. For example, sortIndex 4 gives theme_preview_apricity and
                                // any value outside 2 to 6 gives yellow. The method returns early
                                // because previewRequest stays null on this path.
                                if (themeContext.getPackageName().equals(context.getPackageName())) {
                                    final int sortIndex = addOn.getSortIndex();
                                    Drawable d = null;
                                    switch (sortIndex) {
                                        case 2:
                                            d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_light_wood);
                                            break;
                                        case 3:
                                            d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_custom);
                                            break;
                                        case 4:
                                            d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_apricity);
                                            break;
                                        case 5:
                                            d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_perfect);
                                            break;
                                        case 6:
                                            d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_monotone);
                                            break;
                                        default:
                                            d = ContextCompat.getDrawable(themeContext, R.drawable.yellow);
                                            break;
                                    }
                                    setDrawable(previewView, d);
                                    return;
                                } else {
                                    // Themes from another package get their preview from that
                                    // package's resources or the default provider, and also return
                                    // early.
                                    loadDefaultPreview(themeContext, previewView, pos);
                                    return;
                                }
                            }


                        }

                        // Only the sdcard and simple_diy paths reach this point, and both have set
                        // previewRequest, so it is not null here.
                        previewRequest.placeholder(R.drawable.previews_default)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(previewView);


                    }
                }

            /**
             * Looks up a static and an animated preview drawable by name in the theme package. If
             * both exist, the GIF is decoded and shown through Glide with the static image as
             * placeholder. Any failure there falls back to the static drawable. Without a static
             * preview, DefaultPreviewProvider supplies one for the row position.
             */
            private void loadDefaultPreview(final Context themeContext, final ImageView previewView,final int pos) {
                final int defaultPreviewResId = themeContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", themeContext.getPackageName());
                final int defaultAnimPreviewResId = themeContext.getResources().getIdentifier("keyboard_theme_preview_anim", "drawable", themeContext.getPackageName());
                Drawable d;
                if (defaultPreviewResId != 0) {
                    if(defaultAnimPreviewResId != 0) {
                      try{
                          pl.droidsonroids.gif.GifDrawable aGifDrawable = new pl.droidsonroids.gif.GifDrawable(themeContext.getResources(), defaultAnimPreviewResId);
                          Glide.with(context).load(aGifDrawable).placeholder(ContextCompat.getDrawable(themeContext, defaultPreviewResId)).into(previewView);
                          return;
                      }
                      catch(Exception e){}
                    }
                    d = ContextCompat.getDrawable(themeContext, defaultPreviewResId);
                }
                else {
                    d = DefaultPreviewProvider.getInstance().getPreview(context,pos);
                }
                setDrawable(previewView, d);

            }

            private void setDrawable(ImageView previewView,final Drawable d) {
                previewView.setImageDrawable(d);
            }

        }

        /**
         * Glide and the inflater are both taken from the outer view's context, so the page's
         * context must be set before the adapter is built.
         */
        public ThemeAdapter() {
            this.glide = Glide.with(context);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // The row count is themeAddOns' current size. It is 0 until the background loop has
            // added themes.
            return (themeAddOns == null ? 0 : themeAddOns.size());
        }

        /**
         * Inflated with a null root, so attachToRoot has no effect and the layout params are set
         * by hand. Width is screenWidth / 3.25 and height is width / 1.52. With the default 720
         * that gives 221 by 145 pixels, and with 1080 it gives 332 by 218.
         */
        private View inflateItem(int resource) {
            final View v = inflater.inflate(resource, null, true);
            int sw = (int) (PrefsHelper.getInt(context, "screenWidth", 720)/ 3.25);
            v.setLayoutParams(new FrameLayout.LayoutParams(sw ,(int)(sw/1.52) ));
            return v;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Every view type uses the same layout and holder.
            final View v = inflateItem(R.layout.theme_picker_item);

            return new ThemeViewHolder(v);
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
            ((ThemeViewHolder)holder).bind(themeAddOns.get(i),glide,i);
        }

    }

    /**
     * Adapter over simpleDiyAddOns, bound through SimpleDiyViewHolder. Its click handling differs
     * from the theme list in three ways: effect_path is stored unchanged, only the raw "effect"
     * resource is probed for external packages, and only rows in this list are redrawn.
     */
    public class SimpleDiyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;
        public RequestManager glide;

        /**
         * As in the theme list, only the preview image receives clicks.
         */
        public class SimpleDiyViewHolder extends RecyclerView.ViewHolder implements OnClickListener  {
            public final ImageView selectedIcon;
            public final ImageView previewView,animView;
            public AMKeyboardThemeAddOn addOn;

            public SimpleDiyViewHolder(final View itemView) {
                super(itemView);
                this.selectedIcon = itemView.findViewById(R.id.selected_indicator);
                this.previewView = itemView.findViewById(R.id.theme_preview);
                this.animView = itemView.findViewById(R.id.anim_preview);
                this.previewView.setOnClickListener(this);
            }

            @SuppressLint("WrongConstant")
            public void bind(final AMKeyboardThemeAddOn addOn,RequestManager a,int pos) {
                this.addOn = addOn;
                this.selectedIcon.setVisibility(themeManager.enabledIds.contains(addOn.getId()) ? View.VISIBLE : View.INVISIBLE);
                loadPreview(addOn.getPackageContext(), this.previewView,addOn,pos,animView);
            }
            @Override
            public void onClick(final View v) {
                // A tap on the already enabled add-on only scrolls to it. Otherwise settings are
                // copied, this id becomes the only enabled one, and the keyboard reloads.
                boolean isSelected = themeManager.enabledIds.contains(addOn.getId());
                simpleDiyRecycler.scrollToPosition(getAdapterPosition());
                if (!isSelected) {
                    // Add-ons from "sdcard" read the config file under themePath. Any exception
                    // while reading or parsing logs and returns before the enabled theme changes.
                    if(addOn.from.equals("sdcard")) {
                        String path = addOn.themePath;
                        try {

                            File file = new File(path+ AppConfig.themeFileName);
                            FileInputStream stream = new FileInputStream(file);
                            FileChannel fc = stream.getChannel();
                            // The file is mapped read-only in full and decoded with the default
                            // charset. The text must be a JSON object for JSONObject to accept it.
                            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                            String configJson = Charset.defaultCharset().decode(bb).toString();

                            stream.close();
                            JSONObject config = new JSONObject(configJson);
                            Gson gson = new Gson();
                            AThemeSdCard theme = gson.fromJson(config.toString(),AThemeSdCard.class);
                            // Replaces the static sdcard theme config with this one.
                            AppConfig.sdCardTheme = theme;


                            // effect_path is stored exactly as written in the config, with no
                            // lookup inside the theme folder.
                            SettingsPrefs.setClickOldEffectId(getContext(), theme.effect_path, addOn.mId.toString());
                            PrefsHelper.putString(getContext(), "effect_path", theme.effect_path);

                            // Each path goes into a global key and into a per-id setting for this
                            // add-on.
                            PrefsHelper.putString(getContext(), "effect_new_path", theme.effect_new_path);
                            SettingsPrefs.setClickNewEffectId(getContext(), theme.effect_new_path, addOn.mId.toString());

                            PrefsHelper.putString(getContext(), "animation_path", theme.animation_path);
                            SettingsPrefs.setAnimId(getContext(), theme.animation_path, addOn.mId.toString());

                            PrefsHelper.putString(getContext(), "falling_path", theme.falling_path);
                            SettingsPrefs.setFallingId(getContext(), theme.falling_path, addOn.mId.toString());

                            PrefsHelper.putString(getContext(), "sparkle_path", theme.sparkle_path);
                            SettingsPrefs.setSparkleId(getContext(), theme.sparkle_path, addOn.mId.toString());

                            SettingsPrefs.setClickFontId(getContext(), theme.fontStyle, addOn.mId.toString());
                            SettingsPrefs.setClickSoundId(getContext(), theme.soundPath, addOn.mId.toString());
                            // The volume comes from the config. A null soundPath leaves sound_on
                            // unchanged, "" turns it off, and any other value turns it on with
                            // "default_system_sound".
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume", theme.SoundVolume).commit();
                            if(theme.soundPath != null) {
                                if (theme.soundPath.equals("")) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sound_on", false).commit();
                                    SettingsPrefs.setCurrentSoundStyle(getContext(), "");
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                                    SettingsPrefs.setCurrentSoundStyle(getContext(), "default_system_sound");
                                }
                            }

                        }
                        catch (Exception e){Log.v("asd", "theme config", e); return;}

                    }
                    else {

                        // Other sources use a fixed 0.3 volume and decide sound_on from the sound
                        // saved earlier for this id.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume", 0.3f).commit();
                        if(SettingsPrefs.getClickSoundId(getContext(),addOn.getId().toString()).equals("")){
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", false).commit();
                            SettingsPrefs.setCurrentSoundStyle(getContext(),"");

                        }else{
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                            SettingsPrefs.setCurrentSoundStyle(getContext(),"default_system_sound");
                        }
                        // For an external package, only a raw "effect" resource is checked. When
                        // found, the new effect is recorded as "apk effect".
                        if (!getContext().getPackageName().equals(addOn.getPackageName())) {
                            Context themeContext = addOn.getPackageContext();
                            if (themeContext != null && themeContext.getResources().getIdentifier("effect", "raw", themeContext.getPackageName()) != 0) {
                                SettingsPrefs.setClickNewEffectId(getContext(), "apk effect", addOn.mId.toString());
                            }

                        }
                        // The global effect_path is restored from the old effect saved for this
                        // id, so applyEffect uses it.
                        String s =  SettingsPrefs.getClickOldEffectId(getContext(),addOn.mId.toString());
                        PrefsHelper.putString(getContext(), "effect_path", s);
                    }
                    PrefsHelper.putBoolean(context, "isSwipeColorExternal", false);

                    // The old enabled add-on's index is taken within simpleDiyAddOns before
                    // enabledIds changes. It is -1 when the previous theme sits in another list.
                    final int newTheme = simpleDiyAddOns.indexOf((AMKeyboardThemeAddOn)ThemeManager.themeFactory.getEnabledAddOn());

                    // enabledIds is reduced to this single id, and the factory enables the same
                    // add-on.
                    themeManager.enabledIds.clear();
                    themeManager.enabledIds.add(addOn.getId());
                    ThemeManager.themeFactory.setAddOnEnabled(addOn.getId(),true);

                    applyEffect();
                    if (context != null) {
                        applyThemePackage(addOn.getPackageContext(), addOn.getPackageName());
                    }
                    // Only this list's old and new rows are redrawn. The theme and DIY lists are
                    // not notified from here.
                    ime.onCodeInput(-14, -1, -1, false);
                    simpleDiyRecycler.getAdapter().notifyItemChanged(newTheme);
                    simpleDiyRecycler.getAdapter().notifyItemChanged(getAdapterPosition());
                    KeyboardSwitcher.instance.refreshTheme();
                    LatinIME.lIme.mKeyboardSwitcher.reloadKeyboard();



                }
            }

            /**
             * The image is always set once. The "video" asset listing only matters when it throws,
             * in which case r is set again.
             */
            public void setPreviewDrawable(final Context themeContext, final ImageView previewView, final Drawable r) {
                previewView.setImageDrawable(r);
                // Only a failed asset listing has an effect: the image is set again
                try {
                    String[] fileNames = themeContext.getAssets().list("video");
                    int c = fileNames.length;


                }
                catch (IOException ex) {
                    previewView.setImageDrawable(r);
                }
            }

            /**
             * Same source choice as the theme list: sdcard thumbnail plus optional GIF overlay,
             * simple_diy thumbnail URI, bundled preview by sort index, or the theme package's
             * preview. Null themeContext or addOn loads nothing.
             */
            private void loadPreview(Context themeContext, ImageView previewView, AMKeyboardThemeAddOn addOn,int pos,ImageView animView) {
                if(themeContext != null && addOn != null) {


                    RequestBuilder<Drawable> previewRequest = null;
                    if (addOn.from.equals("sdcard")) {

                        // The overlay shows DiySmallPreview.gif from the theme folder, without
                        // disk caching.
                        if(addOn.isGifBg) {
                            String path = addOn.themePath;
                            String gifImagePath = path + "/DiySmallPreview.gif";


                            Glide.with(themeContext).load(gifImagePath)
                                    .placeholder(R.drawable.previews_default)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(animView);
                            animView.setVisibility(View.VISIBLE);
                        } else {animView.setVisibility(View.GONE);}
                        previewRequest = Glide.with(themeContext).load(addOn.previewThumb);


                    }
                    else {
                        // Here animView visibility is only changed on the sdcard path.
                        if(addOn.from.equals("simple_diy")) {
                            Uri thumbnailUri = addOn.itd.getThumbnailUri();
                            previewRequest = Glide.with(themeContext).load(thumbnailUri);
                        } else {

                            // Bundled themes map sort indexes 2 to 6 to their own preview
                            // drawables, and any other index to yellow. This path and the external
                            // package path return before previewRequest is used.
                            if (themeContext.getPackageName().equals(context.getPackageName())) {
                                final int sortIndex = addOn.getSortIndex();
                                Drawable d = null;
                                switch (sortIndex) {
                                    case 2:
                                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_light_wood);
                                        break;
                                    case 3:
                                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_custom);
                                        break;
                                    case 4:
                                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_apricity);
                                        break;
                                    case 5:
                                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_perfect);
                                        break;
                                    case 6:
                                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_monotone);
                                        break;
                                    default:
                                        d = ContextCompat.getDrawable(themeContext, R.drawable.yellow);
                                        break;
                                }
                                setDrawable(previewView, d);
                                return;
                            } else {
                                loadDefaultPreview(themeContext, previewView, pos);
                                return;
                            }
                        }


                    }

                    // Reached only from the sdcard or simple_diy paths, which both assign
                    // previewRequest.
                    previewRequest.placeholder(R.drawable.previews_default)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(previewView);


                }
            }

            /**
             * Uses the theme package's "keyboard_theme_preview" drawable when it exists.
             * getIdentifier returns 0 otherwise, and DefaultPreviewProvider then supplies the
             * preview for this row position. The result goes through setPreviewDrawable.
             */
            private void loadDefaultPreview(final Context themeContext, final ImageView previewView,final int pos) {
                final int defaultPreviewResId = themeContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", themeContext.getPackageName());
                setPreviewDrawable(themeContext, previewView, defaultPreviewResId == 0
                        ? DefaultPreviewProvider.getInstance().getPreview(themeContext, pos)
                        : ContextCompat.getDrawable(themeContext, defaultPreviewResId));

            }

            private void setDrawable(ImageView previewView,final Drawable d) {
                previewView.setImageDrawable(d);
            }

        }

        /**
         * Built inside the posted runnable, so the outer context is already set.
         */
        public SimpleDiyAdapter() {
            this.glide = Glide.with(context);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // The row count follows simpleDiyAddOns. It stays 0 when the custom theme manager held
            // no slots during loading.
            return (simpleDiyAddOns == null ? 0 : simpleDiyAddOns.size());
        }

        /**
         * Rows are screenWidth / 3.25 wide and 1/1.52 as tall. The default width of 720 gives 221
         * by 145 pixels.
         */
        private View inflateItem(int resource) {
            final View v = inflater.inflate(resource, null, true);
            int sw = (int) (PrefsHelper.getInt(context, "screenWidth", 720)/ 3.25);
            v.setLayoutParams(new FrameLayout.LayoutParams(sw ,(int)(sw/1.52) ));
            return v;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View v = inflateItem(R.layout.theme_picker_item);

            return new SimpleDiyViewHolder(v);
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
            ((SimpleDiyViewHolder)holder).bind(simpleDiyAddOns.get(i),glide,i);
        }

    }

    /**
     * Adapter over diyAddOns, bound through DiyViewHolder. Clicks copy sdcard config values as
     * written, and only the old and new rows of this list are redrawn.
     */
    public class DiyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;
        public RequestManager glide;

        /**
         * Clicks are taken only on the preview image.
         */
        public class DiyViewHolder extends RecyclerView.ViewHolder implements OnClickListener  {
            public final ImageView selectedIcon;
            public final ImageView previewView,animView;
            public AMKeyboardThemeAddOn addOn;

            public DiyViewHolder(final View itemView) {
                super(itemView);
                this.selectedIcon = itemView.findViewById(R.id.selected_indicator);
                this.previewView = itemView.findViewById(R.id.theme_preview);
                this.animView = itemView.findViewById(R.id.anim_preview);
                this.previewView.setOnClickListener(this);
            }

            @SuppressLint("WrongConstant")
            public void bind(final AMKeyboardThemeAddOn addOn,RequestManager a,int pos) {
                this.addOn = addOn;
                this.selectedIcon.setVisibility(themeManager.enabledIds.contains(addOn.getId()) ? View.VISIBLE : View.INVISIBLE);
                loadPreview(addOn.getPackageContext(), this.previewView,addOn,pos,animView);
            }
            @Override
            public void onClick(final View v) {
                // A tap on an unselected DIY theme stores its settings, makes it the only enabled
                // id and reloads the keyboard. A tap on the current one only scrolls.
                boolean isSelected = themeManager.enabledIds.contains(addOn.getId());
                diyRecycler.scrollToPosition(getAdapterPosition());
                if (!isSelected) {
                    // sdcard DIY themes load their config from themePath plus the config file
                    // name. Any failure is logged and ends the click before any selection change.
                    if(addOn.from.equals("sdcard")) {
                        String path = addOn.themePath;
                        try {

                            File file = new File(path+ AppConfig.themeFileName);
                            FileInputStream stream = new FileInputStream(file);
                            FileChannel fc = stream.getChannel();
                            // The mapped bytes are decoded with the default charset, and
                            // JSONObject parsing fails fast on text that is not a JSON object.
                            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                            String configJson = Charset.defaultCharset().decode(bb).toString();

                            stream.close();
                            JSONObject config = new JSONObject(configJson);
                            Gson gson = new Gson();
                            AThemeSdCard theme = gson.fromJson(config.toString(),AThemeSdCard.class);
                            AppConfig.sdCardTheme = theme;


                            // The effect path is saved as given, with no folder lookup. Each path
                            // is written both globally and per add-on id.
                            SettingsPrefs.setClickOldEffectId(getContext(), theme.effect_path, addOn.mId.toString());
                            PrefsHelper.putString(getContext(), "effect_path", theme.effect_path);

                            PrefsHelper.putString(getContext(), "effect_new_path", theme.effect_new_path);
                            SettingsPrefs.setClickNewEffectId(getContext(), theme.effect_new_path, addOn.mId.toString());

                            PrefsHelper.putString(getContext(), "animation_path", theme.animation_path);
                            SettingsPrefs.setAnimId(getContext(), theme.animation_path, addOn.mId.toString());

                            PrefsHelper.putString(getContext(), "falling_path", theme.falling_path);
                            SettingsPrefs.setFallingId(getContext(), theme.falling_path, addOn.mId.toString());

                            PrefsHelper.putString(getContext(), "sparkle_path", theme.sparkle_path);
                            SettingsPrefs.setSparkleId(getContext(), theme.sparkle_path, addOn.mId.toString());

                            SettingsPrefs.setClickFontId(getContext(), theme.fontStyle, addOn.mId.toString());
                            SettingsPrefs.setClickSoundId(getContext(), theme.soundPath, addOn.mId.toString());
                            // The volume comes from the config. Null soundPath leaves sound
                            // settings as they are, "" switches sound off, and anything else
                            // switches it on with "default_system_sound".
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume", theme.SoundVolume).commit();
                            if(theme.soundPath != null) {
                                if (theme.soundPath.equals("")) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sound_on", false).commit();
                                    SettingsPrefs.setCurrentSoundStyle(getContext(), "");
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                                    SettingsPrefs.setCurrentSoundStyle(getContext(), "default_system_sound");
                                }
                            }

                        }
                        catch (Exception e){Log.v("asd", "theme config", e); return;}

                    }
                    else {

                        // Other sources get volume 0.3, with sound on only when a non-empty sound
                        // is saved for this id.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume", 0.3f).commit();
                        if(SettingsPrefs.getClickSoundId(getContext(),addOn.getId().toString()).equals("")){
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", false).commit();
                            SettingsPrefs.setCurrentSoundStyle(getContext(),"");

                        }else{
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                            SettingsPrefs.setCurrentSoundStyle(getContext(),"default_system_sound");
                        }
                        // An external package with a raw "effect" resource has its new effect set
                        // to "apk effect".
                        if (!getContext().getPackageName().equals(addOn.getPackageName())) {
                            Context themeContext = addOn.getPackageContext();
                            if (themeContext != null && themeContext.getResources().getIdentifier("effect", "raw", themeContext.getPackageName()) != 0) {
                                SettingsPrefs.setClickNewEffectId(getContext(), "apk effect", addOn.mId.toString());
                            }

                        }
                        // The old effect saved for this id becomes the global effect_path that
                        // applyEffect reads.
                        String s =  SettingsPrefs.getClickOldEffectId(getContext(),addOn.mId.toString());
                        PrefsHelper.putString(getContext(), "effect_path", s);
                    }
                    PrefsHelper.putBoolean(context, "isSwipeColorExternal", false);

                    // Index of the previous enabled add-on in diyAddOns, taken before the switch.
                    // It is -1 if that theme belongs to another list.
                    final int newTheme = diyAddOns.indexOf((AMKeyboardThemeAddOn)ThemeManager.themeFactory.getEnabledAddOn());

                    themeManager.enabledIds.clear();
                    themeManager.enabledIds.add(addOn.getId());
                    ThemeManager.themeFactory.setAddOnEnabled(addOn.getId(),true);

                    applyEffect();
                    if (context != null) {
                        applyThemePackage(addOn.getPackageContext(), addOn.getPackageName());
                    }
                    // Only this list is notified, first the old row and then the new one, before
                    // the keyboard theme refreshes and the keyboard reloads.
                    ime.onCodeInput(-14, -1, -1, false);
                    diyRecycler.getAdapter().notifyItemChanged(newTheme);
                    diyRecycler.getAdapter().notifyItemChanged(getAdapterPosition());
                    KeyboardSwitcher.instance.refreshTheme();
                    LatinIME.lIme.mKeyboardSwitcher.reloadKeyboard();



                }
            }

            /**
             * r is set once. It is set a second time only if listing the "video" assets throws
             * IOException.
             */
            public void setPreviewDrawable(final Context themeContext, final ImageView previewView, final Drawable r) {
                previewView.setImageDrawable(r);
                // Only a failed asset listing has an effect: the image is set again
                try {
                    String[] fileNames = themeContext.getAssets().list("video");
                    int c = fileNames.length;


                }
                catch (IOException ex) {
                    previewView.setImageDrawable(r);
                }
            }

            /**
             * sdcard add-ons load previewThumb plus an optional GIF overlay. simple_diy add-ons
             * load their thumbnail URI. Bundled themes go to loadBuiltInPreview, and other
             * packages go to loadDefaultPreview.
             */
            public final void loadPreview(Context themeContext, ImageView previewView, AMKeyboardThemeAddOn addOn,int pos,ImageView animView) {
                if(themeContext != null && addOn != null) {


                    RequestBuilder<Drawable> previewRequest = null;
                    if (addOn.from.equals("sdcard")) {

                        // The GIF overlay comes from DiySmallPreview.gif in the theme folder.
                        // Without a GIF background the overlay is hidden.
                        if(addOn.isGifBg) {
                            String path = addOn.themePath;
                            String gifImagePath = path + "/DiySmallPreview.gif";


                            Glide.with(themeContext).load(gifImagePath)
                                    .placeholder(R.drawable.previews_default)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(animView);
                            animView.setVisibility(View.VISIBLE);
                        } else {animView.setVisibility(View.GONE);}
                        previewRequest = Glide.with(themeContext).load(addOn.previewThumb);


                    }
                    else {
                        if(addOn.from.equals("simple_diy")) {
                            Uri thumbnailUri = addOn.itd.getThumbnailUri();
                            previewRequest = Glide.with(themeContext).load(thumbnailUri);
                        } else {

                            // Both of these paths set the image themselves and return, so
                            // previewRequest is only used for sdcard and simple_diy add-ons.
                            if (themeContext.getPackageName().equals(context.getPackageName())) {
                                loadBuiltInPreview(themeContext, previewView, addOn);
                                return;
                            } else {
                                loadDefaultPreview(themeContext, previewView, pos);
                                return;
                            }
                        }


                    }

                    // Glide shows previews_default while loading and skips the disk cache, so the
                    // file is read again on each bind.
                    previewRequest.placeholder(R.drawable.previews_default)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(previewView);


                }
            }

            /**
             * Maps sort index to a bundled preview. For example, 2 gives light wood, 6 gives
             * monotone, and 0 or 7 gives yellow.
             */
            public final void loadBuiltInPreview(Context themeContext, ImageView previewView, AMKeyboardThemeAddOn addOn) {
                final int sortIndex = addOn.getSortIndex();
                Drawable d = null;
                switch (sortIndex) {
                    case 2:
                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_light_wood);
                        break;
                    case 3:
                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_custom);
                        break;
                    case 4:
                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_apricity);
                        break;
                    case 5:
                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_perfect);
                        break;
                    case 6:
                        d = ContextCompat.getDrawable(themeContext, R.drawable.theme_preview_monotone);
                        break;
                    default:
                        d = ContextCompat.getDrawable(themeContext, R.drawable.yellow);
                        break;
                }
                setDrawable(previewView, d);
            }

            /**
             * Prefers the theme package's "keyboard_theme_preview" drawable. If getIdentifier
             * returns 0, DefaultPreviewProvider gives a preview for position pos.
             */
            public final void loadDefaultPreview(final Context themeContext, final ImageView previewView,final int pos) {
                final int defaultPreviewResId = themeContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", themeContext.getPackageName());
                setPreviewDrawable(themeContext, previewView, defaultPreviewResId == 0
                        ? DefaultPreviewProvider.getInstance().getPreview(themeContext, pos)
                        : ContextCompat.getDrawable(themeContext, defaultPreviewResId));

            }

            public final void setDrawable(ImageView previewView,final Drawable d) {
                previewView.setImageDrawable(d);
            }

        }

        /**
         * Glide and the inflater come from the outer view's context field.
         */
        public DiyAdapter() {
            this.glide = Glide.with(context);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // The row count tracks diyAddOns, which the background loop fills with add-ons whose
            // themeType is "diy".
            return (diyAddOns == null ? 0 : diyAddOns.size());
        }

        /**
         * Each row is sized from the stored screenWidth: 720 / 3.25 gives a width of 221, and 221
         * / 1.52 gives a height of 145, both truncated to int.
         */
        public final View inflateItem(int resource) {
            final View v = inflater.inflate(resource, null, true);
            int sw = (int) (PrefsHelper.getInt(context, "screenWidth", 720)/ 3.25);
            v.setLayoutParams(new FrameLayout.LayoutParams(sw ,(int)(sw/1.52) ));
            return v;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View v = inflateItem(R.layout.theme_picker_item);

            return new DiyViewHolder(v);
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
            ((DiyViewHolder)holder).bind(diyAddOns.get(i),glide,i);
        }

    }

    /**
     * Builds a new tap effect when the global effect_path is not empty. An empty path returns at
     * once and leaves the current effect views as they are.
     */
    public void applyEffect() {
        String effect_path = PrefsHelper.getString(context,"effect_path","");
        if(!effect_path.equals("")) {
            try {
                // The effect view is scaled from the display density. It replaces everything in
                // the shared effect container and is handed to the main keyboard view.
                int dpi = getResources().getDisplayMetrics().densityDpi;
                TapEffectView tapEffectView = new TapEffectView(context, false, NetworkUtils.densityScale(dpi));
                KeyboardSwitcher.effectContainer.removeAllViews();
                KeyboardSwitcher.effectContainer.addView(tapEffectView);
                KeyboardSwitcher.instance.getMainKeyboardView().setEffect(tapEffectView);
            } catch (Exception e) {}
        }
    }

    /**
     * A theme package with a non-empty "keyboard_theme_sound_name" string becomes the sound
     * package and turns on the internal key sound. Any other theme uses this app's own package.
     */
    public void applyThemePackage(final Context themeContext, String themePackage) {
        // The string is looked up in themePackage through themeContext, so themeContext must
        // belong to that package for a non-zero id.
        final int soundNameResId = themeContext.getResources().getIdentifier("keyboard_theme_sound_name", "string", themePackage);
        if (soundNameResId != 0 && !TextUtils.isEmpty(themeContext.getString(soundNameResId))) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(context.getString(R.string.use_internal_key_sound_pref_key), true);
            // The editor is applied through PrefsManager's helper rather than commit, before the
            // sound package is recorded.
            PrefsManager.EditorHelper.getInstance().apply(editor);
            SettingsPrefs.setCurrentSoundPackage(context, themePackage);
        } else {
            // Without a non-empty sound name, the sound package is set to this app's own package
            // name.
            SettingsPrefs.setCurrentSoundPackage(context, context.getPackageName());
        }
    }

    /**
     * Every constructor stores the given context in the context field. The adapters, Glide and
     * preference calls all depend on it being set before loadContent.
     */
    public AMSettingPageThemeView(Context context) {
        super(context);
    this.context =context;
    }

    /**
     * Inflation from XML passes the attribute set through to SettingPage and keeps the context the
     * same way.
     */
    public AMSettingPageThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
    }

    /**
     * Same as the other constructors, with a default style passed to SettingPage.
     */
    public AMSettingPageThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context =context;
    }

}
