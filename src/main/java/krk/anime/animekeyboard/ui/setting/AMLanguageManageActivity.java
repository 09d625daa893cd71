/*
 * Lets the user manage which keyboard languages the input method offers, in a two-group expandable
 * list. Group 0 holds installed languages, each with an enabled check and a layout button, and
 * group 1 holds languages still available to add. On creation the screen loads every subtype of
 * this input method, splits them using per-locale installed flags kept in default shared
 * preferences, and collects the enabled locales. Child clicks update those flags and the in-memory
 * lists, then redraw. On pause the enabled installed languages are written back as the current
 * subtypes, while string settings in the androidx preferences pick which ad networks load and
 * show.
 */
package krk.anime.animekeyboard.ui.setting;

import app.prefs.DictionaryUtils;
import app.prefs.LayoutPickerDialog;

import androidx.core.content.ContextCompat;
import compat.PrefsManager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import ads.AdCounter;

import base.BaseActivity;

/**
 * Serves as the group and child click listener for the language list. The three lists below are
 * shared state that the adapter reads by position, so every change to them must be followed by
 * notifyDataSetChanged.
 */
public class AMLanguageManageActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener  {

    /**
     * Points to the most recently created instance of this screen until it is destroyed.
     */
    public static AMLanguageManageActivity instance = null;

    public AdManager adManager;
    /**
     * Counts language clicks; maybeShowAd uses it to show an interstitial only on some clicks.
     */
    public AdCounter interstitialCounter;

    /**
     * Null until onCreate sets it, which is why onLayoutSelected checks it before redrawing.
     */
    public AMLanguageManageActivity.LanguageListAdapter adapter;
    /**
     * Null whenever no download dialog is showing; showDownloadDialog and dismissDialog keep it
     * that way.
     */
    public ProgressDialog progressDialog;

    /**
     * Set from the "isFromKb" intent extra; when true, back press reopens KeyboardMainActivity
     * before finishing.
     */
    public boolean fromKeyboard = false;

    /**
     * Holds the per-locale installed and enabled flags and the first-launch state.
     */
    public SharedPreferences languagePrefs;
    /**
     * Holds the current subtypes string that Settings reads and writes.
     */
    public SharedPreferences defaultPrefs;

    /**
     * Ad settings store; its single editor is reused by the ad rotation methods, which commit
     * their toggles.
     */
    public SharedPreferences configPrefs;
    public SharedPreferences.Editor configEditor;

