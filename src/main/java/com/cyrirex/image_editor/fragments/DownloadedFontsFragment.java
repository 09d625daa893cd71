/*
 * Shows, in a grid, the fonts already downloaded for one language, and lets the user download them
 * when they are missing. If the language's configuration file is absent from storage, an
 * empty-state image is shown instead. Tapping it asks for write-storage permission, downloads a
 * zip named after the language, and hands it to ZipExtractTask. That task unpacks the zip into
 * storage, reloads the shared font manager and rebuilds the grid. Each finished extraction
 * advances a shared ad counter, and on every interval-th count interstitials are loaded and shown
 * as chosen by a stored preference. Tapping a font cell passes the font to the listener.
 */
package com.cyrirex.image_editor.fragments;

import app.background.PrefsHelper;
import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import app.transliteration.CustomFont;
import app.transliteration.CustomFontsManager;
import archive.ZipUtils;
import base.BaseFragment;
import config.AppConfig;
import ads.AdCounter;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import common.Logger;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.meldevan.PermissionDialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.cyrirex.image_editor.utils.AMCustomFontLanguage;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadedFontsFragment extends BaseFragment {

    /**
     * Replaced with a new adapter each time the grid is filled; the item click listener reads
     * whichever adapter is current.
     */
    public FontItemAdapter adapter;
    public GridView gridView;
    public FontSelectionListener listener;
    public ImageView emptyView;
    public AMCustomFontLanguage language;
    /**
     * Sample text for fonts that support Unicode; fallbackText is shown for the rest, through the
     * adapter's highlightText and plainText.
     */
    public String languageText;
    public String fallbackText;
    public ProgressDialog progressDialog;
    /**
     * These static fields are shared by every instance and are reassigned each time onCreateView
     * runs.
     */
    public static SharedPreferences.Editor prefsEditor;
    public static SharedPreferences prefs;
    public static AdManager adManager;
    public static AdCounter adCounter;

    /**
     * Parameters are stored straight into fields before the fragment is attached; languageText and
     * fallbackText later become the adapter's highlight and plain sample texts.
     */
    public static DownloadedFontsFragment newInstance(AMCustomFontLanguage lang, String langText, String fbText, FontSelectionListener selectionListener) {
        DownloadedFontsFragment dFontFragment = new DownloadedFontsFragment();
        dFontFragment.listener = selectionListener;
        dFontFragment.language = lang;
        dFontFragment.languageText = langText;
        dFontFragment.fallbackText = fbText;
        return dFontFragment;
    }

    /**
     * The network is picked by the "DownloadStiDataFull" string; the default "none" or any other
     * value shows nothing.
     */
    private void showAds() {
        if (prefs.getString("DownloadStiDataFull","none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if(prefs.getString("DownloadStiDataFull","none").equals("adx")) {
            adManager.showAdxInterstitial();
        }  else if(prefs.getString("DownloadStiDataFull","none").equals("ad-adx")) {
            // Alternate between the two networks on each call
            if (prefs.getBoolean("DownloadStiDataFullAds",true)) {
                prefsEditor.putBoolean("DownloadStiDataFullAds",false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("DownloadStiDataFullAds", true);
                adManager.showAdxInterstitial();
            }
            // The flag is persisted, so the alternation carries on across fragment instances.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Static entry points through which the inner task reaches the private ad methods.
     */
    public static void triggerLoadAds(DownloadedFontsFragment downloadedFontsFragment) {
        downloadedFontsFragment.loadAds();
    }

    public static void triggerShowAds(DownloadedFontsFragment downloadedFontsFragment) {
        downloadedFontsFragment.showAds();
    }

    public static AdCounter getAdCounter() {
        return adCounter;
    }

    /**
     * Uses the same choice as showAds; for "ad-adx" both are loaded because showAds may pick
     * either one.
     */
    private void loadAds() {
        if (prefs.getString("DownloadStiDataFull","none").equals("admob")) {
            adManager.loadAdmobInterstitial(getActivity(),getActivity());
        } else if(prefs.getString("DownloadStiDataFull","none").equals("adx")) {
            adManager.loadAdxInterstitial(getActivity(),getActivity());
        }  else if(prefs.getString("DownloadStiDataFull","none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(getActivity(),getActivity());
            adManager.loadAdxInterstitial(getActivity(),getActivity());
        }
    }

    /**
     * Only onInbuiltFontSelected is called from this fragment.
     */
    public interface FontSelectionListener {
        void onInbuiltFontSelected(CustomFont font);

        void onInbuiltFontCancelled();
    }

    public static class FontItemAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;
        public ArrayList<CustomFont> items;
        public String highlightText;
        public String plainText;
        /**
         * Views are keyed by font id, so each font's cell is inflated once and then reused as is,
         * and convertView is ignored; fonts with the same id would share one view.
         */
        public HashMap<String, View> viewCache = new HashMap<String, View>();
        public AMCustomFontLanguage language;

        public FontItemAdapter(Context context, String highlightText, String plainText, AMCustomFontLanguage amCustomFontLanguage) {
            this.context = context;
            this.highlightText = highlightText;
            this.plainText = plainText;
            this.language = amCustomFontLanguage;
            inflater = LayoutInflater.from(context);
            // The list is read once at construction, which is why a new adapter is built after
            // fonts are downloaded.
            items = CustomFontsManager.getInstance(context, amCustomFontLanguage).getDownloadedFonts();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomFont item = items.get(position);
            if (viewCache.containsKey(item.getFontId())) {
                return viewCache.get(item.getFontId());
            }

            View view = inflater.inflate(R.layout.item_font_fp, parent, false);

            TextView tvSample = (TextView) view.findViewById(R.id.tv_sample);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(item.getFontFamily());

            // The Unicode header is toggled only for HINDI; for other languages it keeps the
            // layout's default visibility.
            if (language == AMCustomFontLanguage.HINDI) {
                if (item.isUnicodeSupported()) {
                    view.findViewById(R.id.unicode_header).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.unicode_header).setVisibility(View.GONE);
                }
            }

            if (item.isUnicodeSupported()) {
                Logger.log("Setting u value for " + item.getFontFamily() + " - (" + highlightText + ")");
                // Upper-case-only fonts get the sample upper-cased with the Logger locale, for
                // example "abc" becomes "ABC".
                tvSample.setText(item.isUpperCaseOnly() ? highlightText.toUpperCase(Logger.getLocale()) : highlightText);
            } else {
                Logger.log("Setting a value for " + item.getFontFamily() + " - (" + plainText + ")");
                tvSample.setText(plainText);
            }
            tvSample.setTypeface(item.loadTypeface(context));
            viewCache.put(item.getFontId(), view);
            return view;
        }
    }

    public class ZipExtractTask extends AsyncTask<Void, String, Void> {
        public String zipPath;
        /**
         * Set on the background thread and read in onPostExecute, which runs on the UI thread
         * after doInBackground returns.
         */
        private boolean failed;

        public ZipExtractTask(String zipPath) {
            this.zipPath = zipPath;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                File zipFile = new File(this.zipPath);
                // If the zip is missing, nothing is extracted and failed stays false, so the grid
                // is rebuilt from whatever is already loaded.
                if (zipFile.exists()) {
                    ZipUtils.extract(zipFile.getPath(), AppConfig.getStoragePath(), "");
                    zipFile.delete();
                    // Reloading the shared manager's downloaded list lets the adapter built in
                    // onPostExecute see the new fonts.
                    CustomFontsManager.getInstance(DownloadedFontsFragment.this.getActivity(), DownloadedFontsFragment.this.language).loadDownloadedFonts();
                }
                return null;
            } catch (Exception e) {
                failed = true;
                return null;
            }
        }

        @Override
        public void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);
            // If the fragment is no longer attached to an activity, the views are left untouched.
            if (getActivity() == null) {
                return;
            }
            DownloadedFontsFragment.this.dismissProgress();
            if (failed) {
                gridView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter = new FontItemAdapter(getActivity(), languageText, fallbackText, language);
            gridView.setAdapter(adapter);
            // Ads are shown once every "interval" completed downloads
            if(getAdCounter().getCount()%getAdCounter().getInterval()==0){
                DownloadedFontsFragment.triggerLoadAds(DownloadedFontsFragment.this);
                DownloadedFontsFragment.triggerShowAds(DownloadedFontsFragment.this);
            }
            adCounter.increment();
        }
    }

    /**
     * Any open dialog is dismissed first so that only one is ever referenced. Because it cannot be
     * cancelled, the user waits until the download fails or the extraction ends.
     */
    public void showProgress(String title, String msg) {
        dismissProgress();
        progressDialog = new ProgressDialog(getActivity(), 5);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(R.layout.fragment_grid_dfonts, container, false);
        return this.rootView;
    }

    @Override
    public void initViews() {
        setupViews();
    }

    @Override
    public void setupViews() {
        setupGrid();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when not showing, so later calls do nothing.
        progressDialog = null;
    }

    public final void setupGrid() {
        emptyView = (ImageView) rootView.findViewById(R.id.empty_view);
        gridView = (GridView) rootView.findViewById(R.id.option_list);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onInbuiltFontSelected((CustomFont) adapter.getItem(position));
            }
        });

        String languageConfigPath = AppConfig.getStoragePath();
        // The existence of this per-language configuration file is used as the sign that the fonts
        // are already downloaded.
        File languageConfigFile = new File(languageConfigPath, language.getLangName() + BackgroundUtils.configurationJsonPath);
        if (languageConfigFile.exists()) {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter = new FontItemAdapter(getActivity(), languageText, fallbackText, language);
            gridView.setAdapter(adapter);
        } else {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // The empty-state image doubles as the download button, so after a failure the user can
        // tap it again to retry.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionDialogs.requestWithRationale(0, getActivity(), new PermissionDialogs.PermissionResultListener() {
                    @Override
                    public void onGranted() {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            String contentLanguage = language.getLangName() + ".zip";
                            // The URL is the base URL stored in prefs, then the font folder, then
                            // the zip name; the file is saved under the same name in storage.
                            String url = PrefsHelper.getString(getActivity(), BackgroundUtils.baseUrlKey) + BackgroundUtils.languageFontFolder + contentLanguage;

                            showProgress("Please Wait", "Downloading...");
                            // The progress callback does nothing; the dialog stays indeterminate.
                            AndroidNetworking.download(url, AppConfig.getStoragePath(), contentLanguage).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
                                @Override
                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                }
                            }).startDownload(new DownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // The dialog stays open here and is dismissed by the task's
                                    // onPostExecute.
                                    new ZipExtractTask(AppConfig.getStoragePath() + "/" + contentLanguage).execute(new Void[0]);
                                }

                                @Override
                                public void onError(ANError aNError) {
                                    // The grid is hidden and the empty image shown so that another
                                    // tap retries the download.
                                    dismissProgress();
                                    gridView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            });
                            return;
                        }
                        // Reached only when there is no network, because the download branch
                        // returns.
                        Toast.makeText(getActivity(), "No Internet..!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(boolean granted) {
                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come first because setupGrid reads rootView; prefs and the ad objects are
        // created afterwards, before any download callback can use them.
        inflateLayout(inflater, container);
        initViews();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getActivity());
        adCounter = new AdCounter(getActivity());
        return this.rootView;
    }
}
