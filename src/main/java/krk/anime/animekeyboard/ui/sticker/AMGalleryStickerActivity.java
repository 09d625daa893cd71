/*
 * Shows the stickers of pack "1000", lets the user make a new one in an image editor, and sends
 * the pack to WhatsApp. onCreate wires the buttons, embeds a StickerListFragment and loads a
 * banner chosen by a stored preference. Changes come back through two paths: onActivityResult
 * after the editor returns, and RemoveStickerTask after a deletion. Both refresh the list and,
 * when the WhatsApp button shows the added drawable, send the pack again. That drawable is the
 * shared state that records whether the pack counts as added.
 */
package krk.anime.animekeyboard.ui.sticker;

import stickerpack.StickerPack;
import stickerpack.StickerPackUtils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import editor.EditorState;
import config.AppConfig;
import stickerlist.StickerListFragment;
import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.editor.EditorLayoutPreset;
import com.google.android.gms.ads.AdSize;

import androidx.annotation.NonNull;

import base.BaseActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.whatsstk.StickerContentProvider;
import android.content.pm.ActivityInfo;

public class AMGalleryStickerActivity extends BaseActivity {
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";
    public static final int REQUEST_ADD_STICKER = 200;
    /**
     * Points at the live activity from onCreate until that same activity is destroyed.
     */
    public static AMGalleryStickerActivity instance;
    public AdManager adHelper;
    public ImageView addStickerButton;
    public ImageView addToWhatsAppButton;
    public StickerListFragment stickerListFragment;
    public ProgressDialog progressDialog;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * The stored "DownloadStiDataBanner" value picks the ad source. "admob" and "adx" each pick
     * one source, and "ad-adx" alternates between them. Any other value, including the "none"
     * default, empties and hides the container.
     */
    private void loadBannerAds(RelativeLayout relativeLayout) {
        if (this.prefs.getString("DownloadStiDataBanner", "none").equals("admob")) {
            this.adHelper.loadAdmobBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
        } else if (this.prefs.getString("DownloadStiDataBanner", "none").equals("adx")) {
            this.adHelper.loadAdxBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
        } else if (this.prefs.getString("DownloadStiDataBanner", "none").equals("ad-adx")) {
            // Alternate between the two ad sources on each call
            if (this.prefs.getBoolean("DownloadStiDataBannerAds", true)) {
                // The flag defaults to true, so the first call with no stored value shows AdMob
                // and stores false. The next call shows AdX and stores true again.
                this.prefsEditor.putBoolean("DownloadStiDataBannerAds", false);
                this.adHelper.loadAdmobBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
            } else {
                this.prefsEditor.putBoolean("DownloadStiDataBannerAds", true);
                this.adHelper.loadAdxBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
            }
            // The flipped flag is saved, so the alternation carries on across later openings of
            // the screen.
            this.prefsEditor.commit();
            this.prefsEditor.apply();
        } else {
            // Gone, the emptied container takes no layout space.
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            relativeLayout.removeAllViews();
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * identifier is the pack identifier and stickerPackName its display name. The result returns
     * to onActivityResult under request code REQUEST_ADD_STICKER.
     */
    public final void sendToWhatsApp(String identifier, String stickerPackName) {
        // The intent is pinned to the WhatsApp package, so only that app can receive it.
        Intent createWhatsAppIntent = createWhatsAppIntent(identifier, stickerPackName);
        createWhatsAppIntent.setPackage("com.whatsapp");
        try {
            startActivityForResult(createWhatsAppIntent, REQUEST_ADD_STICKER);
        } catch (Exception unused) {
            // If the launch throws, for example because no activity handles the action, the button
            // goes back to its not-added look.
            this.addToWhatsAppButton.setBackground(getResources().getDrawable(R.drawable.ic_detail_add_btn));
            Toast.makeText(this, "Error in Sticker Adding", Toast.LENGTH_SHORT).show();
        }
    }

    public void dismissProgress() {
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // The field is cleared even when no dialog was showing, so showProgress always starts from
        // an empty slot.
        this.progressDialog = null;
    }

    public Intent createEditorIntent(Context context, EditorLayoutPreset preset) {
        Intent intent = new Intent(context, AMEditorActivity.class);
        // The preset travels as its enum name, keyed by the full name of the EditorLayoutPreset
        // class.
        intent.putExtra(EditorLayoutPreset.class.getName(), preset.name());
        return intent;
    }

    public final void openEditor(EditorLayoutPreset editorLayoutPreset) {
        // 1001 is the request code that onActivityResult checks to detect a return from the
        // editor.
        startActivityForResult(createEditorIntent(this, editorLayoutPreset), 1001);
    }

    public void showProgress(String title, String message) {
        // Any existing dialog is closed first, so the field holds at most one progress dialog.
        dismissProgress();
        ProgressDialog progressDialog = new ProgressDialog(this, 5);
        this.progressDialog = progressDialog;
        progressDialog.setTitle(title);
        this.progressDialog.setMessage(message);
        this.progressDialog.setIndeterminate(true);
        // The user cannot dismiss the dialog. It stays until dismissProgress runs, which
        // RemoveStickerTask calls in onPostExecute.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @NonNull
    public final Intent createWhatsAppIntent(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier);
        // The authority names the content provider that WhatsApp is pointed to for reading the
        // pack.
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, "krk.anime.animekeyboard.stickercontentprovider");
        intent.putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor returned with a result, so the pack is reloaded from its directory to pick up
        // the new sticker.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            try {
                StickerPack loadFromDirectory = StickerContentProvider.INSTANCE.loadFromDirectory(AppConfig.getStickerPackDir());
                // Drawables are compared through their constant states. The changed pack is sent
                // again only when the button shows the added drawable, so an edit never pushes a
                // pack that was not added.
                if (this.addToWhatsAppButton.getBackground().getConstantState() == getResources().getDrawable(R.drawable.ic_detail_added_btn).getConstantState()) {
                    sendToWhatsApp("" + loadFromDirectory.getIdentifier(), loadFromDirectory.getName());
                }
                // If loading or sending throws, this refresh is skipped silently.
                this.stickerListFragment.refreshStickers();
            } catch (Exception unused) {
            }
        } else if (requestCode != REQUEST_ADD_STICKER) {
        } else {
            // WhatsApp may attach a "validation_error" extra explaining why the pack was rejected.
            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel puts the button back to its not-added look before any validation error
                // is reported.
                this.addToWhatsAppButton.setBackground(getResources().getDrawable(R.drawable.ic_detail_add_btn));
                if (data != null) {
                    String stringExtra = data.getStringExtra("validation_error");
                    if (stringExtra != null) {
                        Toast.makeText(getApplicationContext(), "Error " + stringExtra, Toast.LENGTH_SHORT).show();
                        Log.e("AddStickerPackActivity", "Validation failed:" + stringExtra);
                        return;
                    }
                    return;
                }
                return;
            }
            // RESULT_OK means WhatsApp accepted the pack.
            if (resultCode == Activity.RESULT_OK) {
                // The added drawable set here is what later edits and removals read before sending
                // the pack again.
                this.addToWhatsAppButton.setBackground(getResources().getDrawable(R.drawable.ic_detail_added_btn));
                Toast.makeText(this, "Added Successfully..!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity and skips the superclass handling.
        finish();
    }

    @Override
    public void onDestroy() {
        // The static reference is cleared only when it still points here, so a newer instance
        // already stored in it is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to lock the orientation is ignored.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception unused) {
        }
        setContentView(R.layout.amsticker_activity_gallery);
        instance = this;
        // Prefs, their editor and the AdManager are created before loadBannerAds runs at the end
        // of onCreate, because it reads all three.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefsEditor = this.prefs.edit();
        this.adHelper = new AdManager(getApplicationContext());
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMGalleryStickerActivity.this.onBackPressed();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.tv_add_sticker);
        this.addStickerButton = imageView;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sticker is refused once the count reaches 30. At 29 the editor still
                // opens.
                if (EditorState.getStickerCount() >= 30) {
                    Toast.makeText(AMGalleryStickerActivity.this.getApplicationContext(), "Max 30 stickers are allowed per pack. Please delete some stickers to create new sticker.", Toast.LENGTH_LONG).show();
                } else {
                    AMGalleryStickerActivity.this.openEditor(EditorLayoutPreset.BASIC_IMAGE_SQUARE);
                }
            }
        });
        // The list shows pack "1000", the same id used below to check whether the pack is already
        // added.
        this.stickerListFragment = new StickerListFragment(this, "1000");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_sticker_list, this.stickerListFragment);
        transaction.commit();
        this.addToWhatsAppButton = (ImageView) findViewById(R.id.tv_added);
        // The button's starting look comes from StickerPackUtils.isStickerPackAdded. Later code
        // reads this look back as the added state.
        if (StickerPackUtils.isStickerPackAdded(this, "1000")) {
            this.addToWhatsAppButton.setBackground(getResources().getDrawable(R.drawable.ic_detail_added_btn));
        } else {
            this.addToWhatsAppButton.setBackground(getResources().getDrawable(R.drawable.ic_detail_add_btn));
        }
        this.addToWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(AppConfig.getStickerPackDir());
                // Nothing happens when the pack directory does not exist. Failures to load or send
                // are only logged.
                if (file.exists()) {
                    try {
                        StickerPack loadFromDirectory = StickerContentProvider.INSTANCE.loadFromDirectory(file.getPath());
                        AMGalleryStickerActivity.this.sendToWhatsApp("" + loadFromDirectory.getIdentifier(), loadFromDirectory.getName());
                    } catch (Exception e) {
                        Log.v("error", e.getMessage());
                    }
                }
            }
        });
        loadBannerAds((RelativeLayout) findViewById(R.id.llBannerOfflineSticker));
    }

    public void startContentsUpdate(String key, String stickerKey, int removeLast) {
        // Running on the thread-pool executor lets the removal run alongside other AsyncTasks
        // instead of waiting on the serial executor.
        new RemoveStickerTask(key, stickerKey, removeLast).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * key picks the section of contents.json to search, stickerKey picks the sticker line inside
     * it, and isRemoveLast decides whether a comma is stripped. The task shows a progress dialog,
     * edits the file off the main thread, then refreshes the screen.
     */
    public class RemoveStickerTask extends AsyncTask<Void, String, Void> {
        public int isRemoveLast;
        public String key;
        public String stickerKey;

        public RemoveStickerTask(String key, String stickerKey, int removeLast) {
            this.key = key;
            this.stickerKey = stickerKey;
            this.isRemoveLast = removeLast;
        }

        // Removes a sticker entry from the pack's contents.json and rewrites the file
        @Override
        public Void doInBackground(Void... voidArr) {
            // The whole file is read into memory line by line, edited by line index, then written
            // back.
            ArrayList lines = new ArrayList();
            File file = new File(AppConfig.getStickerPackDir(), "contents.json");
            BufferedReader bufferedReader = null;
            BufferedWriter bufferedWriter = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    lines.add(readLine);
                }
                bufferedReader.close();
                int i = 0;
                int index = 0;
                int keyIndex = 0;
                // Find the first line after the key line that contains the sticker key
                while (true) {
                    // If the scan reaches the end without a match, index falls back to the last
                    // line that contained key.
                    if (index >= lines.size()) {
                        index = keyIndex;
                        break;
                    }
                    // keyIndex moves to every line containing key, so the sticker search starts
                    // after the latest such line.
                    if (lines.get(index).toString().contains(this.key)) {
                        keyIndex = index;
                    }
                    if (keyIndex != 0 && index > keyIndex && lines.get(index).toString().contains(this.stickerKey)) {
                        break;
                    }
                    index++;
                }
                if (this.isRemoveLast == 0) {
                    // Strip the trailing comma from the line two above the match
                    String line = lines.get(index - 2).toString();
                    String trimmed = line.substring(0, line.lastIndexOf(44));
                    lines.remove(index - 2);
                    lines.add(index - 2, trimmed);
                }
                int removeIndex = index - 1;
                lines.remove(removeIndex);
                lines.remove(removeIndex);
                lines.remove(removeIndex);
                // The file is rewritten in full with CRLF line endings. An exception thrown before
                // this point leaves the file as it was, and every exception is swallowed.
                bufferedWriter = new BufferedWriter(new FileWriter(file));
                while (i < lines.size()) {
                    bufferedWriter.write(lines.get(i) + "\r\n");
                    i++;
                }
            } catch (Exception unused) {
            } finally {
                // Both streams are closed here too, so a failure partway through does not leave a
                // stream open.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    }
                } catch (IOException unused) {
                }
            }
            // EditorState drops the key after the file work, whether or not that work succeeded.
            EditorState.removeSticker(this.key);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is refreshed first so it reflects the rewritten contents.json before the
            // pack is sent again.
            AMGalleryStickerActivity.this.stickerListFragment.refreshStickers();
            try {
                StickerPack loadFromDirectory = StickerContentProvider.INSTANCE.loadFromDirectory(AppConfig.getStickerPackDir());
                if (AMGalleryStickerActivity.this.addToWhatsAppButton.getBackground().getConstantState() == AMGalleryStickerActivity.this.getResources().getDrawable(R.drawable.ic_detail_added_btn).getConstantState()) {
                    AMGalleryStickerActivity.this.sendToWhatsApp("" + loadFromDirectory.getIdentifier(), loadFromDirectory.getName());
                }
            } catch (Exception e) {
                Log.v("Exception :", e.getMessage());
            } finally {
                // The progress dialog from onPreExecute is closed even if reloading or sending
                // throws.
                AMGalleryStickerActivity.this.dismissProgress();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog goes up on the main thread before doInBackground starts.
            AMGalleryStickerActivity.this.showProgress("Please Wait", "Loading...");
        }
    }
}
