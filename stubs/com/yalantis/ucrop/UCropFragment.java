// Stand-in for the unserved library uCrop (com.yalantis.ucrop), in the app's variant (a dialog
// with its callback given at creation): shows the source image in the served edmodo cropper with
// a button per aspect ratio (a rotate button when a rotate gesture is allowed), and on Crop writes
// the cropped image to the destination Uri in the chosen format. The callback gets RESULT_OK (or
// UCrop.RESULT_ERROR) with the output Uri, or onCroppingCancelled.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.edmodo.cropper.CropImageView;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropFragment extends DialogFragment {
    private static final int MAX_SIZE = 2048;
    private UCropFragmentCallback callback;
    private CropImageView cropView;

    public static UCropFragment newInstance(Bundle uCrop, UCropFragmentCallback callback) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(uCrop);
        fragment.callback = callback;
        return fragment;
    }

    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }

        @Override
        public String toString() {
            return "UCropResult{" + mResultCode + ", " + mResultData + "}";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropImageView(getActivity());
        column.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        try (InputStream in = getActivity().getContentResolver().openInputStream((Uri) args.getParcelable(UCrop.EXTRA_INPUT_URI))) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            byte[] data = readAll(in);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            cropView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options));
        } catch (Exception e) {
            finish(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        LinearLayout ratios = new LinearLayout(getActivity());
        String[] titles = args.getStringArray(UCrop.EXTRA_ASPECT_RATIO_TITLES);
        final float[] values = args.getFloatArray(UCrop.EXTRA_ASPECT_RATIO_VALUES);
        for (int i = 0; titles != null && i < titles.length; i++) {
            final int index = i;
            addButton(ratios, titles[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRatio(values, index);
                }
            });
        }
        if (titles != null) selectRatio(values, args.getInt(UCrop.EXTRA_ASPECT_RATIO_SELECTED));
        int[] gestures = args.getIntArray(UCrop.EXTRA_ALLOWED_GESTURES);
        boolean rotate = gestures == null;
        // Only the ROTATE bit is read here, to decide whether to show a Rotate button, whereas
        // uCrop applies these flags to the scale and rotate gestures on each tab.
        for (int i = 0; gestures != null && i < gestures.length; i++) rotate |= (gestures[i] & UCrop.ROTATE) != 0;
        if (rotate) {
            addButton(ratios, "Rotate", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropView.rotateImage(90);
                }
            });
        }
        column.addView(ratios);
        LinearLayout actions = new LinearLayout(getActivity());
        addButton(actions, getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onCroppingCancelled();
            }
        });
        addButton(actions, "Crop", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop(args);
            }
        });
        column.addView(actions);
        return column;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) callback.onCroppingCancelled();
    }

    private void selectRatio(float[] values, int index) {
        if (values == null || index < 0 || 2 * index + 1 >= values.length) return;
        cropView.setFixedAspectRatio(true);
        // The ratio keeps two decimals here because the cropper takes ints (3.333:1 becomes
        // 333:100), whereas uCrop uses the float ratio.
        cropView.setAspectRatio(Math.round(values[2 * index] * 100), Math.round(values[2 * index + 1] * 100));
    }

    private void crop(Bundle args) {
        if (callback != null) callback.loadingProgress(true);
        Uri output = args.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        String format = args.getString(UCrop.EXTRA_COMPRESSION_FORMAT, Bitmap.CompressFormat.JPEG.name());
        try (OutputStream out = getActivity().getContentResolver().openOutputStream(output)) {
            // Quality is always 90 here, uCrop's default, since no option changes it.
            cropView.getCroppedImage().compress(Bitmap.CompressFormat.valueOf(format), 90, out);
            if (callback != null) callback.loadingProgress(false);
            // Only the output Uri is returned, whereas uCrop's result also carries the crop's
            // aspect ratio, size and offsets.
            finish(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            if (callback != null) callback.loadingProgress(false);
            finish(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
    }

    private void finish(int resultCode, Intent data) {
        if (callback != null) callback.onCropFinish(new UCropResult(resultCode, data));
    }

    private void addButton(LinearLayout row, String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
