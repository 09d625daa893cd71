/*
 * Fills a RecyclerView grid with square emoji cells, either text or drawables. A tap commits the
 * emoji through the input method and a commit listener. A long press on a text emoji with no
 * variants opens an enlarged, shaking preview and plays sounds; when the countdown ends or the
 * finger lifts, it shares either a stored image or a bitmap drawn from the emoji, using background
 * tasks. A long press on a cell with variants opens a popup row whose cells behave the same way.
 * The fields phase, previewShown, bigmojiModel, previewPopup and the four players are
 * adapter-wide, so all cells share one preview-and-share sequence.
 */
package emoji;

import app.prefs.DisplayUtils;
import app.prefs.ListUtils;
import common.Logger;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;

import config.AppConfig;
import bigmoji.BigmojiImageUtils;
import androidx.core.content.ContextCompat;
import data.BigmojiRepository;

import java.io.File;
import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.AddOn;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;
import krk.anime.animekeyboard.diy.models.AMBigmojiModel;

/**
 * Uses two view types: 1 for emoji whose tag is null, drawn as text, and 2 for tagged emoji, drawn
 * as a drawable named by the first tag entry.
 */
public class EmojiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "EmojiRecyclerAdapter";

    public Context appContext;
    public Context resourceContext;
    public List<Emoji> items;
    public EmojiCommitListener commitListener;
    public AMSettingPalettesViewParam palette;
    public LatinIME latinIme;
    public LayoutInflater inflater;
    /**
     * Side length in pixels of every grid and variant cell, set in the constructor as one seventh
     * of the screen width less 16dp. For example, a 1080px screen at density 3 gives (1080 - 48) /
     * 7 = 147.
     */
    public int cellSize;

    public PopupWindow variantPopup;
    public AddOn.AddOnResourceMapping resourceMapping;
    public PopupWindow previewPopup;
    public View popupContentView;
    public EmojiTextView previewTextView;
    /**
     * Starts at 1, rises by one on each countdown tick through hsndleStkPhase and returns to 1 in
     * mResetEmojiAnimationsAndOthers. shareBigMojiImage passes the current value to createBitmap,
     * so the value depends on how long the press was held.
     */
    public int phase = 1;
    public long pressTime = 0;
    /**
     * Tick interval in milliseconds for the long-press countdowns. Multiplied by
     * durationMultiplier, it also gives their total length and the length of the preview's grow
     * animation: 300 * 3 = 900ms.
     */
    public int longPressDelay = 300;
    /**
     * Set to true when a preview popup opens and back to false on reset. On lift or cancel, the
     * touch listeners finish the countdown early only while this is true.
     */
    public boolean previewShown = false;
    public BigmojiRepository bigmojiRepository;
    public MediaPlayer enlargeSoundPlayer, sendSoundPlayer, defaultSoundPlayer, defaultSendPlayer;
    /**
     * Float.MIN_VALUE is the smallest positive float, so the shake keyframes start, pass through
     * and end at practically zero horizontal offset.
     */
    public float shakeAmplitude = Float.MIN_VALUE;
    /**
     * Besides setting durations, the value -1 makes both touch listeners return at once, so lift
     * and cancel no longer stop the countdown or trigger an early share.
     */
    public int durationMultiplier = 3;
    public int bitmapSize = 512;
    public int shareWidth = 100;
    /**
     * Touch coordinates within the cell, written by the touch listeners on down and on lift or
     * cancel.
     */
    public Point upPoint = new Point(0, 0);
    public Point downPoint = new Point(0, 0);
    /**
     * Path of the most recent image saved by any ShareBitmapTask, overwritten by each one.
     */
    public String sharedImagePath;

    /**
     * Static accessor the inner tasks use to reach the outer adapter's context.
     */
    public static Context getAppContext(EmojiRecyclerAdapter emojiRecyclerAdapter) {
        return emojiRecyclerAdapter.appContext;
    }

    /**
     * Set on each preview long press from the repository. It stays null when the lookup or sound
     * loading fails before assignment, or when the repository returns null. shareBigMojiImage uses
     * it to find a stored image.
     */
    public AMBigmojiModel bigmojiModel = null;

    public static void setVariantPopup(EmojiRecyclerAdapter emojiRecyclerAdapter, PopupWindow popupWindow) {
        emojiRecyclerAdapter.variantPopup = popupWindow;
    }

    /**
     * Static delegate to buildVariantPopup; like it, this returns null when the emoji has no
     * variants.
     */
    public static PopupWindow createVariantPopup(EmojiRecyclerAdapter emojiRecyclerAdapter, Emoji emoji, View view) {
        return emojiRecyclerAdapter.buildVariantPopup(emoji, view);
    }

    /**
     * Stores the collaborators and computes cellSize. It inflates one preview content view that
     * every preview popup reuses. It also creates the four media players, preparing the two
     * default ones from bundled assets. An exception anywhere in the asset setup stops the
     * remaining default-player steps and is not rethrown.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public EmojiRecyclerAdapter(Context context, Context contextRes, List<Emoji> items, EmojiCommitListener listener, AMSettingPalettesViewParam palette, LatinIME latinIme, AddOn.AddOnResourceMapping resourceMapping) {
        this.appContext = context;
        this.items = items;
        this.commitListener = listener;
        this.palette = palette;
        this.latinIme = latinIme;
        this.resourceMapping = resourceMapping;
        this.inflater = LayoutInflater.from(context);
        this.resourceContext = contextRes;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        int padding = DisplayUtils.dpToPx(context, 16.0f);

        cellSize = (screenWidth - padding) / 7;

        EmojiCompat.init(
                new EmojiCompat.Config(new EmojiCompat.MetadataRepoLoader() {
                    @Override
                    public void load(@NonNull EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
                        // No-op metadata loader
                    }
                }) {
                }
        );
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once without a parent. Each long press wraps this same view in a new
        // PopupWindow, and previewTextView inside it is the view that gets scaled, lifted and
        // shaken.
        popupContentView = inflater.inflate(R.layout.emogi_view_popup, null);
        previewTextView = popupContentView.findViewById(R.id.popupTextView);

        bigmojiRepository = new BigmojiRepository(appContext);
        // The enlarge and send players are reloaded from the bigmoji directory on each long press.
        // The default pair plays when a bigmoji has no sound of its own or when the plain bitmap
        // is shared.
        enlargeSoundPlayer = new MediaPlayer();
        sendSoundPlayer = new MediaPlayer();
        defaultSoundPlayer = new MediaPlayer();
        defaultSendPlayer = new MediaPlayer();

        try {
            defaultSoundPlayer.reset();
            defaultSendPlayer.reset();
            // try-with-resources closes each descriptor right after it is handed to its player;
            // prepare runs only after both sources are set.
            try (AssetFileDescriptor soundFd = appContext.getAssets().openFd("bigmoji_sounds/default_sound.mp3")) {
                defaultSoundPlayer.setDataSource(soundFd);
            }
            try (AssetFileDescriptor sendFd = appContext.getAssets().openFd("bigmoji_sounds/default_send.mp3")) {
                defaultSendPlayer.setDataSource(sendFd);
            }
            defaultSoundPlayer.prepare();
            defaultSendPlayer.prepare();
        } catch (Exception e) {
        }
    }

    /**
     * Scales or watermarks the rendered bitmap on a background thread and saves it. Back on the
     * main thread, it shares the saved file and switches from the enlarge sounds to the default
     * send sound.
     */
    public class ShareBitmapTask extends AsyncTask<Void, Void, Void> {
        public Bitmap bitmap;
        public String packageName;
        public String imagePath;

        public ShareBitmapTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Read when the task is created, on the caller's thread, so the saved image is tied to
            // the editor that was active when the share began.
            packageName = LatinIME.lIme.getCurrentInputEditorInfo().packageName;
        }

        @Override
        public Void doInBackground(Void... voids) {
            Bitmap result;
            // The user setting chooses between a watermarked and a plainly scaled copy; both are
            // sized by bitmapSize, which is 512 by default.
            if (Settings.getInstance().getCurrent().isShowBigmojiWatermark()) {
                result = BigmojiImageUtils.addWatermark(bitmap, bitmapSize, getAppContext(EmojiRecyclerAdapter.this));
            } else
                result = BigmojiImageUtils.scaleBitmap(bitmap, bitmapSize);
            // Written on the background thread and read in onPostExecute on the main thread. Each
            // task keeps its own path, so overlapping shares each send their own image.
            imagePath = sharedImagePath = BigmojiImageUtils.saveBitmap(result, packageName);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            BigmojiImageUtils.shareImage(getAppContext(EmojiRecyclerAdapter.this), imagePath, null);
            try {
                // A stopped MediaPlayer must be prepared again before it can start, so the default
                // enlarge sound is re-prepared here for the next long press.
                if (defaultSoundPlayer.isPlaying()) {
                    defaultSoundPlayer.stop();
                    defaultSoundPlayer.prepare();
                }

                // Has its own try so a failure while stopping the enlarge player does not skip
                // starting the send sound below.
                try {
                    if (enlargeSoundPlayer.isPlaying()) {
                        enlargeSoundPlayer.stop();
                    }
                } catch (Exception ignored) {
                }

                defaultSendPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shares a stored bigmoji file as is, without drawing a bitmap. Afterwards it stops the
     * enlarge sound and plays the bigmoji's own send sound, which the long-press handler prepared
     * earlier.
     */
    public class AnimatedShareTask extends AsyncTask<Void, Void, Void> {
        public String filePath;

        public AnimatedShareTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public Void doInBackground(Void... voids) {
            BigmojiImageUtils.shareImage(getAppContext(EmojiRecyclerAdapter.this), filePath, null);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (enlargeSoundPlayer.isPlaying()) {
                    enlargeSoundPlayer.stop();
                }

                sendSoundPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the reference after dismissing, so a later call does nothing and the next long press
     * starts with no popup open.
     */
    public final void dismissPopupWindowEAS() {
        if (this.previewPopup != null) {
            this.previewPopup.dismiss();
            this.previewPopup = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder branches on these same numbers, while onBindViewHolder tells the
        // types apart by holder class.
        Emoji item = items.get(position);
        if (item.getTag() == null) {
            return 1; // text emoji
        } else {
            return 2; // image emoji
        }
    }

    /**
     * Pre-increments, so the first tick moves phase from 1 to 2.
     */
    public int hsndleStkPhase() {
        return ++phase;
    }

    // Reset the appearance of the text view
    public void mResetEmojiAnimationsAndOthers(TextView textView) {
        // Zero-duration animators snap scale back to 1 and translationY back to 0 right away. This
        // undoes mScaleAndTranslatePopupTextView, closes the preview and resets phase to 1. It
        // runs before each new preview opens and after each share.
        textView.clearAnimation();
        dismissPopupWindowEAS();
        previewShown = false;
        // Reset the appearance of the text view
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(textView, "scaleX", 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(textView, "scaleY", 1.0f);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(textView, "translationY", 0.0f);

        scaleXAnimator.setDuration(0);
        scaleYAnimator.setDuration(0);
        translationYAnimator.setDuration(0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator)
                .with(scaleYAnimator)
                .with(translationYAnimator);
        animatorSet.start();
        phase = 1;
    }

    /**
     * Runs together: growth to 4x scale, a 194px upward lift over longPressDelay *
     * durationMultiplier (900ms by default), and the shake. With a repeat count of 50, the 50ms
     * shake plays 51 times, about 2550ms in all, reversing direction each time.
     */
    public void mScaleAndTranslatePopupTextView(TextView textView) {
        // Animator for scaling the text view
        ObjectAnimator scaleXAnimator = ObjectAnimator
                .ofFloat(textView, "scaleX", 4.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator
                .ofFloat(textView, "scaleY", 4.0f);

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(textView, "translationY", -194f);
        // Animator for shaking the text view

        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(textView, "translationX", shakeAmplitude, 3f, 5f, 3f, shakeAmplitude, -3f, -5f, -3f, shakeAmplitude);


        scaleXAnimator.setDuration(longPressDelay * durationMultiplier);
        scaleYAnimator.setDuration(longPressDelay * durationMultiplier);
        translationYAnimator.setDuration(longPressDelay * durationMultiplier);
        shakeAnimator.setRepeatCount(50);
        shakeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        shakeAnimator.setDuration(50);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator)
                .with(scaleYAnimator)
                .with(translationYAnimator)
                .with(shakeAnimator);
        animatorSet.start();
    }


    /**
     * Dismisses only a popup that is showing; the reference is kept either way.
     */
    public void dismissVariantPopup() {
        if (this.variantPopup != null && this.variantPopup.isShowing()) {
            this.variantPopup.dismiss();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmojiTextViewHolder) {
            EmojiTextViewHolder textHolder = (EmojiTextViewHolder) holder;
            // Bind the text
            Emoji emoji = items.get(position);
            // Text fills about half the cell. With a 147px cell, 73px is converted to sp because
            // setTextSize expects sp.
            textHolder.textView.setTextSize(DisplayUtils.pxToSp(this.appContext, cellSize / 2));
            textHolder.textView.setText(emoji.getText());

            // A popResId of 0 means the emoji has no variant list, and the marker image is shown
            // only when one exists.
            if (emoji.popResId == 0)
                textHolder.imageView.setVisibility(View.GONE);
            else textHolder.imageView.setVisibility(View.VISIBLE);

            // A new timer is made on each bind and captured by this cell's listeners. Each tick
            // raises phase. When the timer finishes, or the touch listener calls onFinish early,
            // the emoji is shared at the phase reached and the preview is reset.
            CountDownTimer countDownTimer = new CountDownTimer(longPressDelay * durationMultiplier, longPressDelay) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished != 1)
                        hsndleStkPhase();
                }

                @Override
                public void onFinish() {
                    try {
                        shareBigMojiImage(emoji.getText().toString());
                        mResetEmojiAnimationsAndOthers(previewTextView);
                    } catch (Exception e) {
                    }
                }
            };


            textHolder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only emoji without variants get the preview and share. The rest open the
                    // variant popup below.
                    if (emoji.popResId == 0) {
                        // Load the bigmoji's sounds
                        bigmojiModel = null;
                        try {
                            // If getModel returns null, the call on the null model throws inside
                            // this try, so bigmojiModel stays null and the default sound below
                            // plays instead.
                            bigmojiModel = bigmojiRepository.getModel(emoji.getText().toString().trim());

                            enlargeSoundPlayer.reset();
                            enlargeSoundPlayer.setDataSource(AppConfig.getBigmojiDir() + bigmojiModel.getEnlargeAudioURL());
                            enlargeSoundPlayer.prepare();
                            enlargeSoundPlayer.start();

                            // The send sound is only prepared here; AnimatedShareTask starts it
                            // after a stored image has been shared.
                            sendSoundPlayer.reset();
                            sendSoundPlayer.setDataSource(AppConfig.getBigmojiDir() + bigmojiModel.getSendAudioURL());
                            sendSoundPlayer.prepare();
                        } catch (Exception ignored) {

                        }
                        try {
                            // Falls back to the bundled enlarge sound when there is no model or
                            // its enlarge audio file is missing on disk.
                            if (bigmojiModel == null || !new File(AppConfig.getBigmojiDir() + bigmojiModel.getEnlargeAudioURL()).exists())
                                defaultSoundPlayer.start();
                        } catch (Exception e) {
                        }

                        pressTime = SystemClock.elapsedRealtime();
                        // Resetting first closes any earlier preview and returns the text to
                        // normal size, so the grow animation always starts from scale 1.
                        mResetEmojiAnimationsAndOthers(previewTextView);
                        previewShown = true;
                        previewTextView.setText(emoji.getText().toString());
                        Rect anchorRect = new Rect();
                        v.getGlobalVisibleRect(anchorRect);

                        // Three cells wide and nine tall, and created non-focusable.
                        previewPopup = new PopupWindow(popupContentView,
                                v.getWidth() * 3,
                                v.getHeight() * 9,
                                false);

                        previewPopup.setAnimationStyle(R.style.PopupWindowAnimation);

                        // Shifting left by one cell width centers the three-cell-wide popup on the
                        // pressed cell, and its top sits 5.5 cell heights above the cell. For
                        // example, a 147px cell at left 294 and top 600 gives x = 147 and y =
                        // (int)(600 - 808.5) = -208.
                        previewPopup.showAtLocation(v,
                                Gravity.START | Gravity.TOP,
                                anchorRect.left - v.getWidth(),
                                (int) (anchorRect.top - v.getHeight() * 5.5));
                        // The countdown and the grow animation both last longPressDelay *
                        // durationMultiplier, so the share fires as the growth ends.
                        countDownTimer.start();
                        mScaleAndTranslatePopupTextView(previewTextView);
                        return true;
                    }
                    // Show the variants popup
                    EmojiRecyclerAdapter.this.variantPopup = EmojiRecyclerAdapter.this.buildVariantPopup(emoji, textHolder.textView);
                    return true;
                }
            });
            // Always returns false, so click and long-click handling still receive every event. On
            // lift or cancel it stops the countdown. If a preview is open, it calls onFinish
            // directly, sharing early at the current phase.
            textHolder.textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (durationMultiplier == -1)
                        return false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downPoint = new Point((int) event.getX(), (int) event.getY());
                        return false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        upPoint = new Point((int) event.getX(), (int) event.getY());
                        countDownTimer.cancel();
                        double distance = Math.sqrt(Math.pow(downPoint.x - upPoint.x, 2) +
                                Math.pow(downPoint.y - upPoint.y, 2));
                        if (previewShown)
                            countDownTimer.onFinish();
                    } else
                        return false;
                    return false;
                }
            });
            textHolder.textView.setOnClickListener(new ItemClickListener(emoji));
        } else {
            EmojiImageViewHolder imageHolder = (EmojiImageViewHolder) holder;

            // Bind the image
            final Emoji emoji = items.get(position);
            // The first tag entry is looked up as a drawable in resourceContext's package. A null
            // resourceContext or an unknown name gives id 0, which leaves the cell without an
            // image and logs an error.
            int tmpKeyImageId = resourceContext != null
                    ? resourceContext.getResources().getIdentifier(emoji.getTag().get(0), "drawable", resourceContext.getPackageName())
                    : 0;

            Drawable keyIcon = tmpKeyImageId == 0
                    ? null
                    : ContextCompat.getDrawable(resourceContext, tmpKeyImageId);

            if (tmpKeyImageId == 0) {
                Logger.logError(TAG, "emoji key id s% not found" + emoji.getTag().get(0));
            }

            imageHolder.imageView.setImageDrawable(keyIcon);

            // Create and set long-click listener
            imageHolder.imageView.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Image emoji without variants get no preview. Returning false leaves
                            // the long press unconsumed.
                            if (emoji.popResId == 0) return false;
                            EmojiRecyclerAdapter.this.variantPopup =
                                    EmojiRecyclerAdapter.this.buildVariantPopup(emoji, imageHolder.imageView);
                            return true;
                        }
                    }
            );
            imageHolder.imageView.setOnClickListener(new ItemClickListener(emoji));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both cell kinds are forced to cellSize squares. Image cells also get a one-sixth inset
        // on each side, for example 147 / 6 = 24px.
        if (viewType == 1) {
            View view = this.inflater.inflate(R.layout.am_lxx_emoji_cell, parent, false);

            // Set the fixed size for each cell
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = cellSize;
            params.height = cellSize;
            view.setLayoutParams(params);

            return new EmojiTextViewHolder(view, palette);
        } else {
            View view = this.inflater.inflate(R.layout.am_lxx_gallery_item, parent, false);

            // Set the fixed size for each cell
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = cellSize;
            params.height = cellSize;
            view.setLayoutParams(params);

            int paddingWidth = cellSize / 6;
            int paddingHeight = cellSize / 6;

            // Apply padding to the image
            view.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
            return new EmojiImageViewHolder(view);
        }

    }

    /**
     * Holds the variant marker and the emoji text. The text color comes from the palette, so
     * palette must not be null.
     */
    public static class EmojiTextViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public EmojiTextViewHolder(View itemView, AMSettingPalettesViewParam palette) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageviewpopup);
            textView = itemView.findViewById(R.id.emoji_item_text);
            textView.setTextColor(palette.contentColor);
        }
    }

    public static class EmojiImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        /**
         * Looks up emoji_item_text in the gallery layout, the same id the text cell uses for its
         * TextView.
         */
        public EmojiImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.emoji_item_text);
        }
    }


    /**
     * Binds one emoji to a cell; a tap goes through onItemClicked to commitEmoji.
     */
    public final class ItemClickListener implements View.OnClickListener {

        public final Emoji item;

        public ItemClickListener(Emoji item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            onItemClicked(item, v);
        }
    }

    /**
     * Binds one variant to its popup, so a tap commits the variant and then closes the popup that
     * holds it.
     */
    public final class VariantClickListener implements View.OnClickListener {

        public final Emoji item;
        public final PopupWindow window;

        public VariantClickListener(Emoji item, PopupWindow window) {
            this.item = item;
            this.window = window;
        }

        @Override
        public void onClick(View v) {
            onVariantSelected(item, window, v);
        }
    }


    public final void onVariantSelected(
            Emoji emoji,
            PopupWindow window,
            View anchor
    ) {
        commitEmoji(emoji);
        window.dismiss();
    }

    /**
     * Sends the text to the input method when one was given, then always notifies commitListener
     * with the text twice. The third argument is " " for text emoji and the first tag entry for
     * image emoji, so commitListener must not be null.
     */
    public final void commitEmoji(Emoji emoji) {
        if (this.latinIme != null) {
            this.latinIme.onTextInput(emoji.getText().toString());
        }
        if (emoji.getTag() == null) {
            commitListener.onEmojiCommitted(emoji.getText().toString(),emoji.getText().toString(), " ");
        } else {
            commitListener.onEmojiCommitted(emoji.getText().toString(),emoji.getText().toString(), emoji.getTag().get(0));
        }
    }

    /**
     * Parses the variant list from the emoji's popResId XML and returns null with nothing shown
     * when that list is empty. Otherwise it fills a layout with one cell per variant and shows it
     * as a drop-down on anchor. It returns the shown window so the caller can keep it.
     */
    public final PopupWindow buildVariantPopup(Emoji emoji, View anchor) {

        List<Emoji> variants = EmojiKeyParser.parseKeyboardXml(resourceContext, emoji.getPopResId(), resourceMapping);
        if (variants.isEmpty()) return null;

        LinearLayout content = (LinearLayout) this.inflater.inflate(R.layout.am_lxx_emoji_variant_popup, null);

        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Rounded background with a stroke in the palette's content color
        GradientDrawable shape = (GradientDrawable) appContext.getResources().getDrawable(R.drawable.colorkeyboard_rounded_corner_background).mutate();
        shape.setStroke(appContext.getResources().getDimensionPixelSize(R.dimen.setting_stroke_width), palette.contentColor);
        shape.setColor(appContext.getResources().getColor(R.color.white_color));
        content.setBackground(shape);


        for (Emoji variant : variants) {
            if (variant.getTag() != null) {

                ImageView itemView = (ImageView) this.inflater.inflate(R.layout.am_lxx_gallery_item, content, false);
                // Set the fixed size for each cell
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = cellSize;
                params.height = cellSize;
                itemView.setLayoutParams(params);

                // Variant image cells use a quarter inset, for example 147 / 4 = 36px per side, so
                // images look smaller than in the grid.
                int paddingWidth = cellSize / 4;
                int paddingHeight = cellSize / 4;

                // Apply padding to the image
                itemView.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);

                int tmpKeyImageId = resourceContext.getResources().getIdentifier(variant.getTag().get(0), "drawable", resourceContext.getPackageName());
                Drawable keyIcon = tmpKeyImageId == 0 ? null : ContextCompat.getDrawable(resourceContext, tmpKeyImageId);
                if (tmpKeyImageId == 0) {
                    Logger.logError(TAG, "emoji key id s% not found");
                }
                itemView.setImageDrawable(keyIcon);

                itemView.setOnClickListener(new VariantClickListener(variant, window));

                content.addView(itemView);
            } else {     // Non-image emoji, display text
                TextView itemView = (TextView) this.inflater.inflate(R.layout.am_lxx_emoji_variant_cell, content, false);
                // Set the fixed size for each cell
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = cellSize;
                params.height = cellSize;
                itemView.setLayoutParams(params);
                // Converts the full cell size to sp and halves it, matching the size of the grid's
                // text.
                itemView.setTextSize(DisplayUtils.pxToSp(appContext, cellSize) * 2 / 4);
                itemView.setText(variant.getText());
                itemView.setOnClickListener(new VariantClickListener(variant, window));

                // Same countdown as in the grid, but it shares the variant's text instead.
                CountDownTimer countDownTimer = new CountDownTimer(longPressDelay * durationMultiplier, longPressDelay) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished != 1)
                            hsndleStkPhase();
                    }

                    @Override
                    public void onFinish() {
                        try {
                            shareBigMojiImage(variant.getText().toString());
                            mResetEmojiAnimationsAndOthers(previewTextView);
                        } catch (Exception e) {
                        }
                    }
                };

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        bigmojiModel = null;
                        try {
                            // Unlike the grid handler, this lookup does not trim the text.
                            bigmojiModel = bigmojiRepository.getModel(variant.getText().toString());

                            enlargeSoundPlayer.reset();
                            enlargeSoundPlayer.setDataSource(AppConfig.getBigmojiDir() + bigmojiModel.getEnlargeAudioURL());
                            enlargeSoundPlayer.prepare();
                            enlargeSoundPlayer.start();

                            sendSoundPlayer.reset();
                            sendSoundPlayer.setDataSource(AppConfig.getBigmojiDir() + bigmojiModel.getSendAudioURL());
                            sendSoundPlayer.prepare();
                        } catch (Exception ignored) {
                        }

                        try {
                            if (bigmojiModel == null || !new File(AppConfig.getBigmojiDir() + bigmojiModel.getEnlargeAudioURL()).exists())
                                defaultSoundPlayer.start();
                        } catch (Exception ignored) {
                        }

                        pressTime = SystemClock.elapsedRealtime();
                        mResetEmojiAnimationsAndOthers(previewTextView);
                        previewShown = true;
                        previewTextView.setText(variant.getText().toString());
                        Rect anchorRect = new Rect();
                        // Uses the grid cell the variant popup was opened from, not the variant
                        // cell, so the preview is placed over the original emoji.
                        anchor.getGlobalVisibleRect(anchorRect);

                        previewPopup = new PopupWindow(popupContentView,
                                anchor.getWidth() * 3,
                                anchor.getHeight() * 9,
                                false);

                        previewPopup.setAnimationStyle(R.style.PopupWindowAnimation);

                        // If showing the preview throws, the countdown and animation are skipped,
                        // but the press is still consumed.
                        try {


                            previewPopup.showAtLocation(anchor,
                                    Gravity.START | Gravity.TOP,
                                    anchorRect.left - anchor.getWidth(),
                                    (int) (anchorRect.top - anchor.getHeight() * 5.5));
                            countDownTimer.start();
                            mScaleAndTranslatePopupTextView(previewTextView);
                        } catch (Exception ignored) {
                        }

                        return true;
                    }
                });
                // Same lift and cancel handling as the grid cells: the countdown stops, and an
                // open preview shares early.
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (durationMultiplier == -1)
                            return false;
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downPoint = new Point((int) event.getX(), (int) event.getY());
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            upPoint = new Point((int) event.getX(), (int) event.getY());
                            countDownTimer.cancel();
                            double distance = Math.sqrt(Math.pow(downPoint.x - upPoint.x, 2) +
                                    Math.pow(downPoint.y - upPoint.y, 2));
                            if (previewShown)
                                countDownTimer.onFinish();
                        } else
                            return false;
                        return false;
                    }
                });

                itemView.setOnClickListener(new VariantClickListener(variant, window));

                content.addView(itemView);

            }
        }

        window.setContentView(content);
        // With outside touches enabled and a background drawable set, a touch outside the popup
        // dismisses it.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(ContextCompat.getDrawable(appContext, R.drawable.bg_transparent));
        ListUtils.disableAttachedInDecor(window);
        // showAsDropDown places the popup under the anchor's bottom edge. Raising it by two cell
        // heights puts its top one cell above the anchor, for example 147px above a 147px cell.
        window.showAsDropDown(anchor, 0, -(anchor.getHeight() * 2));
        return window;
    }

    public final void onItemClicked(
            Emoji item,
            View v
    ) {
        commitEmoji(item);
    }

    /**
     * Always draws a bitmap from the text first, so there is a fallback. A stored bigmoji image is
     * shared as a file only when the repository has entries, a model was found, the file exists
     * and animated sharing is on; every other case, including any exception, shares the drawn
     * bitmap.
     */
    public void shareBigMojiImage(String emojiString) {

        String packageName = LatinIME.lIme.getCurrentInputEditorInfo().packageName;

        Bitmap emojiBitmap = BigmojiImageUtils.createBitmap(emojiString, phase, bitmapSize, shareWidth, durationMultiplier);

        try {
            if (bigmojiRepository.getBigmojiCount() != 0) {
                if (bigmojiModel != null) {
                    String bigmojiPath = AppConfig.getBigmojiDir() + bigmojiModel.getImg_url();
                    // For editors not reported as GIF-capable, other than the one package named
                    // here, the extension is swapped: "x/a.gif" becomes "x/a.png". A path without
                    // "." throws here, and the catch falls back to the bitmap share.
                    if (!BigmojiImageUtils.isGifSupported(packageName) && !packageName.equals("com.facebook.orca")) {
                        bigmojiPath = bigmojiPath.substring(0, bigmojiPath.lastIndexOf(".")) + ".png";
                    }
                    if (new File(bigmojiPath).exists()) {
                        if (Settings.getInstance().getCurrent().isAnimEmojiShare()) {
                            new AnimatedShareTask(bigmojiPath).execute();
                        } else {
                            new ShareBitmapTask(emojiBitmap).execute();
                        }
                    } else {
                        new ShareBitmapTask(emojiBitmap).execute();
                    }
                } else {
                    new ShareBitmapTask(emojiBitmap).execute();
                }
            } else {
                new ShareBitmapTask(emojiBitmap).execute();
            }
        } catch (Exception e) {
            new ShareBitmapTask(emojiBitmap).execute();
        }
    }
}
