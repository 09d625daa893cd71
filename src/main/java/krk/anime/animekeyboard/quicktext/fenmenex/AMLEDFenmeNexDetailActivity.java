/*
 * Shows one art pack and tracks its download state on disk. onCreate picks the pack from the
 * static online list by the "position" extra, loads the big preview with Glide and calls
 * showState. showState counts a pack as downloaded when its folder exists. download fetches the
 * zip with AndroidNetworking into the art directory, extracts it into getArtFolder, deletes the
 * zip and refreshes the button. A network error re-enables the button and shows a toast.
 */
package krk.anime.animekeyboard.quicktext.fenmenex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.bumptech.glide.Glide;
import com.cyrirex.boilerplate.utils.FbbFileSystem;

import java.io.File;

import archive.ZipUtils;
import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMLEDFenmeNexModel;

/**
 * One emoji art pack of the online list (extra "position" = its index in
 * AMFenmeNexOnlineActivity.fenmeNexList): the big preview and a button that downloads the pack's
 * zip and unpacks it into AppConfig.getArtDir()/<name>/, where the keyboard's art page finds it.
 */
public class AMLEDFenmeNexDetailActivity extends AppCompatActivity {
    public AMLEDFenmeNexModel art;
    public Button downloadButton;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenmenex_detail);
        // "position" defaults to 0 when the extra is missing.
        art = AMFenmeNexOnlineActivity.fenmeNexList.get(getIntent().getIntExtra("position", 0));
        findViewById(R.id.fenmenex_detail_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.fenmenex_detail_name)).setText(art.getStk_name());
        Glide.with(this).load(art.getStk_big_preview()).placeholder(R.drawable.ic_placeholder).into((ImageView) findViewById(R.id.fenmenex_detail_preview));
        progressBar = findViewById(R.id.fenmenex_detail_progress);
        downloadButton = findViewById(R.id.fenmenex_detail_download);
        showState();
        downloadButton.setOnClickListener(v -> download());
    }

    public File getArtFolder() {
        // The folder is named after stk_name, so two packs with the same name share one folder and
        // show as downloaded together.
        return new File(AppConfig.getArtDir(), art.getStk_name());
    }

    public void showState() {
        // Whether the folder exists is the only test; its contents are not checked.
        boolean downloaded = getArtFolder().exists();
        downloadButton.setEnabled(!downloaded);
        downloadButton.setText(downloaded ? R.string.art_downloaded : R.string.art_download);
    }

    public void download() {
        // Disabled first, so a second tap cannot start another download of the same zip.
        downloadButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // The zip is saved beside the pack folders; for example, art "Cats" downloads to Cats.zip
        // and is extracted into the Cats folder.
        final String zipName = art.getStk_name() + ".zip";
        AndroidNetworking.download(art.getStk_zip(), AppConfig.getArtDir(), zipName).setPriority(Priority.MEDIUM).build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        File zip = new File(AppConfig.getArtDir(), zipName);
                        try {
                            // Extraction creates the pack folder, so the showState call below then
                            // reports the pack as downloaded.
                            ZipUtils.extract(zip.getPath(), getArtFolder().getPath(), "");
                        } catch (Exception e) {
                            // After a failed extraction the partial folder is removed, so
                            // showState offers the download again.
                            FbbFileSystem.deleteRecursively(getArtFolder(), true);
                            Toast.makeText(AMLEDFenmeNexDetailActivity.this, R.string.art_download_failed, Toast.LENGTH_SHORT).show();
                        }
                        // The zip is deleted whether or not extraction worked.
                        zip.delete();
                        progressBar.setVisibility(View.GONE);
                        showState();
                    }

                    @Override
                    public void onError(ANError error) {
                        progressBar.setVisibility(View.GONE);
                        // The button is re-enabled directly, since no folder was made on this
                        // path.
                        downloadButton.setEnabled(true);
                        Toast.makeText(AMLEDFenmeNexDetailActivity.this, R.string.art_download_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
