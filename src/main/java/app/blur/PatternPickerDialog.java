/*
 * Full-screen dialog for picking a background pattern: a spinner lists the categories from
 * PatternsManager, and a grid shows the items of the selected category. Tapping a downloaded item
 * passes it to PatternSelectListener and closes the dialog. If the patterns directory exists but
 * is empty, a download button asks for storage permission, downloads a zip into that directory
 * with AndroidNetworking, and then CopyPatternTask extracts it in the background and switches
 * between grid and button. onCreateView drives the setup: createContentView and then setupView,
 * which needs initManager before initCategorySpinner because the spinner reads its categories from
 * patternManager.
 */
package app.blur;

import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.DownloadListener;
import base.BaseDialogFragment;

import config.AppConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.dinuscxj.progressbar.CircleProgressBar;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import app.background.PrefsHelper;
import app.fileicons.FileIconLoader;
import app.sticker.content.PatternsManager;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMPatternCategory;
import krk.anime.animekeyboard.stickermodel.AMPatternItem;

import com.meldevan.PermissionDialogs;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import common.Logger;

public class PatternPickerDialog extends BaseDialogFragment {

    public GridView gridView;
    public ImageView downloadButton;
    public ArrayList<AMPatternItem> items;

    public PatternItemAdapter itemAdapter;
    public PatternSelectListener selectListener;
    public PatternsManager patternManager;
    public Spinner categorySpinner;
    public ArrayAdapter<AMPatternCategory> categoryAdapter;
    public ArrayList<AMPatternCategory> categories;
    public AMPatternCategory selectedCategory;
    public CircleProgressBar progressBar;

    public PatternPickerDialog() {

    }

    /**
     * Item that is highlighted in the grid; newInstance also preselects its category.
     */
    public AMPatternItem initialItem;

    /**
     * Set to true when a download starts, and back to false on a download error or once extraction
     * has finished.
     */
    public boolean isDownloading = false;

    public void initViews() {

        progressBar = (CircleProgressBar) bodyView.findViewById(R.id.progress_bar);
        downloadButton = (ImageView) bodyView.findViewById(R.id.download_btn2);
        gridView = (GridView) bodyView.findViewById(R.id.grid_view_pattern);
        // The adapter holds this same list, and selectCategory changes it in place, so it must not
        // be replaced by another list after this point.
        items = new ArrayList<>();
        itemAdapter = new PatternItemAdapter(getActivity(), initialItem, items);
        gridView.setAdapter(itemAdapter);
        gridView.setOnItemClickListener(new PatternItemClickListener());
    }///initViews

