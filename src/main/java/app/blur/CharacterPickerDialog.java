/*
 * Shows a full-screen picker with one tab per CharacterLayerType and a grid of the characters
 * supported by the first downloaded font for that tab's language, and reports the tapped character
 * to a CharacterSelectListener. When no font is available, a placeholder is shown; tapping it asks
 * for storage permission, downloads the language's zip, and hands it to FontDownloadTask.
 * FontDownloadTask extracts the zip on a background thread, reloads the font manager and refills
 * the grid through setLayerType. The characters list is one instance shared with every adapter and
 * is updated in place. After a successful download, an interstitial ad may be shown, paced by the
 * static AdCounter.
 */
package app.blur;

import krk.anime.animekeyboard.R;

import ads.AdCounter;
import config.AppConfig;

import base.BaseDialogFragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import app.background.PrefsHelper;
import app.transliteration.CustomFont;
import app.transliteration.DownloadedFontsManager;

import com.cyrirex.image_editor.editor.CharacterLayer;
import com.meldevan.PermissionDialogs;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import krk.anime.animekeyboard.AdManager;
import common.Logger;
import archive.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CharacterPickerDialog extends BaseDialogFragment
{
    /**
     * These four static fields are shared by every instance of the dialog. Each onCreateView,
     * but that of a restored dialog that closes, replaces them after setupViews has already run.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static AdManager adManager;
    public static AdCounter adCounter;


    /**
     * The ad mode is read from the "DownloadStiDataFull" preference; "none" (the default) or any
     * unknown value loads nothing. In "ad-adx" mode both networks are loaded because
     * showInterstitial may pick either one.
     */
    private void loadInterstitials() {
        if(prefs.getString("DownloadStiDataFull", "none").equals("admob")){
            adManager.loadAdmobInterstitial(getActivity(),getActivity());
        }else if(prefs.getString("DownloadStiDataFull", "none").equals("adx")){
            adManager.loadAdxInterstitial(getActivity(),getActivity());
        }else if(prefs.getString("DownloadStiDataFull", "none").equals("ad-adx")){
            adManager.loadAdmobInterstitial(getActivity(),getActivity());
            adManager.loadAdxInterstitial(getActivity(),getActivity());
        }
    }

    /**
     * Needs prefs, prefsEditor and adManager, which onCreateView assigns, so it can only run after
     * a full onCreateView.
     */
    private void showInterstitial() {
        if(prefs.getString("DownloadStiDataFull", "none").equals("admob")){
            adManager.showAdmobInterstitial();
        }else if(prefs.getString("DownloadStiDataFull", "none").equals("adx")){
            adManager.showAdxInterstitial();
        }else if(prefs.getString("DownloadStiDataFull", "none").equals("ad-adx")){
            // Alternates networks across calls: the flag starts true, so the first call shows
            // AdMob and stores false, the next shows AdX and stores true, and so on.
            if (prefs.getBoolean("DownloadStiDataFullAds",true)){
                prefsEditor.putBoolean("DownloadStiDataFullAds",false);
                adManager.showAdmobInterstitial();
            }else{
                prefsEditor.putBoolean("DownloadStiDataFullAds",true);
                adManager.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();

        }
    }

    public ProgressDialog progressDialog;

    /**
     * Any earlier progress dialog is dismissed first, so progressDialog always tracks the only
     * visible one.
     */
    public void showProgress(String title, String message) {
        dismissProgress();
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so only dismissProgress closes it; the download's onError and
        // FontDownloadTask.onPostExecute both call it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Implemented by the caller of newInstance; it receives the tab's layer type and the tapped
     * character, after which the dialog dismisses itself.
     */
    public interface CharacterSelectListener {
        void onCharacterSelected(CharacterLayer.CharacterLayerType characterType, Character character);
    }

    /**
     * Renders the characters list as a grid of TextViews. The list is held by reference, so
     * setLayerType can clear and refill it and then call notifyDataSetChanged instead of building
     * a new adapter.
     */
    public static class CharacterAdapter extends BaseAdapter {
        public CustomFont font = null;
        public Context context;
        public List<Character> characters;
        public Character selectedCharacter;
        public LayoutInflater inflater;

        public CharacterAdapter(Context context, List<Character> characters, Character selectedCharacter) {
            this.context = context;
            this.characters = characters;
            this.selectedCharacter = selectedCharacter;
            inflater = LayoutInflater.from(context);
        }

        public void setFont(CustomFont font) {
            this.font = font;
        }

        @Override
        public int getCount() {
            return characters.size();
        }

        @Override
        public Object getItem(int position) {
            return characters.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; GridItemClickListener looks items up by position, so
            // selection does not depend on ids.
            return 0;
        }

        // each item is a TextView showing one character in the current font
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Character character = (Character) getItem(position);
            TextView textView = (TextView) inflater.inflate(R.layout.item_character_picker, parent, false);
            textView.setText("" + character);
            if (font != null) {
                textView.setTypeface(font.loadInternalTypeface());
            } else {
                Logger.logError("CustomFont is null   -- " + font + "  -- " + selectedCharacter);
            }

            // Only the cell that equals the preselected character gets the highlight colour; the
            // other cells keep the layout's background.
            if (selectedCharacter != null && character.equals(selectedCharacter)) {
                textView.setBackgroundColor(context.getResources().getColor(R.color.colorPickerSelection));
            }

            return textView;
        }
    }

    /**
     * Passes the current tab's layerType and the tapped character to listener, then closes the
     * dialog.
     */
    public class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listener.onCharacterSelected(layerType, (Character) adapter.getItem(position));
            dismiss();
        }
    }

    /**
     * Despite its name, it receives the path of the downloaded zip file, not a directory.
     * Extraction and font loading run in doInBackground, off the main thread; the UI is updated in
     * onPostExecute.
     */
    public class FontDownloadTask extends AsyncTask<Void, String, Void> {
        public String path;
        private Exception failure;
        public FontDownloadTask(String path){
            this.path = path;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        public Void doInBackground(Void... params) {
            try {
                File destinationDirectory = new File(path);
                if (destinationDirectory.exists()) {
                    // The zip is unpacked into the app storage path and then deleted. If the file
                    // does not exist, nothing is recorded in failure, so onPostExecute still takes
                    // the success path.
                    ZipUtils.extract(destinationDirectory.getPath(), AppConfig.getStoragePath(), "");
                    destinationDirectory.delete();
                    //load custom fonts
                    DownloadedFontsManager.getInstance(getActivity(), layerType.getCustomFontLanguage()).initialize();
                }
            } catch (Exception e) {
                // Any extraction or font-loading error is kept for onPostExecute, and the partial
                // zip is removed so that the next download starts from a fresh file.
                failure = e;
                Logger.logError("Font extraction failed: " + e);
                new File(path).delete();
            }
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            // On failure, the grid is hidden and the placeholder is shown again, so the user can
            // tap it to retry.
            if (failure != null) {
                Toast.makeText(getActivity(), "Download failed", Toast.LENGTH_SHORT).show();
                gridView.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
                return;
            }
            gridView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            // The new adapter wraps the same characters list; setLayerType then fills it from the
            // newly initialized font manager.
            adapter = new CharacterAdapter(getActivity(), characters, selectedCharacter);
            gridView.setAdapter(adapter);

            try {
                setLayerType(layerType);
                // Shows an ad when the count is a multiple of the interval: with an interval of 3,
                // counts 0, 3 and 6 show one. If the interval is zero, or the static fields were
                // never set, the exception is caught, and neither the ad nor the increment
                // happens.
                if(getAdCounter().getCount() % getAdCounter().getInterval()== 0){
                    loadInterstitials();
                    showInterstitial();
                }
                getAdCounter().increment();
            } catch(Exception ignored){}
        }
    }



    public class TabSelectListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            // Each tab's tag is its index in layerTypes, set in setupTabs, so the tag maps
            // straight back to the enum value.
            setLayerType(layerTypes.get((Integer) tab.getTag()));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    public TabLayout tabLayout;
    public CharacterSelectListener listener;
    public CharacterLayer.CharacterLayerType layerType;
    public CharacterAdapter adapter;

    public GridView gridView;
    public ImageView placeholderView;
    public List<Character> characters;
    public List<CharacterLayer.CharacterLayerType> layerTypes;
    public Character selectedCharacter;


    public CustomFont fontData;

    /**
     * Lifecycle Methods
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to fill the screen in both directions; getDialog can be
            // null when the fragment is not shown as a dialog.
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The listener, type and selection are stored as plain fields, not as arguments. A fragment
     * recreated by the system therefore starts with them null, which onCreateView checks through
     * the listener.
     */
    public static CharacterPickerDialog newInstance(CharacterLayer.CharacterLayerType type, Character selected, CharacterSelectListener listener) {
        CharacterPickerDialog characterPickerDialog = new CharacterPickerDialog();
        characterPickerDialog.listener = listener;
        characterPickerDialog.layerType = type;
        characterPickerDialog.selectedCharacter = selected;
        return characterPickerDialog;
    }

    public void setLayerType(CharacterLayer.CharacterLayerType selectedLayer) {
        this.layerType = selectedLayer;
        // The grid depends only on the first downloaded font for the layer's language; if none is
        // downloaded, fontData is null and the placeholder is shown.
        fontData = DownloadedFontsManager.getInstance(getActivity(), layerType.getCustomFontLanguage()).getFirstDownloadedFont();
        // Cleared in place rather than replaced, because the adapter holds this same list; the
        // characters of the previous tab are dropped before the new ones are added.
        characters.clear();
        if(fontData != null) {
            gridView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new CharacterAdapter(getActivity(), characters, selectedCharacter);
                gridView.setAdapter(adapter);
            }
            for(char c : fontData.getSupportedCharacters()) {
                characters.add(c);
            }
        }else{
            gridView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
        // The adapter is only created when the language's configuration file exists, after a
        // download, or when a downloaded font is found. Until then, these calls go to the catch.
        try{
            adapter.setFont(fontData);
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
        // Scrolls to the preselected character only when the new font supports it; indexOf returns
        // -1 otherwise.
        if (selectedCharacter != null) {
            int index = characters.indexOf(selectedCharacter);
            if (index != -1) {
                gridView.smoothScrollToPosition(index);
            }
        }
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        rootView =  inflater.inflate(R.layout.fragment_character_picker, container, false);
        return rootView;
    }

    @Override
    public void setupViews() {
        onPrepare();
        setupTabs();
        setupGrid();

        // Picks the tab for the requested layer type; a null or unknown type gives -1, and the
        // first tab is used. Selecting a tab runs TabSelectListener, which fills the grid through
        // setLayerType, so setupGrid must have run first.
        int index = layerTypes.indexOf(layerType);
        if (index != -1) {
            tabLayout.getTabAt(index).select();
        } else {
            tabLayout.getTabAt(0).select();
        }
    }

    @Override
    public void onPrepare() {
        // Must run before setupGrid and setLayerType, since both use this list and every adapter
        // wraps it.
        characters = new ArrayList<>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; a window feature has to be requested before the dialog's content
        // is set, which is why this happens while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateLayout(inflater,container);
        // When the restore check is true, the bare view is returned without setupViews, so the
        // tabs, grid and static ad fields are not set up for this instance.
        if (closesWhenRestoredWithout(listener)) {
            return rootView;
        }
        setupViews();
        // Assigned after setupViews; the ad helpers and counter are read only later, in
        // FontDownloadTask.onPostExecute.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getActivity());
        adCounter = new AdCounter(getActivity());
        return rootView;
    }

    public void dismissProgress() {
        // Can be called when no dialog exists or it is already hidden; the field is always cleared
        // afterwards.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void setupTabs() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Tabs follow the enum's declaration order, and each tab is labelled with the constant's
        // name.
        layerTypes = Arrays.asList(CharacterLayer.CharacterLayerType.values());
        final int tabCount = layerTypes.size();
        for (int i = 0; i < tabCount; i++) {
            // Tabs are added unselected; the first selection happens in setupViews after the grid
            // views exist.
            tabLayout.addTab(tabLayout.newTab().setText(layerTypes.get(i).name()).setTag(i), false);
        }
        tabLayout.addOnTabSelectedListener(new TabSelectListener());
    }

    public final void setupGrid() {
        gridView = (GridView)rootView.findViewById(R.id.grid);
        placeholderView = (ImageView) rootView.findViewById(R.id.placeholder);
        gridView.setOnItemClickListener(new GridItemClickListener());
        if (selectedCharacter != null) {

            int index = characters.indexOf(selectedCharacter);
            log("smoothScrollToPosition index  : "+ index+" , " + selectedCharacter);
            if (index != -1) {
                gridView.smoothScrollToPosition(index);
            }
        }

        // The grid is shown only if the language's configuration JSON exists in storage. When
        // layerType is null, the first layer type is checked, matching the tab that setupViews
        // will select.
        String folder = AppConfig.getStoragePath();
        CharacterLayer.CharacterLayerType type = layerType != null ? layerType : layerTypes.get(0);
        String tempFilePath = type.getLangName() + BackgroundUtils.configurationJsonPath;
        File file = new File(folder, tempFilePath);
        if (!file.exists()){
            gridView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);

        }else{
            gridView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            adapter = new CharacterAdapter(getActivity(), characters, selectedCharacter);
            gridView.setAdapter(adapter);
        }
        // Tapping the placeholder starts the download flow. The permission request uses code 0 and
        // WRITE_EXTERNAL_STORAGE, and only onGranted acts; onResult does nothing.
        placeholderView.setOnClickListener(v -> PermissionDialogs.requestWithRationale(0, getActivity(),new PermissionDialogs.PermissionResultListener() {
            @Override
            public void onResult(boolean result) {

            }

            @Override
            public void onGranted() {
                // Without a network, only a toast is shown and the placeholder stays visible.
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    String fileName = layerType.getLangName() + ".zip";
                    // The URL is the stored base URL, followed by the sticker font folder and then
                    // the file name; for a language named L, the file is L.zip, which is saved
                    // under the same name in the storage path.
                    String downFileUrl = PrefsHelper.getString(getActivity(), BackgroundUtils.baseUrlKey) + BackgroundUtils.stickerFontFolder + fileName;
                    showProgress("Please Wait","Downloading...");
                    AndroidNetworking.download(downFileUrl,AppConfig.getStoragePath(), fileName)
                            .setTag("downloadTest")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .setDownloadProgressListener(new DownloadProgressListener() {
                                @Override
                                public void onProgress(long bytesDownloaded, long totalBytes) {

                                }
                            })
                            .startDownload(new DownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // Rebuilds the path the download was saved to (storage path
                                    // plus file name) and starts the background extraction; the
                                    // progress dialog stays open until that task finishes.
                                    FontDownloadTask fontDownloadTask = new FontDownloadTask(AppConfig.getStoragePath()+"/"+fileName);
                                    fontDownloadTask.execute();
                                }

                                @Override
                                public void onError(ANError error) {
                                    // On a failed download, the progress dialog is closed and the
                                    // placeholder is shown, with no message to the user.
                                    dismissProgress();
                                    gridView.setVisibility(View.GONE);
                                    placeholderView.setVisibility(View.VISIBLE);
                                }
                            });

                }else{
                    Toast.makeText(getActivity(), "No Internet..!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}));



    }

    /**
     * Returns the static counter, which is null until some instance completes onCreateView;
     * FontDownloadTask's catch absorbs the resulting exception.
     */
    public static AdCounter getAdCounter() {
        return adCounter;
    }
}
