/*
 * Shows a full-screen dialog where the user picks an image effect from a one-row grid of previews
 * and sees the result on a larger preview. The grid's first entry, "ORIGINAL", is the unfiltered
 * image, and every other entry is the compact thumbnail run through one AMEffectOfImageType.
 * Tapping an entry stores it in selectedEffect and re-renders the preview from the source bitmap.
 * The done button passes the stored effect to the listener, while the close button, cancel button
 * and back press all report a cancellation; each path then dismisses the dialog. The caller must
 * supply the listener and bitmap through newInstance before the view is created.
 */
package app.blur;

import app.fileicons.FileIconLoader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseDialogFragment;
import common.Logger;

import com.cyrirex.boilerplate.utils.IntSize;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMEffectOfImageType;

public class ImageEffectDialog extends BaseDialogFragment {

    public EffectListener listener;
    public AMEffectOfImageType selectedEffect;
    public List<AMEffectOfImageType> effects;
    public Bitmap thumbnailBitmap;
    public Bitmap sourceBitmap;
    public GridView gridView;
    public EffectAdapter mAdapter;
    public ImageView previewView;

    public LinearLayout container;



    /**
     * Sets the listener and bitmap directly on the new instance. Both must be non-null before the
     * view is built, because prepareViews reads the bitmap's size and the button handlers call the
     * listener without a null check.
     */
    public static ImageEffectDialog newInstance(Bitmap sourceBitmap, EffectListener effectListener)
    {
        ImageEffectDialog dialog=new ImageEffectDialog();
        dialog.listener=effectListener;
        dialog.sourceBitmap=sourceBitmap;

        loadNativeLibrary();
        return dialog;
    }


    //<editor-fold desc="App Initialization">
    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        rootView = inflater.inflate(R.layout.am_set_image_effect_layout, parent, false);
        return rootView;
    }

    @Override
    public void initialize() {
        // prepareViews must run before setupGrid, because it produces thumbnailBitmap, which the
        // adapter draws. setSelectedEffect(null) runs last so the preview view already exists and
        // starts out showing the unfiltered source.
        prepareViews();
        bindListeners();
        setupGrid();
        setSelectedEffect(null);
    }

    @Override
    public void bindListeners() {
        rootView.findViewById(R.id.lin_right_button).setOnClickListener(new CancelClickListener());
        rootView.findViewById(R.id.img_close).setOnClickListener(new CloseClickListener());
        rootView.findViewById(R.id.lin_done_button).setOnClickListener(new ConfirmClickListener());
    }

    @Override
    public void prepareViews() {
        container = (LinearLayout) rootView.findViewById(R.id.parentBox);
        previewView =(ImageView) rootView.findViewById(R.id.src_image);

        // If either dimension reaches the medium preset, the source is replaced by a downscaled
        // copy. That copy is then used for the preview and for every filter run in
        // setSelectedEffect.
        if (sourceBitmap.getWidth() >= FileIconLoader.SizePresets.mediumSize.getWidth() ||
                sourceBitmap.getHeight() >= FileIconLoader.SizePresets.mediumSize.getHeight()) {
            log("Image is more than High, resizing to GOOD " + IntSize.fromBitmap(sourceBitmap));
            sourceBitmap = FileIconLoader.resizeBitmapToPreferredSize(sourceBitmap,
                    FileIconLoader.SizePresets.mediumSize);
        }
        // The thumbnail is always cut down to the compact preset from the source, which may
        // already have been reduced.
        thumbnailBitmap = FileIconLoader.resizeBitmapToPreferredSize(sourceBitmap,
                FileIconLoader.SizePresets.compactSize);

    }
    //</editor-fold>

    //<editor-fold desc="Callbacks">
    private void cancelAndDismiss() {
        listener.onEffectOfImageCancelled();
        this.dismiss();
    }

    public class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancel( ImageEffectDialog.this);
        }
    }

    public class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancel( ImageEffectDialog.this);
        }
    }

    public class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reports selectedEffect as it stands, which is null when ORIGINAL was tapped or
            // nothing was chosen.
            listener.onEffectOfImageSelected(selectedEffect);
            dismiss();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Interfaces">
    public static interface EffectListener {
        void onEffectOfImageSelected(AMEffectOfImageType filter);

        void onEffectOfImageCancelled();
    }
    //</editor-fold>

    public class EffectItemClickListener implements GridView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (listener != null) {
                // Position 0 returns the adapter's null entry, which is passed on as "no effect".
                // Clicks are ignored entirely while the listener is null.
                AMEffectOfImageType effectOfImageType = (AMEffectOfImageType) parent.getItemAtPosition(position);
                if (effectOfImageType == null) {//for normal effect
                    effectOfImageType = null;
                }
                log("effectOfImageType : selected : " + effectOfImageType);
                selectEffect(ImageEffectDialog.this, effectOfImageType);
            }
        }
    }

    //<editor-fold desc="Effects & Adapter">
    public static class EffectAdapter extends BaseAdapter {
        /**
         * Index 0 always holds null for ORIGINAL, so grid position n maps to filters index n-1,
         * and getCount is the number of filters plus one.
         */
        public ArrayList<AMEffectOfImageType> effectTypes = new ArrayList<>();
        public Context context;
        public LayoutInflater inflater;
        public Bitmap sourceBitmap;
        /**
         * Finished item views are kept by the effect's toString, so each filter runs once per
         * adapter rather than on every getView call. convertView is not reused.
         */
        public HashMap<String, View> viewCache = new HashMap<String, View>();

        public EffectAdapter(Context context, Bitmap sourceBitmap, List<AMEffectOfImageType> filters) {
            this.context = context;
            this.sourceBitmap = sourceBitmap;
            inflater = LayoutInflater.from(context);
            //add this dummy effectTypes for null original selection ( without any effect )
            effectTypes.add(null);
            effectTypes.addAll(filters);
        }

        public int getCount() {
            return effectTypes.size();
        }

        public Object getItem(int idx) {
            return effectTypes.get(idx);
        }

        public long getItemId(int idx) {
            return 0;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            final AMEffectOfImageType effectOfImageType = (AMEffectOfImageType) getItem(pos);
            // The null ORIGINAL entry never goes through the cache, so its view is inflated again
            // on each call.
            if (effectOfImageType != null && viewCache.containsKey(effectOfImageType.toString())) {
                return viewCache.get(effectOfImageType.toString());
            }

            View view = inflater.inflate(R.layout.am_set_imageeffect_single_item_layout, null);

            TextView nameText = (TextView) view.findViewById(R.id.name_view);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.image_view);


            if (effectOfImageType == null) {
                thumbnail.setImageBitmap(sourceBitmap);
                nameText.setText("ORIGINAL");
                return view;
            }

            nameText.setText(effectOfImageType.getFriendlyName());
            // The filter gets a mutable ARGB_8888 copy, so the shared thumbnail stays unaltered
            // for the ORIGINAL entry and for every other effect.
            Bitmap newBitmap = effectOfImageType.processFilter(context, sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            thumbnail.setImageBitmap(newBitmap);
            viewCache.put(effectOfImageType.toString(), view);
            return view;
        }
    }