    public static PatternPickerDialog newInstance(AMPatternItem initialItem, PatternSelectListener selectListener) {

        PatternPickerDialog dialog = new PatternPickerDialog();
        dialog.selectListener = selectListener;
        dialog.initialItem = initialItem;
        if (dialog.initialItem != null) {
            // Stored so that setupView can move the spinner to this category.
            dialog.selectedCategory = dialog.initialItem.getPatternCategory();

        }
        return dialog;
    }///newInstance


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        bodyView = inflater.inflate(R.layout.dialog_pattern_picker, container, false);
        return bodyView;
    }

    @Override
    public void setupView() {

        initManager();

        initCategorySpinner();
        initViews();


        File patternsDir = new File(AppConfig.getPatternsDirPath());


        // an existing but empty patterns folder means the patterns still have to be downloaded
        if (patternsDir.exists() && patternsDir.listFiles().length == 0) {
            gridView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);

        } else {
            // This branch also runs when the directory does not exist at all, so the grid is
            // shown, empty if no items are loaded, and no download button appears.
            gridView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }


        // indexOf matches with equals and gives -1 for a null or unknown category, so the spinner
        // falls back to the first category; with no categories nothing is selected. This runs
        // after initViews, so items and itemAdapter already exist when the selection reaches
        // selectCategory.
        int catIndex = categories.indexOf(selectedCategory);
        log("patternCategories index : " + catIndex);
        if(catIndex != -1){
            categorySpinner.setSelection(catIndex);
        } else{
            if(categories.size() > 0){
                categorySpinner.setSelection(0);
            }
        }

        downloadButton.setOnClickListener(v -> {
            // Asks for WRITE_EXTERNAL_STORAGE with request code 0; all the work happens in
            // onGranted, and onResult does nothing.
            PermissionDialogs.requestWithRationale(0, getActivity(), new PermissionDialogs.PermissionResultListener() {
                @Override
                public void onGranted() {


                    if (NetworkUtils.isNetworkAvailable(getActivity())){


                        final String fileZip = BackgroundUtils.patternsZipFile;

                              // The URL is the stored base URL followed by the zip name, and the
                              // file is saved under that same name in the patterns directory.
                              String url = PrefsHelper.getString(getActivity(), BackgroundUtils.baseUrlKey) + fileZip;




                        isDownloading = true;
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                            AndroidNetworking.download(url, AppConfig.getPatternsDirPath(), fileZip).setTag("downloadTest").setPriority(Priority.MEDIUM).build()

                                    .setDownloadProgressListener(new DownloadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesDownloaded, long totalBytes) {

                                            // A total of zero or less is skipped, which avoids a
                                            // division by zero; for example, 512 of 2048 bytes
                                            // sets the progress to 25.
                                            if (totalBytes > 0) {
                                                progressBar.setProgress((int) ((bytesDownloaded * 100) / totalBytes));
                                            }

                                        }
                                    })
                                    .startDownload(new DownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {

                                            progressBar.setVisibility(View.GONE);
                                            // Rebuilds the path that the download was saved to:
                                            // the patterns directory plus the zip name.
                                            String savedFilePath = AppConfig.getPatternsDirPath() + "/" + fileZip;


                                            new CopyPatternTask(savedFilePath).execute();


                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            // Brings the download button back so the user can try
                                            // again.
                                            progressBar.setVisibility(View.GONE);
                                            downloadButton.setVisibility(View.VISIBLE);
                                            isDownloading = false;

                                        }
                                    });


                        }else {
                            Toast.makeText(getActivity(), "No Internet..!", Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onResult(boolean allGranted) {

                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}

            );
        });

    }///setupView

    @Override
    public void initManager() {
        patternManager = PatternsManager.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requested here, before the fragment sets the view from onCreateView as the window
        // content, because window features cannot be requested after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   createContentView(inflater, container);
        // When closesWhenRestoredWithout reports true for the listener, the inflated view is
        // returned without any setup.
        if (closesWhenRestoredWithout(selectListener)) {
            return bodyView;
        }
        setupView();
        return bodyView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done after super.onStart, when the dialog window exists, so that the dialog fills
            // the whole screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    //               content views adapters etc


    public static interface PatternSelectListener {
        public void onPatternSelected(AMPatternItem patternItem);
    }


    /**
     * Keeps one view per item id in viewCache and ignores convertView, so each item always gets
     * back the view it was first given, together with its loaded image. getItemId returns 0 for
     * every position.
     */
    public static class PatternItemAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<AMPatternItem> items;
        public HashMap<Long, View> viewCache = new HashMap<>();
        public LayoutInflater inflater;
        public AMPatternItem selectedItem;


        public PatternItemAdapter(Context ctx, AMPatternItem selectedItem, ArrayList<AMPatternItem> items) {
            this.context = ctx;
            this.items = items;
            this.selectedItem = selectedItem;
            this.inflater = LayoutInflater.from(ctx);
        }//Constructor


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {


            final AMPatternItem patternItem = (AMPatternItem) getItem(i);
            Logger.log("getView patternItem : " + patternItem);
            View view;

            // Items with the same id would share a single cached view.
            if (viewCache.containsKey(patternItem.getId())) {

                view = viewCache.get(patternItem.getId());

            } else {

                view = inflater.inflate(R.layout.list_item_pattern_gridview, parent, false);

                final View itemView = view;
                patternItem.getOriginalImageAsync(context, new FileIconLoader.IconLoadListener() {
                    @Override
                    public void onFileIconLoadingComplete(Bitmap icon) {
                        if (viewCache.containsKey(patternItem.getId())) {

                            ((ImageView) itemView.findViewById(R.id.imgPattern)).setImageBitmap(icon);


                        } else {

                            Logger.log("onFileIconLoadingComplete  patternItem view not in cache : " + patternItem);
                        }
                    }

                    @Override
                    public void onFileIconLoadingError() {

                    }
                });

                // Caching the view here lets the asynchronous image load find its view in
                // viewCache and set the bitmap on it.
                viewCache.put(patternItem.getId(), view);


            }


            // Each item id has its own cached view, so a highlight set here never spreads to
            // another item through recycling.
            if (selectedItem != null && patternItem.getId() == selectedItem.getId()) {
                view.setBackgroundColor(context.getResources().getColor(R.color
                        .light_lime));
            }

            return view;
        }
    }//PatternItemAdapter


    public void initCategorySpinner() {
        categorySpinner = (Spinner) bodyView.findViewById(R.id.spinner_pattern_category);
        categories = patternManager.getPatterns();

        // The layout resource 0 is never used, because both overrides below inflate their own
        // layouts.
        categoryAdapter = new ArrayAdapter<AMPatternCategory>(getActivity(), 0, categories) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                AMPatternCategory patternCategory = categories.get(position);
                View dropDowView = getActivity().getLayoutInflater().inflate(R.layout.list_item_category_spinner, parent, false);
                TextView tv = (TextView) dropDowView.findViewById(R.id.text_category);
                // Example: a category with 12 items shows its display name followed by " ( 12 )".
                tv.setText(patternCategory.getDisplayName() + " ( " + patternCategory.getNumberOfItems() + " )");
                if (selectedCategory != null && selectedCategory.equals(patternCategory)) {
                    dropDowView.setBackgroundColor(getActivity().getResources().getColor(R.color.light_lime));
                }
                return dropDowView;
            }//getDropDownView

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AMPatternCategory patternCategory = categories.get(position);
                View spinnerView = getActivity().getLayoutInflater().inflate(R.layout.list_item_category_spinner2, parent, false);
                TextView tv = (TextView) spinnerView.findViewById(R.id.text_category);
                tv.setText(patternCategory.getDisplayName());
                return spinnerView;
            }//getView

        };


        // Each spinner selection, including the one made in setupView, goes through
        // selectCategory.
        categorySpinner.setOnItemSelectedListener(new CategorySelectListener());
        categorySpinner.setAdapter(categoryAdapter);


    }//initCategorySpinner
    public void selectCategory(AMPatternCategory category) {

        this.selectedCategory = category;
        // The list is refilled in place because itemAdapter holds this same list reference.
        items.clear();
        items.addAll(category.getPatternItems());
        itemAdapter.notifyDataSetChanged();

    }//selectCategory

    //                                       listeners etc
    public class CategorySelectListener implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            AMPatternCategory cat = categories.get(position);
            selectCategory(cat);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }// CategorySelectListener


    public class PatternItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


           final AMPatternItem patternItem = (AMPatternItem) itemAdapter.getItem(position);
            // Items that are not downloaded are ignored, and the dialog stays open.
            if (patternItem != null && patternItem.isDownloaded()) {
                selectListener.onPatternSelected(patternItem);
                dismiss();
            }




        }
    }


    /**
     * Extracts the downloaded zip off the main thread; doInBackground sets failed, and
     * onPostExecute reads it to decide which views to show.
     */
    public class CopyPatternTask extends AsyncTask<Void, String, Void> {
        public String filePath;
        public boolean failed = false;


        public CopyPatternTask(String filePath) {
            this.filePath = filePath;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {

                File zipFile = new File(filePath);
                // If the zip is missing, failed stays false and the grid is shown as on success.
                if (zipFile.exists()) {

                    // A false result from the extraction, or an exception, marks the task as
                    // failed.
                    failed = !FbbFileSystem.extractBackgroundPatternsZip(getActivity(), zipFile);
                }


            } catch (Exception e) {
                Logger.log("extractBackgroundPatternsZip failed : " + e);
                failed = true;
            }
            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread whether or not extraction succeeded. On failure the
            // download button comes back so the user can retry; otherwise the grid is shown.
            isDownloading = false;
            progressBar.setVisibility(View.GONE);
            if (failed) {
                gridView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                Toast.makeText(progressBar.getContext(), "Extraction failed..!", Toast.LENGTH_SHORT).show();
                return;
            }
            gridView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);


        }
    }//CopyPatternTask
}
