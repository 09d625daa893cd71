/*
 * Carries out a GIF background choice once storage permission is granted. It first records the
 * choice in shared preferences. Then, for each of the preview image, the large GIF and the small
 * GIF, it derives a local file under the DIYGIFBackground folder by removing "Animated" from the
 * theme path, and downloads the file from the stored base URL only when it is missing. Only the
 * large GIF drives the visible flow: the download dialog opened here is closed at once if the file
 * exists, or otherwise by GifBigDownloadCallback, which also applies the background. It ends by
 * clearing bg_name_tmp and refreshing the shared background list.
 */
package app.diy.adapter;

import java.io.File;

import com.meldevan.PermissionDialogs;
import com.androidnetworking.common.Priority;

import app.background.BackgroundUtils;
import config.AppConfig;
import com.androidnetworking.AndroidNetworking;
import krk.anime.animekeyboard.diy.AMDiyActivity;

public class GifPermissionCallback implements PermissionDialogs.PermissionResultListener {
    public final GifClickListener clickListener;

    public GifPermissionCallback(GifClickListener clickListener) { this.clickListener = clickListener; }

    @Override
    public void onResult(boolean allGranted) {

    }

    @Override
    public void onGranted() {
        // commit writes synchronously, so a rebind posted later reads the new gif_name_tmp and
        // shows the check on this theme.
        LorroViaAdapter.gifSelected = true;
        clickListener.adapter.prefsEditor.putBoolean("gif_select", true);
        clickListener.adapter.prefsEditor.putBoolean("bg_select", false);
        clickListener.adapter.prefsEditor.putString("gif_name_tmp", clickListener.adapter.themes.get(clickListener.position).getName());
        clickListener.adapter.prefsEditor.putString("from_bg", "sdcard");
        clickListener.adapter.prefsEditor.commit();

        // Prepare folders
        clickListener.adapter.backgroundDir = new File(AppConfig.getStoragePath() + "DIYGIFBackground");
        // mkdirs also creates missing parent folders, unlike the single-level mkdir calls below.
        clickListener.adapter.backgroundDir.mkdirs();

        // Each path of the large-GIF step below ends in downloadDialog.dismiss, whether the file
        // already exists, downloads successfully or fails.
        clickListener.adapter.downloadDialog.onDownloadRequested();

        // Preview image
        String imgPreview = clickListener.adapter.themes.get(clickListener.position).getImgPreview().replace("Animated", "");
        File fDir = new File(AppConfig.getStoragePath() + "DIYGIFBackground");
        fDir.mkdir();

        // For example, a preview path "fooAnimated.png" becomes "foo.png", so the existence check
        // looks for DIYGIFBackground/foo.png.
        File solidPreview = new File(fDir, imgPreview);
        String solidPreviewPath = AppConfig.getStoragePath() + "DIYGIFBackground" + imgPreview;
        clickListener.adapter.prefsEditor.putString("gif_bg_image", solidPreviewPath);
        clickListener.adapter.prefsEditor.commit();

        // Download folder path
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getStoragePath() + "DIYGIFBackground/");

        // The flag is raised on every grant, even when all three files already exist.
        BackgroundUtils.bgCopyPending = true;

        if (!solidPreview.exists()) {
            // The preview download is started but not waited for; its listeners are empty, so
            // nothing else depends on when it ends.
            String baseUrl = clickListener.adapter.prefs.getString(BackgroundUtils.baseUrlKey, "");
            AndroidNetworking.download(
                    baseUrl + clickListener.adapter.themes.get(clickListener.position).getImgPreview(),
                    sb.toString(),
                    imgPreview.replace("/", "")
            )
                    .setTag("downloadTest")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setDownloadProgressListener(new GifImageProgressListener(this))
                    .startDownload(new GifImageDownloadCallback(this));
        }

        // GIF_Big_Bg preview
        String imgName = clickListener.adapter.themes.get(clickListener.position).getGIF_Big_Bg().replace("Animated", "");
        // This is stored under keyboard_gif_bigPreview and bg_bitmap_tmp and read later by
        // GifBigDownloadCallback, so it has to be set before the download starts.
        clickListener.adapter.bigPreviewPath = AppConfig.getStoragePath() + "DIYGIFBackground" + imgName;
        File file = new File(AppConfig.getStoragePath() + "DIYGIFBackground", imgName);

        clickListener.adapter.prefsEditor.putString("keyboard_gif_bigPreview", clickListener.adapter.bigPreviewPath);
        clickListener.adapter.prefsEditor.putString("bg_bitmap_tmp", clickListener.adapter.bigPreviewPath);
        clickListener.adapter.prefsEditor.commit();

        if (!file.exists()) {
            String baseUrl = clickListener.adapter.prefs.getString(BackgroundUtils.baseUrlKey, "");
            String bigGifPath = clickListener.adapter.themes.get(clickListener.position).getGIF_Big_Bg();
            // The interstitial is only loaded here, and only when a download is needed;
            // GifBigDownloadCallback decides whether to show it when the download ends.
            LorroViaAdapter.loadAdForDownload(clickListener.adapter);
            AndroidNetworking.download(baseUrl + bigGifPath, sb.toString(), imgName.replace("/", ""))
                    .setTag("downloadTest")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .setDownloadProgressListener(new GifBigProgressListener(this))
                    .startDownload(new GifBigDownloadCallback(this));
        } else {
            ((AMDiyActivity) clickListener.adapter._activity).loadBackgroundImage(clickListener.adapter.bigPreviewPath);
            // The file is already on disk, so the background is applied and the dialog closed
            // right away, without the ad step used after downloads.
            clickListener.adapter.downloadDialog.dismiss();
            AMDiyActivity.instance.runOnUiThread(new GifBigReadyRunnable(this));
            AppConfig.lorroViaChanged = true;
        }

        // Small preview
        String imgName2 = clickListener.adapter.themes.get(clickListener.position).getGIF_Small_Bg().replace("Animated", "");
        // The small GIF path is saved whether or not the file exists yet; its download, like the
        // preview's, runs with empty listeners.
        clickListener.adapter.prefsEditor.putString("keyboard_gif_smallPreview", AppConfig.getStoragePath() + "DIYGIFBackground" + imgName2);
        clickListener.adapter.prefsEditor.commit();

        File smallFile = new File(AppConfig.getStoragePath() + "DIYGIFBackground", imgName2);
        if (!smallFile.exists()) {
            String baseUrl = clickListener.adapter.prefs.getString(BackgroundUtils.baseUrlKey, "");
            AndroidNetworking.download(
                    baseUrl + clickListener.adapter.themes.get(clickListener.position).getGIF_Small_Bg(),
                    sb.toString(),
                    imgName2.replace("/", "")
            )
                    .setTag("downloadTest")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setDownloadProgressListener(new GifSmallProgressListener(this))
                    .startDownload(new GifSmallDownloadCallback(this));
        }

        // This runs once the three downloads have only been started, so the shared list is redrawn
        // before they finish.
        AMDiyActivity.instance.savePreference("bg_name_tmp", "");
        AMDiyActivity.instance.runOnUiThread(new GifAdapterRefreshRunnable(this));

    }
}
