package com.isseiaoki.simplecropview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.background.BackgroundUtils;
import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;

/**
 * Crops the picked image (extra "image_uri": a file path or content URI) to the keyboard's shape.
 * With extra "fromFile" the crop is written as PNG to that file and RESULT_OK is returned (simple
 * DIY editor). Without it the crop goes to DIYBackground/ in the app's storage, its path is kept
 * in preference "crop_path", and the full DIY editor applies it as the keyboard background.
 */
public class CropActivity extends Activity {
    public CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am_activity_crop);
        cropView = findViewById(R.id.crop_image_view);
        cropView.setFixedAspectRatio(true);
        cropView.setAspectRatio(10, 7);
        Bitmap bitmap = loadBitmap(this, getIntent().getStringExtra("image_uri"));
        if (bitmap == null) {
            Toast.makeText(this, "Error crop image", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        cropView.setImageBitmap(bitmap);
        findViewById(R.id.crop_back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.crop_done_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    /** The image scaled down to about the screen size. */
    public static Bitmap loadBitmap(Context context, String source) {
        if (source == null) return null;
        try {
            Uri uri = source.startsWith("content:") || source.startsWith("file:") ? Uri.parse(source) : Uri.fromFile(new File(source));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int max = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void saveCrop() {
        Bitmap cropped = cropView.getCroppedImage();
        String target = getIntent().getStringExtra("fromFile");
        boolean forSimpleDiy = target != null;
        if (!forSimpleDiy) target = AppConfig.getStoragePath() + "DIYBackground/crop_" + System.currentTimeMillis() + ".jpg";
        File file = new File(target);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(forSimpleDiy ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            Toast.makeText(this, "Error crop image", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (!forSimpleDiy) {
            // a still background in place of any GIF, and an edit for the save, as the other background pickers set
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("crop_path", target).putBoolean("bg_select", true)
                    .putBoolean("gif_select", false).putString("gif_name_tmp", "").commit();
            BackgroundUtils.bgCopyPending = true;
            AppConfig.gifMode = false;
            if (AMDiyActivity.instance != null) AMDiyActivity.instance.loadImageFromUri(Uri.fromFile(file));
        }
        setResult(RESULT_OK);
        finish();
    }
}