    /**
     * After refreshLists, holds only subtypes not yet installed (group 1); during refreshLists it
     * briefly holds every distinct subtype.
     */
    public final List<SubtypeItem> allSubtypes = new ArrayList<SubtypeItem>();
    /**
     * Locales whose enabled flag is true; it drives the check icons and decides which installed
     * items saveSubtypes writes.
     */
    public final Set<CharSequence> selectedLocales = new HashSet<CharSequence>();
    /**
     * Installed subtypes shown in group 0 in this order; group 0 child positions index straight
     * into this list.
     */
    public final List<SubtypeItem> selectedSubtypes = new ArrayList<SubtypeItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to lock portrait is ignored so the screen still opens.
        try { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }catch (Exception e){}
        setContentView(R.layout.layout_apew_language);
        instance = this;
        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        }catch (Exception e){}

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        configPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        configEditor = configPrefs.edit();

        adManager = new AdManager(getApplicationContext());
        interstitialCounter = new AdCounter(getApplicationContext());

        findViewById(R.id.ims_setting_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final ExpandableListView languageListView = (ExpandableListView) findViewById(R.id.dialog_languages_list);
        // languagePrefs and defaultPrefs must be assigned before refreshLists, which reads flags
        // and current subtypes through them. refreshLists must also run before the adapter is
        // attached, because the adapter reads the lists directly.
        languagePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        refreshLists();
        languageListView.setAdapter(adapter = new LanguageListAdapter(this));
        languageListView.setOnGroupClickListener(this);
        languageListView.setOnChildClickListener(this);
        // Both groups start expanded; since onGroupClick consumes every group click, tapping a
        // header never collapses them.
        languageListView.expandGroup(0);
        languageListView.expandGroup(1);

        RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.banner_container_full);
        loadBannerAds(bannerContainer);
        loadInterstitialAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer instance has replaced it, so destroying an
        // old screen does not null out a live one.
        if (instance == this) {
            instance = null;
        }
        DictionaryUtils.release();
    }

    /**
     * Picks networks by the "LanguageFull" setting: "admob" or "adx" loads one, and "ad-adx" loads
     * both so toggleAdFlag can alternate. Any other value, including the default "none", loads
     * nothing.
     */
    private void loadInterstitialAd(){
        if (configPrefs.getString("LanguageFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(AMLanguageManageActivity.this, AMLanguageManageActivity.this);
        } else if (configPrefs.getString("LanguageFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(AMLanguageManageActivity.this, AMLanguageManageActivity.this);
        } else if (configPrefs.getString("LanguageFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(AMLanguageManageActivity.this, AMLanguageManageActivity.this);
            adManager.loadAdxInterstitial(AMLanguageManageActivity.this, AMLanguageManageActivity.this);
        }
    }

    /**
     * Shows the interstitial named by "LanguageFull". For "ad-adx" it alternates on the
     * "LanguageFullAds" flag, which defaults to true, so the first show is AdMob, the next AdX,
     * and so on. The flipped flag is committed after each show, so the alternation survives
     * restarts; other values show nothing.
     */
    private void toggleAdFlag() {
        if (configPrefs.getString("LanguageFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (configPrefs.getString("LanguageFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (configPrefs.getString("LanguageFull", "none").equals("ad-adx")) {
            if(configPrefs.getBoolean("LanguageFullAds", true)) {
                configEditor.putBoolean("LanguageFullAds", false);
                adManager.showAdmobInterstitial();
            }else{
                configEditor.putBoolean("LanguageFullAds", true);
                adManager.showAdxInterstitial();
            }
            configEditor.commit();
            configEditor.apply();
        }
    }

    /**
     * Shows an ad when the count read before incrementing is a multiple of the interval. For
     * example, with interval 3 and counts 3, 4, 5, 6, ads show at 3 and 6. The counter advances on
     * every call, shown or not.
     */
    private void maybeShowAd() {
        int currentCount = interstitialCounter.getCount();
        int targetCount = interstitialCounter.getInterval();
        boolean shouldShow = (currentCount % targetCount) == 0;
        if (shouldShow) {
            toggleAdFlag();
        }
        interstitialCounter.increment();
    }

    /**
     * Scans only allSubtypes, so it must run while that list still holds every subtype;
     * refreshLists calls it before removing the installed items. Duplicate locales collapse in the
     * set, and the result is read-only.
     */
    public final Set<CharSequence> getEnabledLocales() {
        final HashSet<CharSequence> enabledLocales = new HashSet<CharSequence>();
        for (final SubtypeItem s: this.allSubtypes) {
            if (isEnabled(s.locale)) {
                enabledLocales.add(s.locale);
            }
        }
        return Collections.unmodifiableSet(enabledLocales);
    }

    /**
     * One language row, built from an input method subtype. It carries the locale, the display
     * name in the system locale, the layouts from DictionaryUtils and the layout currently chosen
     * for the row.
     */
    public static class SubtypeItem {
        public String displayName;
        public String locale;
        public List<String> layouts;
        public String layoutName;
        public Context context;
        /**
         * Stays -1 until the user picks in the layout picker; after that, showLayoutPicker
         * preselects this index instead of looking up the saved layout.
         */
        public int selectedLayoutIndex = -1;

        public SubtypeItem(final Context context, InputMethodSubtype subtype) {
            this.context = context;
            this.locale = subtype.getLocale();
            this.displayName = SubtypeLocaleUtils.getSubtypeLocaleDisplayNameInSystemLocale(this.locale);
            layouts = DictionaryUtils.getLayouts(this.context, locale);
            // layoutName stays null when no layouts come back, which hides the layout button in
            // group 0.
            if (layouts != null && layouts.size() > 0)
                layoutName = layouts.get(0);
        }

        /**
         * Items are equal when locale and display name both match. loadAllSubtypes relies on this
         * to drop repeated locales, and refreshLists and onChildClick rely on it for removeAll and
         * remove.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof SubtypeItem)) {
                return false;
            }

            SubtypeItem item = (SubtypeItem) o;
            return this.locale.equals(item.locale) && this.displayName.equals(item.displayName);
        }
    }

    public int getInitState() {
        // 1, the default, means the first-launch step has not run yet; buildInstalledSubtypes sets
        // it to 0.
        return languagePrefs.getInt("language_init_state", 1);
    }

    public void setInitState(int state) {
        final SharedPreferences.Editor edit = languagePrefs.edit();
        edit.putInt("language_init_state", state);
        PrefsManager.EditorHelper.getInstance().apply(edit);
    }

    public final void setInstalled(CharSequence locale) {
        final SharedPreferences.Editor edit = languagePrefs.edit();
        // The key is the prefix plus the locale, e.g. "language_installed_en_US". Nothing here
        // clears this flag once it is set.
        edit.putBoolean("language_installed_" + locale, true);
        PrefsManager.EditorHelper.getInstance().apply(edit);
    }

    public final boolean isInstalled(CharSequence locale) {
        return languagePrefs.getBoolean("language_installed_" + locale, false);
    }

    public void setEnabled(CharSequence locale, boolean isEnabled) {
        final SharedPreferences.Editor edit = languagePrefs.edit();
        edit.putBoolean("language_enabled_" + locale, isEnabled);
        PrefsManager.EditorHelper.getInstance().apply(edit);
    }

    public boolean isEnabled(CharSequence locale) {
        // Falls back to isEnabledByDefault, which returns false, so a locale counts as disabled
        // until setEnabled stores true.
        return languagePrefs.getBoolean("language_enabled_" + locale, isEnabledByDefault(locale));
    }

    public boolean isEnabledByDefault(CharSequence locale) {
        return false;
    }

    /**
     * Initializes RichInputMethodManager, then wraps each subtype of this input method. Items
     * equal to one already added are skipped, so two subtypes sharing a locale (and so a display
     * name) yield one row, the first.
     */
    public final List<SubtypeItem> loadAllSubtypes() {
        final List<SubtypeItem> subtypes = new ArrayList<SubtypeItem>();
        RichInputMethodManager.init(getApplicationContext());
        final InputMethodInfo imi = RichInputMethodManager.getInstance().getInputMethodInfoOfThisIme();
        final int count = imi.getSubtypeCount();
        for (int i = 0; i < count; i++) {
            final SubtypeItem item = new SubtypeItem(getApplicationContext(), imi.getSubtypeAt(i));
            if (!subtypes.contains(item)) {
                subtypes.add(item);
            }
        }
        return Collections.unmodifiableList(subtypes);
    }

    /**
     * Returns the installed items from allSubtypes and gives each a layoutName taken from the
     * saved current subtypes. The list is read-only, but the items are the same objects as in
     * allSubtypes.
     */
    public final List<SubtypeItem> buildInstalledSubtypes() {
        final Map<String, String> currentLayoutMap = AdditionalSubtypeUtils
                .getLayoutMap(Settings.readCurrentSubtypes(defaultPrefs, getResources()));

        final List<SubtypeItem> installedSubtypes = new ArrayList<SubtypeItem>();

        // Add an installed language if this is the first launch
        if (getInitState() == 1) {
            RichInputMethodSubtype subtype = RichInputMethodManager.getInstance().getCurrentSubtype();
            setInitState(0);
            setInstalled(subtype.getLocale().toString());
            setEnabled(subtype.getLocale().toString(), true);

            boolean available = DictionaryUtils.isDictionaryAvailable(getApplicationContext(), subtype.getLocale().toString());
            boolean installed = DictionaryUtils.isDictionaryDownloaded(getApplicationContext(), subtype.getLocale().toString());
            if (available && !installed)
                DictionaryUtils.startDownload(getApplicationContext(), subtype.getLocale().toString());
        }

        for (final SubtypeItem s: this.allSubtypes) {
            final String locale = s.locale;
            if (!installedSubtypes.contains(locale) && isInstalled(locale)) {
                // When called from refreshLists, selectedLocales still holds its earlier contents,
                // since it is cleared only afterwards; in onCreate it is empty.
                if (!selectedLocales.contains(locale)) {
                    // The saved layout wins, then the first known layout. It is stored
                    // upper-cased, e.g. "qwerty" becomes "QWERTY", the same case showLayoutPicker
                    // uses when matching.
                    String currentLayout = currentLayoutMap.get(locale);
                    if (TextUtils.isEmpty(currentLayout) && s.layouts.size() > 0) {
                        currentLayout = s.layouts.get(0);
                    }
                    if (!TextUtils.isEmpty(currentLayout)) {
                        currentLayout = currentLayout.toUpperCase();
                        s.layoutName = currentLayout;
                    }
                    installedSubtypes.add(s);
                }
            }
        }

        return Collections.unmodifiableList(installedSubtypes);
    }

    /**
     * Order matters here. allSubtypes must be full while the installed list and the enabled
     * locales are built from it, and only then are the installed items removed to leave group 1.
     */
    public final void refreshLists() {
        this.allSubtypes.clear();
        this.allSubtypes.addAll(loadAllSubtypes());

        this.selectedSubtypes.clear();
        this.selectedSubtypes.addAll(buildInstalledSubtypes());

        this.selectedLocales.clear();
        this.selectedLocales.addAll(getEnabledLocales());

        this.allSubtypes.removeAll(this.selectedSubtypes);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the chosen languages and layouts whenever the screen leaves the foreground, so
        // no explicit save button is needed.
        saveSubtypes();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                long id) {
        // Consuming the click keeps the groups expanded.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Group 0 lists installed languages, group 1 the ones that can still be added.
        if (groupPosition == 0) {
            SubtypeItem item = this.selectedSubtypes.get(childPosition);
            // Unchecking is ignored while this is the only enabled locale, so at least one
            // language stays enabled.
            if (this.selectedLocales.contains(this.selectedSubtypes.get(childPosition).locale)) {
                if (selectedLocales.size() != 1) {
                    this.selectedLocales.remove(item.locale);
                    setEnabled(item.locale, false);
                }
            } else {
                this.selectedLocales.add(item.locale);
                setEnabled(item.locale, true);
            }
        } else {
            // Moves the tapped language from the available group to the end of the installed group
            // and enables it at once.
            SubtypeItem item = this.allSubtypes.get(childPosition);

            // If the dictionary is available but not downloaded yet,
            // start downloading it immediately.
            boolean available = DictionaryUtils.isDictionaryAvailable(getApplicationContext(), item.locale);
            boolean installed = DictionaryUtils.isDictionaryDownloaded(getApplicationContext(), item.locale);
            if (available && !installed)
                DictionaryUtils.startDownload(getApplicationContext(), item.locale);

            this.allSubtypes.remove(item);
            this.selectedSubtypes.add(item);
            this.selectedLocales.add(item.locale);
            setInstalled(item.locale);
            setEnabled(item.locale, true);
        }

        // Redraws before counting the click toward an interstitial, so the list reflects the
        // change even when an ad appears.
        this.adapter.notifyDataSetChanged();
        maybeShowAd();
        return true;
    }

    /**
     * Reads the activity's lists directly: group 0 maps to selectedSubtypes and group 1 to
     * allSubtypes, indexed by child position.
     */
    public class LanguageListAdapter extends BaseExpandableListAdapter {
        public Context context;

        public LanguageListAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public CharSequence getChild(int groupPosition, int childPosition) {
            // Display names are trimmed for the title line.
            if (groupPosition == 0)
                return selectedSubtypes.get(childPosition).displayName.trim();
            else
                return allSubtypes.get(childPosition).displayName.trim();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions within each group.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses the row's tagged ViewHolder when the list recycles a view, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_apew_language_io, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.language_display_name);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.language_description);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.language_item_check);
                holder.layoutText = (TextView) convertView.findViewById(R.id.language_menu_layout_btn);
                holder.divider = (View) convertView.findViewById(R.id.divider_language);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleText.setText(getChild(groupPosition, childPosition));
            if (groupPosition == 0) {
                // Checked means the row's locale is currently enabled.
                final boolean isChecked = selectedLocales.contains(selectedSubtypes.get(childPosition).locale);
                holder.checkIcon.setImageResource(isChecked ? R.drawable.ic_check_on : R.drawable.ic_check_off);
                // With no layoutName the button is made invisible, not gone, so the row keeps its
                // width.
                if (TextUtils.isEmpty(selectedSubtypes.get(childPosition).layoutName)) {
                    holder.layoutText.setVisibility(View.INVISIBLE);
                } else {
                    holder.layoutText.setVisibility(View.VISIBLE);
                    holder.layoutText.setText(selectedSubtypes.get(childPosition).layoutName);
                    // The listener is set again on every bind, so a recycled row opens the picker
                    // for its current position.
                    holder.layoutText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLayoutPicker(childPosition);
                        }
                    });
                }
                // Disabled languages get a gray label and a disabled icon.
                if (isChecked) {
                    holder.layoutText.setTextColor(ContextCompat.getColor(this.context, R.color.black_text_color));
                    holder.layoutText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context, R.drawable.ic_menu_layout), null, null, null);
                } else {
                    holder.layoutText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_text_color));
                    holder.layoutText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context, R.drawable.ic_menu_layout_disabled), null, null, null);
                }
                holder.subtitleText.setText(selectedSubtypes.get(childPosition).displayName);
            } else {
                // Available rows show a neutral icon and no layout button.
                holder.checkIcon.setImageResource(R.drawable.ic_check_none);
                holder.subtitleText.setText(allSubtypes.get(childPosition).displayName);
                holder.layoutText.setVisibility(View.INVISIBLE);
                holder.layoutText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context, R.drawable.ic_menu_layout_disabled), null, null, null);
            }
            View divider = holder.divider;
            // The divider is hidden under the last child of each group.
            if (isLastChild) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                return selectedSubtypes.size();
            } else {
                return allSubtypes.size();
            }
        }

        @Override
        public CharSequence getGroup(int groupPosition) {
            if (groupPosition == 0) {
                return this.context.getString(R.string.selected_languages);
            } else {
                return this.context.getString(R.string.available_languages);
            }
        }

        @Override
        public int getGroupCount() {
            // Always two groups: installed and available.
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final TextView title;
            if (convertView == null) {
                // The group view's tag is the title TextView itself rather than a holder.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_apew_language_group_view, null);
                title = (TextView) convertView.findViewById(R.id.language_group_name);
                convertView.setTag(title);
            } else {
                title = (TextView) convertView.getTag();
            }
            title.setText(getGroup(groupPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Cached in each child row's tag by getChildView.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public ImageView checkIcon;
        public TextView layoutText;
        public View divider;

        public ViewHolder() {}
    }

    /**
     * Opens the layout picker for an installed row with an index preselected. A prior pick wins;
     * otherwise the saved layout is matched upper-cased against the layouts, and with none saved
     * the index is 0. For example, saved "azerty" with layouts [QWERTY, AZERTY] preselects 1. With
     * no match, the index stays as the Selection was created.
     */
    public void showLayoutPicker(int childPosition) {
        final SubtypeItem item = this.selectedSubtypes.get(childPosition);
        if (item == null)
            return;

        final LayoutPickerDialog.Selection currentSelection = new LayoutPickerDialog.Selection(
                item.layouts, childPosition);
        final Map<String, String> currentLayoutMap = AdditionalSubtypeUtils
                .getLayoutMap(Settings.readCurrentSubtypes(defaultPrefs, getResources()));

        if (item.selectedLayoutIndex != -1) {
            currentSelection.selectedIndex = item.selectedLayoutIndex;
        } else {
            String currentLayout = currentLayoutMap.get(item.locale);
            if (TextUtils.isEmpty(currentLayout)) {
                currentSelection.selectedIndex = 0;
            } else {
                currentLayout = currentLayout.toUpperCase();
                for (int i = 0; i < currentSelection.layouts.size(); ++i) {
                    if (currentLayout.equals(currentSelection.layouts.get(i))) {
                        currentSelection.selectedIndex = i;
                    }
                }
            }
        }

        // The pick only updates the item in memory; it is persisted by saveSubtypes on the next
        // pause.
        LayoutPickerDialog.show(this, currentSelection, new LayoutPickerDialog.OnLayoutSelectedListener() {
            @Override
            public void onLayoutSelected(LayoutPickerDialog.Selection selection) {
                if (item == null || selection == null || adapter == null)
                    return;
                item.layoutName = selection.selectedLayout;
                item.selectedLayoutIndex = selection.selectedIndex;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one additional subtype for each installed, enabled item, using its layout
     * lower-cased. A missing layout becomes "qwerty", and that value is also stored back on the
     * item.
     */
    public final void saveSubtypes() {
        final List<InputMethodSubtype> subtypes = new ArrayList<InputMethodSubtype>();
        for (int i = 0; i < this.selectedSubtypes.size(); ++i) {
            SubtypeItem item = this.selectedSubtypes.get(i);
            if (selectedLocales.contains(item.locale)) {
                if (TextUtils.isEmpty(item.layoutName))
                    item.layoutName = "qwerty";
                subtypes.add(AdditionalSubtypeUtils
                        .createAsciiEmojiCapableAdditionalSubtype(item.locale, item.layoutName.toLowerCase()));
            }
        }
        // Writes only when at least one subtype was built and the string differs from the stored
        // one. With no enabled languages, the stored subtypes are left as they were.
        if (subtypes.size() >= 1) {
            final InputMethodSubtype[] subtypesArray = new InputMethodSubtype[subtypes.size()];
            for (int i = 0; i < subtypes.size(); ++i) {
                subtypesArray[i] = subtypes.get(i);
            }
            final String prefSubtypes = AdditionalSubtypeUtils.createPrefSubtypes(subtypesArray);
            final String currentSubtypes = Settings.readCurrentSubtypes(defaultPrefs, getResources());
            if (!prefSubtypes.equals(currentSubtypes)) {
                Settings.writeCurrentSubtypes(defaultPrefs, prefSubtypes);
            }
        }
    };

    public void showDownloadDialog() {
        // Any earlier dialog is closed first, so at most one is tracked at a time.
        dismissDialog();
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle("Dictionary Downloading.");
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        // The back key cannot cancel it, nor can an outside touch, so only dismissDialog closes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Safe to call repeatedly; it always leaves progressDialog null.
     */
    public void dismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Does nothing; the back button gets its own listener in onCreate.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Picks the banner network by "LanguageBanner". For "ad-adx" it alternates on the
     * "LanguageBannerAds" flag each time the screen is created. Any other value empties and hides
     * the container so it takes no space.
     */
    private void loadBannerAds(RelativeLayout view){
        if (configPrefs.getString("LanguageBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), view, AdSize.SMART_BANNER, false);
        } else if (configPrefs.getString("LanguageBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), view, AdSize.SMART_BANNER, false);
        } else if (configPrefs.getString("LanguageBanner", "none").equals("ad-adx")) {
            if(configPrefs.getBoolean("LanguageBannerAds", true)) {
                configEditor.putBoolean("LanguageBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), view, AdSize.SMART_BANNER, false);
            }else{
                configEditor.putBoolean("LanguageBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), view, AdSize.SMART_BANNER, false);
            }
            configEditor.commit();
            configEditor.apply();
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.removeAllViews();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Does not call the superclass. When opened from the keyboard it starts KeyboardMainActivity
     * with CLEAR_TOP, which clears activities above an existing instance of it in the task. In
     * both paths an interstitial shows only if "ShowOnBackPressFull" is true (default false), and
     * the screen then finishes.
     */
    @Override
    public void onBackPressed() {
        if (fromKeyboard) {
            Intent activity = new Intent(AMLanguageManageActivity.this, KeyboardMainActivity.class);
            activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activity);
            if(configPrefs.getBoolean("ShowOnBackPressFull", false)) {
                toggleAdFlag();
            }
        } else {
            if(configPrefs.getBoolean("ShowOnBackPressFull", false)) {
                toggleAdFlag();
            }
        }
        this.finish();
    }
}
