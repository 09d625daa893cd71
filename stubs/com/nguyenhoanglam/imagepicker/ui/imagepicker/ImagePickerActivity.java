// Stand-in for the unserved library ImagePicker (com.nguyenhoanglam.imagepicker): hands the pick to
// the system (ACTION_GET_CONTENT, or the camera), copies each chosen image into the app's cache
// and returns them as Images under Config.EXTRA_IMAGES. Declared in the app's manifest.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (Config) getIntent().getSerializableExtra(Config.EXTRA_CONFIG);
        if (config == null) config = new Config();
        if (config.keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (savedInstanceState != null) return;
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multipleMode);
        if (!config.showGif) pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp"});
        Intent request = Intent.createChooser(pick, config.folderTitle);
        if (config.showCamera) request.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        startActivityForResult(config.cameraOnly ? camera : request, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Image> images = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
            File dir = new File(getCacheDir(), "imagepicker");
            dir.mkdirs();
            long now = System.currentTimeMillis();
            // The limit only trims the list the system picker returns, whereas the library's own
            // gallery stops selection at maxSize.
            for (int i = 0; i < uris.size() && images.size() < config.maxSize; i++) {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uris.get(i)));
                File file = new File(dir, now + "_" + i + "." + (extension != null ? extension : "jpg"));
                try (InputStream in = getContentResolver().openInputStream(uris.get(i)); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    // The id is a timestamp plus the item's index, whereas the library uses the
                    // media-store id.
                    images.add(new Image(now + i, file.getName(), file.getAbsolutePath()));
                } catch (Exception ignored) {
                    // an image that cannot be read is left out
                }
            }
            // the camera without an output Uri returns its picture as a bitmap
            Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
            // This means a cameraOnly pick returns only the small thumbnail, whereas the library
            // saves the full-size photo to a file.
            if (images.isEmpty() && thumbnail instanceof Bitmap) {
                File file = new File(dir, now + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.PNG, 100, out);
                    images.add(new Image(now, file.getName(), file.getAbsolutePath()));
                } catch (Exception ignored) {
                    // nothing to return
                }
            }
        }
        if (images.isEmpty()) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Config.EXTRA_IMAGES, images));
        finish();
    }
}