//</editor-fold>

    @Override
    @SuppressLint("ResourceType")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses go through cancel, so the listener hears a cancellation exactly as it does
        // for the close and cancel buttons.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                ImageEffectDialog.cancel(ImageEffectDialog.this);
            }
        };
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        createView(inflater, parent);
        // When closesWhenRestoredWithout(listener) returns true, the inflated root is returned
        // without initialize. In that case no buttons, grid or preview are set up.
        if (closesWhenRestoredWithout(listener)) {
            return rootView;
        }
        initialize();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {


            // Both dimensions use MATCH_PARENT, so the window fills the screen; combined with the
            // transparent background set in onCreateDialog, only the layout's own views are drawn.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setLayout(width, height);
        }
    }


    public final void setupGrid() {

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        effects = Arrays.asList(AMEffectOfImageType.values());

        mAdapter = new EffectAdapter(getActivity(), thumbnailBitmap, effects);
        // One column per entry keeps every item in a single row. For example, 10 effects plus
        // ORIGINAL gives 11 columns.
        gridView.setNumColumns(mAdapter.getCount());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new EffectItemClickListener());


        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // getCount reflects the adapter set above, so the grid is 80dp per entry wide; 11 entries
        // give 880dp, matching the 80dp column width below.
        param.width = Logger.dpToPx(getActivity(), 80.0F) * (gridView.getCount());
        gridView.setLayoutParams(param);
        gridView.setColumnWidth(Logger.dpToPx(getActivity(), 80.0F));
    }

    public static boolean libraryLoaded = false;

    /**
     * Whether the image filters can be used. The filters (FilterPack) compute in Java and need no native
     * library, so the first call sets the flag and every call returns true.
     */
    public static boolean loadNativeLibrary() {
        try {
            if (libraryLoaded) return true;
            libraryLoaded = true;
            return true;
        } catch (Error | Exception e) {
            return false;
        }
    }

    /**
     * Notifies the listener of cancellation and then dismisses the dialog.
     */
    public static void cancel(ImageEffectDialog imageEffectDialog) {
        imageEffectDialog.cancelAndDismiss();
    }

    /**
     * Sets selectedEffect and re-renders the preview; null restores the unfiltered image.
     */
    public static void selectEffect(ImageEffectDialog imageEffectDialog, AMEffectOfImageType effect) {
        imageEffectDialog.setSelectedEffect(effect);

    }
    public final void setSelectedEffect(AMEffectOfImageType effect) {
        selectedEffect = effect;
        log("setSelectedEffectOfImageType : " + selectedEffect + " - " + sourceBitmap);
        if (selectedEffect == null) {
            previewView.setImageBitmap(sourceBitmap);
        } else {
            // Filters a mutable copy of the full-size (possibly downscaled) source rather than the
            // thumbnail. The preview therefore shows the effect at higher resolution than the grid
            // does, and sourceBitmap itself is left unfiltered for later selections.
            Bitmap newBitmap = selectedEffect.processFilter(getActivity(), sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            previewView.setImageBitmap(newBitmap);
        }
    }
}
