/*
 * A RecyclerView adapter inside a keyboard shows a grid of GIFs, either from Giphy Media results
 * or, in history mode, from recently shared URLs, and sends the tapped GIF into the app being
 * typed into. A tap goes to shareGif, which records the URL in historyStore and hands it to
 * MediaSender along with a ShareCallback. When onGifReady reports a URL, it is posted to the
 * adapter's handler. If the editor's package accepts image/gif sends, SendGifRunnable downloads
 * the file on a background pool and opens a chooser limited to that package. Otherwise, or when
 * building the share fails, fallbackToTextShare posts commitShareText, which types the URL into
 * the field. The nested classes share context, handler and editorInfo through the adapter
 * instance.
 */
package app.belrirel;

import app.prefs.BackgroundExecutor;
import app.prefs.FileUtils2;
import prefs.MediaSender;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.giphy.sdk.core.models.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;

public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for real GIF cells; LOADING marks the one position equal to the list size, which
     * is the trailing "more" footer.
     */
    private static final int ITEM = 1;
    private static final int LOADING = 2;
    public RequestManager glide;
    public Context context;
    public List<Media> medias;
    public List<String> texts;
    public LayoutInflater inflater;
    public int itemWidth;
    public LatinIME ime;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so work
     * posted from background threads runs there.
     */
    public Handler handler = new Handler();
    /**
     * Captured once at construction and used to pick the share target; commitShareText reads the
     * current editor from ime instead.
     */
    public EditorInfo editorInfo;
    public GifHistoryStore historyStore;

    /**
     * Holds the Media bound to a cell so a tap shares that item's fixed-width GIF URL.
     */
    public final class MediaClickListener implements View.OnClickListener {
        public final Media media;

        public MediaClickListener(Media media) {
            this.media = media;
        }

        @Override
        public void onClick(View view) {
            onMediaClick(media, view);
        }
    }

    /**
     * Used in history mode, where cells hold plain URLs rather than Media objects.
     */
    public final class UrlClickListener implements View.OnClickListener {
        public final String url;

        public UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            onUrlClick(url, view);
        }
    }

    /**
     * Receives MediaSender's result and chooses between a file share and a text fallback.
     */
    public class ShareCallback implements MediaSender.Callback {
        final GifAdapter adapter;

        public ShareCallback(GifAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onGifReady(String url) {
            // Posting moves the check and any text fallback onto the handler's thread, whatever
            // thread calls this method.
            adapter.handler.post(new ShareCheckTask(this, url));
        }

        public class ShareCheckTask implements Runnable {
            final ShareCallback callback;
            final String url;

            public ShareCheckTask(ShareCallback callback, String url) {
                this.callback = callback;
                this.url = url;
            }

            @Override
            public void run() {
                // A null or empty URL ends the flow silently, with neither a share nor a text
                // fallback.
                if (!TextUtils.isEmpty(url)) {
                    // The download blocks, so it runs on the default background pool only when the
                    // editor's own package handles image/gif sends.
                    if (isShareTargetInstalled(adapter.context, callback.adapter.editorInfo.packageName))
                        BackgroundExecutor.getInstance().getDefaultPool().execute(new SendGifRunnable(this));
                    else fallbackToTextShare(callback.adapter, url);
                }
            }

            public class SendGifRunnable implements Runnable {
                final ShareCheckTask checkTask;

                public SendGifRunnable(ShareCheckTask checkTask) {
                    this.checkTask = checkTask;
                }

                @Override
                @SuppressLint("WrongConstant")
                public void run() {
                    final GifAdapter adapter = checkTask.callback.adapter;
                    // downloadGif returns null on any failure; in that case nothing is shared and
                    // no fallback runs.
                    final File gifFile = fetchGifFile(adapter, checkTask.url);
                    if (gifFile != null) {
                        try {
                            // The downloaded cache file is copied under its own name and exposed
                            // through the FileProvider authority; an exception here or below drops
                            // to the text fallback.
                            Uri contentUri = FileProvider.getUriForFile(adapter.context, adapter.context.getString(R.string.file_provider_authority), FileUtils2.copyFile(adapter.context, gifFile, gifFile.getName()));
                            // Yields FLAG_GRANT_READ_URI_PERMISSION on API 25 and up, or 0 after
                            // an explicit grant on older versions.
                            final int uriPermissionFlag = grantUriAccess(adapter, contentUri);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/gif");
                            List<ResolveInfo> allShareIntents = adapter.context.getPackageManager().queryIntentActivities(intent, 0);
                            List<LabeledIntent> targetShareIntentsList = new ArrayList<>();
                            // Only the app currently being typed into is offered as a share target
                            for (int i = 0; i < allShareIntents.size(); i++) {
                                ResolveInfo resolveInfo = allShareIntents.get(i);
                                String packageName = resolveInfo.activityInfo.packageName;
                                // Only exact matches with the editor's package become targets;
                                // other apps that accept GIFs are skipped.
                                if (packageName.equals(adapter.editorInfo.packageName)) {
                                    Intent targetedIntent = new Intent();
                                    targetedIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                                    targetedIntent.setAction(Intent.ACTION_SEND);
                                    targetedIntent.setType("image/gif");
                                    targetedIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    targetedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    targetedIntent.addFlags(uriPermissionFlag);
                                    // The label and icon come from the resolved activity, so the
                                    // chooser shows that app's own entry.
                                    targetShareIntentsList.add(new LabeledIntent(targetedIntent, packageName, resolveInfo.loadLabel(adapter.context.getPackageManager()), resolveInfo.icon));
                                }
                            }
                            // No activity of the editor's package matched, so the URL is typed as
                            // text instead.
                            if (targetShareIntentsList.size() == 0) {
                                fallbackToTextShare(adapter, checkTask.url);
                                return;
                            }
                            // The first target is the chooser's main intent and also appears in
                            // EXTRA_INITIAL_INTENTS, so the list passed there contains it twice.
                            Intent chooserIntent = Intent.createChooser(targetShareIntentsList.get(0), "Share Gif");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntentsList.toArray(new Intent[targetShareIntentsList.size()]));
                            // NEW_TASK lets startActivity run from a context that is not an
                            // Activity; the grant flag is set on the chooser as well as on each
                            // target.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            chooserIntent.addFlags(uriPermissionFlag);
                            adapter.context.startActivity(chooserIntent);
                        } catch (Exception e) {
                            fallbackToTextShare(adapter, checkTask.url);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passing null medias switches the adapter to history mode: texts is filled from
     * historyStore, which must then be non-null. A non-null texts list decides the mode
     * everywhere else in this class.
     */
    public GifAdapter(Context context, List<Media> medias, LatinIME ime, EditorInfo editorInfo, GifHistoryStore historyStore, AMSettingPalettesViewParam productParam, RequestManager glide) {
        this.context = context;
        // Two columns in portrait; the orientation check below raises this to four in landscape.
        int column = 2;
        if (medias == null) this.texts = historyStore.getRecent();
        else this.medias = medias;

        this.historyStore = historyStore;
        this.ime = ime;
        this.editorInfo = editorInfo;
        this.glide = glide;
        inflater = LayoutInflater.from(context);

        // If the configuration lookup throws, the grid stays at two columns.
        try {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                column = 4;
        } catch (Exception e) {
        }

        float padding = 8;
        int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, context.getResources().getDisplayMetrics());
        // 8dp of total padding is subtracted before dividing. For example, at a width of 1080px
        // and density 2.625, padding is 21px, giving (1080-21)/2 = 529px per cell; a 1920px
        // landscape width gives 1899/4 = 474px after integer truncation.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - paddingPixel) / column;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are GIF cells. With 6 entries, position 6 is the footer; with 4 or
        // fewer, getItemCount never reaches size+1, so no footer appears.
        return (position == (texts == null ? medias : texts).size()) ? LOADING : ITEM;
    }

    // Lists with more than four entries get an extra trailing "more" item
    @Override
    public int getItemCount() {
        // For example, 5 history URLs give 6 items, the last being the footer, while 4 give
        // exactly 4.
        if (texts != null) {
            if (texts.size() > 4) return texts.size() + 1;
        } else {
            if (medias.size() > 4) return medias.size() + 1;
        }
        return (texts == null) ? medias.size() : texts.size();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GifViewHolder) {
            final GifViewHolder gifViewHolder = (GifViewHolder) holder;
            // The spinner stays visible until either Glide listener hides it, on success or on
            // failure.
            gifViewHolder.progress.setVisibility(View.VISIBLE);
            gifViewHolder.image.setBackgroundColor(context.getResources().getColor(R.color.said_and_jelly_mask));

            if (texts == null) {
                final Media media = medias.get(position);

                // Giphy metadata gives the height before loading, so the cell takes its final size
                // early. For example, a 200x150 rendition at width 529 becomes 529*150/200 = 396px
                // tall. Zero dimensions skip resizing, which avoids dividing by zero.
                if (media.getImages().getFixedWidth().getWidth() != 0 && media.getImages().getFixedWidth().getHeight() != 0) {
                    ViewGroup.LayoutParams params = gifViewHolder.image.getLayoutParams();
                    int width = params.width = itemWidth;
                    params.height = (width * media.getImages().getFixedWidth().getHeight()) / media.getImages().getFixedWidth().getWidth();
                    gifViewHolder.image.setLayoutParams(params);
                }

                glide.asGif().load(media.getImages().getFixedWidth().getGifUrl()).apply(MyKeyboardApplication.getStickerRequestOptions(context)).listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        gifViewHolder.progress.setVisibility(View.GONE);
                        // Returning false lets Glide go on to set the error placeholder or the
                        // drawable on the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        gifViewHolder.progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(gifViewHolder.image);
                gifViewHolder.image.setOnClickListener(new MediaClickListener(media));
            } else {
                // History entries have no metadata, so the cell is resized only after decoding,
                // from the GIF's intrinsic size.
                final String url = texts.get(position);
                glide.asGif().load(url).apply(MyKeyboardApplication.getStickerRequestOptions(context)).listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        gifViewHolder.progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        gifViewHolder.progress.setVisibility(View.GONE);
                        if (resource.getIntrinsicHeight() != 0 && resource.getIntrinsicWidth() != 0) {
                            ViewGroup.LayoutParams params = gifViewHolder.image.getLayoutParams();
                            int width = params.width = itemWidth;
                            params.height = (width * resource.getIntrinsicHeight()) / resource.getIntrinsicWidth();
                            gifViewHolder.image.setLayoutParams(params);
                        }
                        return false;
                    }
                }).into(gifViewHolder.image);
                gifViewHolder.image.setOnClickListener(new UrlClickListener(url));
            }
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer only receives the mask background; no click listener is attached here.
            footerViewHolder.image.setBackgroundColor(context.getResources().getColor(R.color.said_and_jelly_mask));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than ITEM, meaning LOADING, inflates the "more" footer layout.
        if (viewType == ITEM)
            return new GifViewHolder(inflater.inflate(R.layout.miniclip_item_gif, viewGroup, false));
        else return new FooterViewHolder(inflater.inflate(R.layout.miniclip_item_gif_more, viewGroup, false));
    }

    public final File downloadGif(String url) {
        try {
            // submit(1, 1).get() blocks until Glide has the file on disk, so this runs on the
            // background pool. Memory cache is skipped, and any exception, including interruption,
            // returns null.
            return glide.download(url).apply(new RequestOptions().skipMemoryCache(true)).submit(1, 1).get();
        } catch (Exception e) {
            return null;
        }
    }

    // From API 25 the read permission travels as an intent flag; older versions grant it explicitly
    @SuppressLint("WrongConstant")
    public final int grantUriPermission(Uri contentUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return Intent.FLAG_GRANT_READ_URI_PERMISSION;
        }
        try {
            // The explicit grant targets the editor's package; a failure is only logged, and 0 is
            // returned either way, so no flag is added to the intents.
            context.grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            Log.e("tag", "grantUriPermission failed packageName=" + editorInfo.packageName + " contentUri=" + contentUri, e);
        }
        return 0;
    }

    public final void onMediaClick(Media media, View view) {
        // Shares the same fixed-width rendition that the cell displays.
        shareGif(media.getImages().getFixedWidth().getGifUrl());
    }

    public final void onUrlClick(String url, View view) {
        shareGif(url);
    }

    /**
     * Queries every activity that accepts an image/gif ACTION_SEND and reports whether any belongs
     * to packageName.
     */
    public final boolean isShareTargetInstalled(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/gif");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.isEmpty()) {
            return false;
        }
        for (ResolveInfo resolveInfo : resolveInfos) {
            // The two package names are compared exactly as given.
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public final void shareGif(String url) {
        // The URL enters history before sending, so it is recorded even when the share later falls
        // back to text.
        historyStore.addRecent(url);
        MediaSender.send("gif", context, glide, url, editorInfo, ime, new ShareCallback(this));
    }

    public final void commitShareText(String url) {
        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        // The URL is typed only into a text-class field whose masked imeOptions action is not
        // search; a null editor, a non-text class or a search action shows a toast instead.
        if (editorInfo == null || (editorInfo.inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT || (editorInfo.imeOptions & 15) == EditorInfo.IME_ACTION_SEARCH) {
            Toast.makeText(context, context.getString(R.string.noti_content_to_paste), Toast.LENGTH_SHORT).show();
            return;
        }
        // The URL is committed through the IME as ordinary typed text with a fixed prefix.
        ime.onTextInput("Share Gif: " + url);
    }

    /**
     * Static helpers let the nested runnables reach adapter methods through an explicit adapter
     * reference.
     */
    private static File fetchGifFile(GifAdapter adapter, String url) {
        return adapter.downloadGif(url);
    }

    private static int grantUriAccess(GifAdapter adapter, Uri uri) {
        return adapter.grantUriPermission(uri);
    }

    private static void fallbackToTextShare(final GifAdapter adapter, final String url) {
        // Posting ensures that the toast or text input runs on the handler's thread, even when
        // called from the background pool.
        adapter.handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.commitShareText(url);
            }
        });
    }

    /**
     * Holds the "more" cell's image, which only receives a background color.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public FooterViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_view_menu);
        }
    }

    /**
     * Holds a GIF cell's image and its loading spinner, which the Glide listeners hide.
     */
    public static class GifViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ProgressBar progress;

        public GifViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.gif_image_view);
            progress = view.findViewById(R.id.progress_bar);
        }
    }
}
