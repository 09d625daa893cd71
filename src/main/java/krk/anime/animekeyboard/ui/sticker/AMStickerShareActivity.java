/*
 * Shows a full-screen preview of one sticker and shares it to a chosen app or to the system
 * chooser. start records the local file path in a static field and sends the sticker URL inside
 * the intent's bundle. onCreate then reads that bundle, loads the preview with Glide and wires the
 * share buttons. Each share button prefers the local file path: it shares an existing file
 * directly, and otherwise downloads the path or URL into the app storage folder before sharing it.
 * stickerUrl and filePath are static, so their values are shared by all instances and outlive the
 * page until overwritten.
 */
package krk.anime.animekeyboard.ui.sticker;

import app.prefs.ListUtils;
import app.prefs.ShareUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.request.DownloadRequest;

import config.AppConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import krk.anime.animekeyboard.R;

import java.io.File;

public class AMStickerShareActivity extends Activity implements View.OnClickListener {

    public LinearLayout contentLayout;
    public ImageView previewImage;
    /**
     * Static; set from the intent in readExtras and read by bindViews and by the share paths.
     */
    public static String stickerUrl;
    /**
     * Static and assigned by start even when the context is null; a null argument clears any
     * earlier path.
     */
    public static String filePath;
    public Bundle extras;

    public Context context;

    /**
     * @param context        required.
     * @param stickerUrl     optional.
     * @param filePathToSend optional. - local file path.
     * @param extras         optional. - used to pass extra data to shared page.
     */
    @SuppressLint("WrongConstant")
    public static void start(Context context, String stickerUrl, String filePathToSend, Bundle extras) {
        filePath = filePathToSend;
        if (context != null) {
            Intent intent = new Intent(context, AMStickerShareActivity.class);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (extras == null) {
                extras = new Bundle();
            }
            // The URL travels inside the caller's bundle, which is modified here. readExtras
            // removes it again from its own copy, leaving only the caller's data; the intent keeps
            // it for a recreated page.
            extras.putString("stickerUrl", stickerUrl);
            intent.putExtra("stickerExtra", extras);
            context.startActivity(intent);
        }
    }

    public File saveDir;
    public String fileName;

    public void downloadAndShare(String URL, String mode, String packageName) {
        // mkdir creates only the last folder, so the parent of the storage path must already exist
        // for the folder to be made.
        saveDir = new File(AppConfig.getStoragePath() + "/");
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }

        String dirPath = saveDir.getAbsolutePath();

