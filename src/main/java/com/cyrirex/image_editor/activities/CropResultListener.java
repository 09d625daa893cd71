/*
 * Receives the crop result for one image layer started by AMEditorActivity.cropImageLayer. An
 * error or a cancel only dismisses the activity's crop dialog. A success dismisses the dialog,
 * decodes the cropped temp file with FileIconLoader and, once it has loaded, points the layer at
 * the picked path and has it rebuild its thumbnail.
 */
package com.cyrirex.image_editor.activities;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import android.graphics.Bitmap;

import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.image_editor.editor.ImageLayer;

import app.fileicons.FileIconLoader;

import java.io.File;

public class CropResultListener implements UCropFragmentCallback {
    /**
     * The activity is used for logging and for cropFragment, which cropImageLayer assigns before
     * showing the dialog, so the field is set by the time any callback arrives.
     */
    public final AMEditorActivity activity;
    public final ImageLayer layer;
    public final String filePath;
    public final File tempFile;

    @Override
    public void loadingProgress(boolean showLoader) {
        activity.log("onCropFinish loadingProgress : " + showLoader);
    }

    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {
        // An error result is handled as failure and leaves the layer unchanged; any other status counts
        // as success. The dialog is dismissed in each case.
        if (result.mResultCode == UCrop.RESULT_ERROR) {
            activity.log("onCropFinish Error : " + result);
            activity.cropFragment.dismiss();
        } else {
            activity.log("onCropFinish Success : " + result);
            activity.cropFragment.dismiss();
            activity.log("updateImageLayer with bitmap : " + filePath);

            new FileIconLoader(
                    activity.getApplicationContext(), tempFile,
                    new ThumbnailLoadListener(),
                    true,
                    FileIconLoader.SizePresets.maxSize).executeOnPreferredExecutor(new String[0]);

        }
    }

    @Override
    public void onCroppingCancelled() {
        activity.log("onCroppingCancelled : ");
        activity.cropFragment.dismiss();
    }

    public CropResultListener(AMEditorActivity activity, ImageLayer layer, String filePath, File tempFile) {
        this.activity = activity;
        this.layer = layer;
        this.filePath = filePath;
        this.tempFile = tempFile;
    }


    /**
     * On a load error only a log line is written, so the layer keeps its previous path and
     * thumbnail.
     */
    public class ThumbnailLoadListener implements FileIconLoader.IconLoadListener {
        @Override
        public void onFileIconLoadingError() {
            activity.log("onFileIconLoadingError in updateThumbnailBasedOnCroppedImageFile : " + tempFile);
        }

        @Override
        public void onFileIconLoadingComplete(Bitmap bitmap) {
            activity.log("updateThumbnailBasedOnCroppedImageFile for update mode : new bitmap : " + IntSize.fromBitmap(bitmap));
            // The layer gets the originally picked path, not tempFile; the decoded bitmap is used
            // only in the log line.
            layer.setFilePath(filePath);
            layer.updateThumbnailBasedOnCroppedImageFile(false);
        }

    }
}
