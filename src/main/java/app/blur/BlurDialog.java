/*
 * Shows a source bitmap in a preview and blurs it, on a pooled background executor, with a radius
 * taken from a seek bar each time the user releases it, while the host activity shows a progress
 * dialog. newInstance stores the source bitmap and the listener. onCreateDialog inflates the
 * views, builds an alert dialog with OK and Cancel buttons, and then runs setupView to wire the
 * preview and the seek bar. The newest finished blur is kept in blurredBitmap, and OK hands it to
 * BlurResultListener, or reports cancellation if no blur has finished.
 */
package app.blur;

import base.ProgressActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.concurrent.Executor;

import base.BaseDialogFragment;

import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;

import app.transliteration.BitmapBlur;

import krk.anime.animekeyboard.R;

public class BlurDialog extends BaseDialogFragment {


    public BlurResultListener resultListener;
    public Bitmap sourceBitmap;
    public ImageView previewView;
    public SeekBar  seekBar;
    public Bitmap blurredBitmap;
    /**
     * Counts the blur tasks started so far; each task captures its own value so that its result
     * can be dropped if a newer task has started since.
     */
    private int blurRequest;


    private void  initPreviewView() {
        previewView = (ImageView) bodyView.findViewById(R.id.imgPattern);
        previewView.setImageBitmap(sourceBitmap);
    }///initPreviewView

    public static BlurDialog newInstance(Bitmap sourceBitmap, BlurResultListener resultListener) {
        BlurDialog dialog = new BlurDialog();
        dialog.resultListener = resultListener;
        dialog.sourceBitmap = sourceBitmap;
        dialog.blurredBitmap = null;
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        bodyView = inflater.inflate(R.layout.dialog_blur_image, container, false);
        titleView =  inflater.inflate(R.layout.include_custom_title, container, false);
        return bodyView;
    }

    @Override
    public void setupView() {
        initManager();
        initPreviewView();
        initSeekBar();
    }


    @Override
    public void initManager() {


    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When closesWhenRestoredWithout reports true for the listener, the plain base dialog is
        // returned and none of the views below are built.
        if (closesWhenRestoredWithout(resultListener)) {
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton("OK", new BlurOkListener())
                .setNegativeButton("Cancel", new BlurCancelListener());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Must run before setCustomTitle and setView because it assigns titleView and bodyView;
        // setupView comes after because it looks up its views inside bodyView.
        createContentView(inflater, null);
        builder.setCustomTitle(titleView);

        builder.setView(bodyView);
        setupView();
        return builder.create();
    }




    public final void initSeekBar() {
        seekBar = (SeekBar) bodyView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());
    }


    public void blurImage(final int radius) {

        // The host activity must be a ProgressActivity, otherwise this cast throws
        // ClassCastException.
        final ProgressActivity activity = (ProgressActivity) getActivity();

        activity.showProgressDialog("Blurring Image", "Please wait...");

        // Each release of the seek bar starts a new task. Only the most recently started one sets
        // the preview and the result.
        final int request = ++blurRequest;
        new PreferredExecutorAsyncTask<String, Integer, Bitmap>() {
            @Override
            public Executor getPreferredExecutor() {
                return PreferredExecutorAsyncTask.AsyncTaskExecutors.POOL_EXECUTOR;
            }



            @Override
            public Bitmap doInBackground(String... strings) {
                return BitmapBlur.blurBitmap(sourceBitmap, radius);
            }

            @Override
            public void onPostExecute(Bitmap blurredBitmap) {

                activity.dismissProgressDialog();

                // Example: releases at 10 and then 40 set blurRequest to 1 and then 2; if the
                // radius-10 task finishes last, its request 1 differs from 2 and its bitmap is
                // dropped. Every task still dismisses the progress dialog, and a null result keeps
                // the previous blurred bitmap.
                if (blurredBitmap != null && request == blurRequest) {
                    BlurDialog.this.blurredBitmap = blurredBitmap;
                    previewView.setImageBitmap(blurredBitmap);
                }

            }

            @Override
            public void cancelAsyncTask(boolean b) {

            }
        }.executeOnPreferredExecutor(new String[]{});
    }


    //                        Listeners etc

    public class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // blur radius is kept between 1 and 250
            if (progress <= 0) {
                progress = 1;
            } else if (progress > 250) progress = 250;
            // Example: a release at 0 blurs with radius 1, and a release at 300 would blur with
            // radius 250.
            blurImage(progress);
        }
    }//BlurSeekBarListener

    public class BlurCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            dialogInterface.dismiss();
        }
    }


    public class BlurOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Bitmap blurredBitmap = BlurDialog.this.blurredBitmap;
            BlurResultListener resultListener = BlurDialog.this.resultListener;
            // With no finished blur, OK reports cancellation rather than returning the unblurred
            // source.
            if (blurredBitmap == null) {
                resultListener.onImageBlurringCancelled();
            } else {
                resultListener.onImageBlurred(blurredBitmap);
            }

        }
    }//BlurOkListener

    /**
     * Gets either the blurred bitmap or a cancellation notice when the user presses OK.
     */
    public static interface BlurResultListener {
        public void onImageBlurred(Bitmap blurredBitmap);

        public void onImageBlurringCancelled();
    }
}