        try {
            // Every download uses this one name in the same folder, so each share targets the same
            // file path.
            fileName = "sample.webp";

            // Built before the download starts, so the completion callback can hand this exact
            // path to ShareUtils.
            StringBuilder pathBuilder = new StringBuilder().append(saveDir.getAbsolutePath())
                    .append(File.separator).append(fileName);


            final DownloadRequest downloadRequest = PRDownloader.download(URL, dirPath, fileName).build();
            downloadRequest.setOnStartOrResumeListener(new OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {
                }
            }).setOnPauseListener(new OnPauseListener() {
                @Override
                public void onPause() {
                }
            }).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                }
            }).start(new OnDownloadListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onDownloadComplete() {
                    // Mode "specific" sends to packageName; any other value, such as "more", opens
                    // the chooser and ignores packageName.
                    if (mode.equals("specific")) {
                        ShareUtils.shareToPackage(context, packageName, pathBuilder.toString());
                    } else {
                        ShareUtils.shareChooser(context, "Share", "Share", "", pathBuilder.toString());
                    }
                }

                @SuppressLint("WrongConstant")
                @Override
                public void onError(Error errorType) {
                    Toast.makeText(AMStickerShareActivity.this, "No internet or failed..!", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * obtain stickerUrl passed to this page,
     * which used to load sticker image.
     */
    public final void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            extras = new Bundle(intent.getBundleExtra("stickerExtra"));
            // Overwrites the static stickerUrl, so every instance sees the value from the page
            // created last.
            stickerUrl = extras.getString("stickerUrl");
            extras.remove("stickerUrl");
        }
    }

    public final void bindShareButtons() {

        // All four buttons must exist in am_sticker_share_activity, since the findViewById results
        // are used without a null check.
        View button2 = (View) findViewById(R.id.button2);
        View button3 = (View) findViewById(R.id.button3);
        View button4 = (View) findViewById(R.id.button4);
        View moreofit = (View) findViewById(R.id.moreofit);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        moreofit.setOnClickListener(this);
    }

    public final void bindViews() {
        contentLayout = findViewById(R.id.am_share_content_layout);
        previewImage = findViewById(R.id.share_iv);
        if (!TextUtils.isEmpty(stickerUrl)) {
            // Drops the query string before loading: "a.gif?w=1" splits into "a.gif" and "w=1",
            // and only "a.gif" is loaded.
            String[] parts = stickerUrl.split("\\?");
            // A URL made only of '?' characters splits into zero parts, since String.split drops
            // trailing empty strings. In that case nothing is loaded and the root and content
            // click handlers are not set.
            if (parts == null || parts.length == 0) return;
            findViewById(R.id.root).setOnClickListener(this);
            // consumes clicks so that only the root closes the page
            contentLayout.setOnClickListener(this);
            com.bumptech.glide.load.resource.bitmap.CenterInside roundTransform = new com.bumptech.glide.load.resource.bitmap.CenterInside();
            // Uses context, so onCreate must assign it before calling bindViews. The disk cache is
            // skipped, and CenterInside is applied to both still images and GIF frames.
            Glide.with(context)
                    .load(parts[0])
                    .placeholder(R.color.stickerPreviewPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .optionalTransform(roundTransform)
                    .optionalTransform(GifDrawable.class, new GifDrawableTransformation(roundTransform))
                    .into(previewImage);
        }
    }

    /**
     * filePath takes precedence over stickerUrl. An existing local file is shared directly;
     * anything else is treated as a URL and downloaded first. With neither, nothing is shared.
     */
    public final void shareFile(String packageName) {
        if (filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists()) {
                ShareUtils.shareToPackage(context, packageName, filePath);
            } else {
                downloadAndShare(filePath, "specific", packageName);
            }
        } else if (stickerUrl != null) {
            File file = new File(stickerUrl);
            if (file.exists()) {
                ShareUtils.shareToPackage(context, packageName, stickerUrl);
            } else {
                downloadAndShare(stickerUrl, "specific", packageName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button2:
                // Each app button first checks that the target package is installed, and shows a
                // toast instead of sharing when it is not.
                if (ListUtils.isPackageInstalled(context, "com.facebook.katana")) {
                    shareFile("com.facebook.katana");
                } else {
                    Toast.makeText(context, "Facebook not installed..!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button3:
                if (ListUtils.isPackageInstalled(context, "com.whatsapp")) {
                    shareFile("com.whatsapp");
                } else {
                    Toast.makeText(context, "Whatsapp not installed..!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button4:
                if (ListUtils.isPackageInstalled(context, "com.instagram.android")) {
                    shareFile("com.instagram.android");
                } else {
                    Toast.makeText(context, "Instagram not installed..!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.moreofit:
                // Same precedence as shareFile, but shares through the system chooser; a download
                // here uses mode "more".
                if (filePath != null && !filePath.equals("")) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        ShareUtils.shareChooser(context, "Share", "Share", "", filePath);
                    } else {
                        downloadAndShare(filePath, "more", "");
                    }
                } else if (stickerUrl != null) {
                    File file = new File(stickerUrl);
                    if (file.exists()) {
                        ShareUtils.shareChooser(context, "Share", "Share", "", stickerUrl);
                    } else {
                        downloadAndShare(stickerUrl, "more", "");
                    }
                }
                break;
            // Tapping outside the content closes the page; clicks on the content layout also reach
            // this switch but match no case.
            case R.id.root:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to lock the orientation is ignored and the page opens anyway.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.am_sticker_share_activity);
        context = this;

        // readExtras must run before bindViews, which reads stickerUrl to load the preview.
        readExtras();
        bindViews();
        bindShareButtons();

        contentLayout.setVisibility(View.VISIBLE);
        // Fades the content from fully transparent to opaque over 300 ms.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        contentLayout.startAnimation(fadeIn);
    }

    @Override
    public void onPause() {
        // Zero animation resources turn off the window transition when the page is left.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
