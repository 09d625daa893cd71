/*
 * Shows a grid of emoji that types an emoji on tap and, on long press, grows it in a popup and
 * shares it as an image. Each long press resets the shared popup, starts a countdown whose ticks
 * raise mEmojiAsStickerCurrentPhase, and plays an enlarge sound. Releasing early, or letting the
 * countdown run out, calls onFinish, which shares the emoji at the phase reached and then resets
 * everything. Sharing builds a bitmap, or uses a stored animated file when one exists, in an
 * AsyncTask and plays a matching send sound afterwards. One popup view, one phase counter and the
 * media players are shared by every row.
 */
package krk.anime.animekeyboard.voice;

import app.prefs.DisplayUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.emoji.text.EmojiCompat;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import bigmoji.BigmojiImageUtils;
import config.AppConfig;
import data.BigmojiRepository;
import emoji.Emoji;

import java.io.File;
import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMBigmojiModel;

public class AMVoiceEmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * == Vars for Emoji As Sticker==
     */
    public boolean isLongClickFlag = false;
    /**
     * Number of enlarge steps; it also scales the countdown and grow durations, and setting it to
     * -1 makes the touch listener stop tracking presses.
     */
    public int EMOJI_AS_STICKER_PHASE_COUNT = 3;
    public long mLastOnLongClickTime = 0;
    public PopupWindow popupWindowEmojiAsSticker;
    public View stickerPopupView;
    String sharePath;
    /**
     * Milliseconds per phase, so with 3 phases a full hold lasts 900 ms.
     */
    int EMOJI_AS_STICKER_TIME_FACTOR = 300;
    /* == Vars for Emoji As Sticker == */
    float translationXOffset = Float.intBitsToFloat(1);
    EmojiTextView stickerPopupChildTextView;
    /**
     * Width limits in pixels passed to BigmojiImageUtils.createBitmap; the maximum is also the
     * target for scaling or watermarking before saving.
     */
    int mEmojiMaxWidth = 512;
    int mEmojiMinWidth = 100;
    /**
     * Starts at 1 and goes back to 1 on every reset; each countdown tick raises it, and
     * shareBigMojiImage reads it to size the bitmap.
     */
    int mEmojiAsStickerCurrentPhase = 1;
    Point mTouchEmojiPointActionUp = new Point(0, 0);
    Point mTouchEmojiPointActionDown = new Point(0, 0);
    BigmojiRepository mOpenHelper;
    AMBigmojiModel bigmojiModel = null;
    /**
     * mp and mpSend play the per-emoji enlarge and send clips from the bigmoji folder; mpDef and
     * mpSendDef hold the default clips loaded from assets.
     */
    MediaPlayer mp, mpSend, mpDef, mpSendDef;
    private AnimatorSet mGrowAnimatorSet;
    private List<Emoji> values;
    private LayoutInflater layoutInflater;
    private Context context;
    private int size;
    private LatinIME mLatinIme;

    @RequiresApi(api = 24)
    public AMVoiceEmojiAdapter(Context context, List<Emoji> values) {
        this.values = values;
        this.context = context;
        mLatinIme = LatinIME.lIme;
        layoutInflater = LayoutInflater.from(context);
        // Cell side for eight columns with 16 dp of padding removed, e.g. 1080 px wide at density
        // 3 gives (1080 - 48) / 8 = 129 px.
        size = (context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(context, 16f)) / 8;
        EmojiCompat.init(new EmojiCompat.Config(new EmojiCompat.MetadataRepoLoader() {
            @Override
            public void load(@NonNull EmojiCompat.MetadataRepoLoaderCallback callback) {

            }
        }) {

        });
        stickerPopupView = ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard_emoji_as_sticker_popup, null);
        // Locate the text view
        stickerPopupChildTextView = (EmojiTextView) stickerPopupView.findViewById(R.id.emoji_as_sticker_txt_emoji);
        mOpenHelper = new BigmojiRepository(this.context);
        mp = new MediaPlayer();
        mpSend = new MediaPlayer();
        mpDef = new MediaPlayer();
        mpSendDef = new MediaPlayer();
        // The default players are prepared once here and reused; any failure is swallowed, leaving
        // them unprepared, and later start calls sit inside try blocks.
        try {
            mpDef.reset();
            mpSendDef.reset();
            try (AssetFileDescriptor afdDef = this.context.getAssets().openFd("bigmoji_sounds/default_sound.mp3")) {
                mpDef.setDataSource(afdDef);
            }
            try (AssetFileDescriptor afdSendDef = this.context.getAssets().openFd("bigmoji_sounds/default_send.mp3")) {
                mpSendDef.setDataSource(afdSendDef);
            }
            mpDef.prepare();
            mpSendDef.prepare();
        } catch (Exception e) {
        }
    }

    /**
     * Nulling the field lets the next long press build a fresh popup and keeps a second dismiss
     * from running.
     */
    private void dismissPopupWindowEAS() {
        if (popupWindowEmojiAsSticker != null) {
            popupWindowEmojiAsSticker.dismiss();
            popupWindowEmojiAsSticker = null;
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * A plain tap types the emoji text through the current IME instance and does nothing when
     * there is none.
     */
    private void onEmojiClick(Emoji emoji) {
        if (mLatinIme != null) {
            mLatinIme.onTextInput(emoji.getText().toString());
        }
    }

    /**
     * Pre-increment, so it returns the new phase, e.g. 1 becomes 2.
     */
    public int hsndleStkPhase() {
        return ++mEmojiAsStickerCurrentPhase;
    }

    /**
     * Returns the popup text to rest: cancels the grow set so it cannot keep writing scale values,
     * closes the popup, clears the long-press flag and sets the phase back to 1.
     */
    public void mResetEmojiAnimationsAndOthers(TextView txtEmojiAsSticker) {
        txtEmojiAsSticker.clearAnimation();
        if (mGrowAnimatorSet != null) {
            mGrowAnimatorSet.cancel();
        }
        dismissPopupWindowEAS();
        isLongClickFlag = false;
        // Reset position
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(txtEmojiAsSticker, "scaleX", 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(txtEmojiAsSticker, "scaleY", 1f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(txtEmojiAsSticker, "translationY", 0f);
        // Zero durations make the scale and lift snap back at once instead of animating.
        scaleX.setDuration(0);
        scaleY.setDuration(0);
        translationY.setDuration(0);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.play(scaleX).with(scaleY).with(translationY);
        scaleSet.start();
        mEmojiAsStickerCurrentPhase = 1;
    }

    public void mScaleAndTranslatePopupTextView(TextView txtEmojiAsSticker) {
        // Grows the text to 4x and lifts it 194 px over the whole hold time while it shakes
        // sideways.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(txtEmojiAsSticker, "scaleX", 4f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(txtEmojiAsSticker, "scaleY", 4f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(txtEmojiAsSticker, "translationY", -194f);
        // Shake sideways while growing
        ObjectAnimator translationX = ObjectAnimator.ofFloat(txtEmojiAsSticker, "translationX", translationXOffset, 3, 5, 3, translationXOffset, -3, -5, -3, translationXOffset);
        // 300 × 3 = 900 ms, the same length as the countdown, so full growth arrives as the timer
        // finishes.
        scaleX.setDuration(EMOJI_AS_STICKER_TIME_FACTOR * EMOJI_AS_STICKER_PHASE_COUNT);
        scaleY.setDuration(EMOJI_AS_STICKER_TIME_FACTOR * EMOJI_AS_STICKER_PHASE_COUNT);
        translationY.setDuration(EMOJI_AS_STICKER_TIME_FACTOR * EMOJI_AS_STICKER_PHASE_COUNT);
        // Each shake pass takes 50 ms and reverses up to 50 times, which runs well past the 900 ms
        // growth.
        translationX.setRepeatCount(50);
        translationX.setRepeatMode(ValueAnimator.REVERSE);
        translationX.setDuration(50);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.play(scaleX).with(scaleY).with(translationY).with(translationX);
        // Kept so mResetEmojiAnimationsAndOthers can cancel it.
        mGrowAnimatorSet = scaleSet;
        scaleSet.start();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmojiViewHolder) {
            final EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
            final Emoji emoji = values.get(position);
            // Text size is half the cell side, converted from pixels to sp.
            emojiViewHolder.textView.setTextSize(DisplayUtils.pxToSp(context, (size / 2)));
            emojiViewHolder.textView.setText(emoji.getText());
            emojiViewHolder.textView.setOnClickListener(new clsTextClick(emoji));
            // Counts the enlarge phases while the emoji is held
            final CountDownTimer mCounter = new CountDownTimer((EMOJI_AS_STICKER_PHASE_COUNT * EMOJI_AS_STICKER_TIME_FACTOR), EMOJI_AS_STICKER_TIME_FACTOR) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished != 1) {
                        hsndleStkPhase();
                    }
                }

                @Override
                public void onFinish() {
                    // Runs both when the timer ends by itself and when the touch listener calls it
                    // on release; exceptions are dropped so a failed share cannot crash the
                    // keyboard.
                    try {
                        // Share the enlarged emoji image
                        shareBigMojiImage(emoji.getText().toString());
                        // Reset the popup and animations once shared
                        mResetEmojiAnimationsAndOthers(stickerPopupChildTextView);
                    } catch (Exception e) {
                    }
                }
            };
            emojiViewHolder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Cleared first so a failed lookup never leaves the previous emoji's model for
                    // shareBigMojiImage to use.
                    bigmojiModel = null;
                    try {
                        bigmojiModel = mOpenHelper.getModel(emoji.getText().toString());
                        mp.reset();
                        // Per-emoji clips are paths relative to the bigmoji directory; the send
                        // clip is only prepared here and started after sharing.
                        mp.setDataSource(AppConfig.getBigmojiDir() + bigmojiModel.getEnlargeAudioURL());
                        mp.prepare();
                        mp.start();
                        mpSend.reset();
                        mpSend.setDataSource(AppConfig.getBigmojiDir() + bigmojiModel.getSendAudioURL());
                        mpSend.prepare();
                    } catch (Exception e) {
                    }
                    try {
                        // Falls back to the default enlarge sound when there is no model or its
                        // enlarge file is missing.
                        if (bigmojiModel == null || !(new File(AppConfig.getBigmojiDir() + bigmojiModel.getEnlargeAudioURL()).exists())) {
                            mpDef.start();
                        }
                    } catch (Exception e) {
                    }
                    mLastOnLongClickTime = SystemClock.elapsedRealtime();
                    // Clear Previous animations
                    mResetEmojiAnimationsAndOthers(stickerPopupChildTextView);
                    isLongClickFlag = true;

                    // Set the text in the popup
                    stickerPopupChildTextView.setText(emoji.getText().toString());
                    // Find the coordinates where to display the popup
                    Rect location = new Rect();
                    v.getGlobalVisibleRect(location);
                    // Size the popup relative to the emoji view
                    popupWindowEmojiAsSticker = new PopupWindow(
                            stickerPopupView,
                            3 * v.getWidth(),
                            9 * v.getHeight(), false);
                    popupWindowEmojiAsSticker.setAnimationStyle(R.style.emojiAsStickerPopupAnimationStyle);
                    // Dynamic position of popup
                    int popX = location.left - v.getWidth();
                    int popY = (int) (location.top - (5.5 * v.getHeight()));
                    popupWindowEmojiAsSticker.showAtLocation(v, Gravity.TOP | Gravity.START, popX, popY);
                    // Starts the counter and the other animations
                    mCounter.start();
                    mScaleAndTranslatePopupTextView(stickerPopupChildTextView);
                    return true;
                }
            });

            emojiViewHolder.textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false everywhere still lets the view handle the tap and the long
                    // press.
                    if (EMOJI_AS_STICKER_PHASE_COUNT == -1) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mTouchEmojiPointActionDown = new Point((int) event.getX(), (int) event.getY());
                        return false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mTouchEmojiPointActionUp = new Point((int) event.getX(), (int) event.getY());
                        // Stops ticking so the phase stays where the finger lifted.
                        mCounter.cancel();
                        int finalXDiff = (int) Math.sqrt(Math.pow(mTouchEmojiPointActionDown.x - mTouchEmojiPointActionUp.x, 2) + Math.pow(mTouchEmojiPointActionDown.y - mTouchEmojiPointActionUp.y, 2));
                        // Shares only when a long press is under way; if the timer already ran
                        // out, its onFinish reset cleared the flag, so the emoji is not shared
                        // twice.
                        if (isLongClickFlag) {
                            mCounter.onFinish();
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Forces each inflated cell to the square side computed in the constructor.
        View v = layoutInflater.inflate(R.layout.emojicon, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = size;
        params.height = size;
        v.setLayoutParams(params);
        return new EmojiViewHolder(v);
    }

    public static class EmojiViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.emojicon_text_view);
        }
    }

    /**
     * Keeps the bound emoji so the click types the right text after the holder is reused.
     */
    public final class clsTextClick implements View.OnClickListener {
        private final Emoji emoji;

        public clsTextClick(Emoji emoji) {
            this.emoji = emoji;
        }

        @Override
        public void onClick(View v) {
            onEmojiClick(emoji);
        }
    }

    /**
     * The bitmap is built first, so the static fallback is always ready; the animated file is used
     * only when the repository has entries, a model was found and its image file exists, and any
     * exception falls back to the static bitmap.
     */
    public void shareBigMojiImage(String EmojiStr) {
        Bitmap mEmojiAsStickerBitmap = BigmojiImageUtils.createBitmap(EmojiStr, mEmojiAsStickerCurrentPhase, mEmojiMaxWidth, mEmojiMinWidth, EMOJI_AS_STICKER_PHASE_COUNT);
        try {
            if (mOpenHelper.getBigmojiCount() != 0) {
                if (bigmojiModel != null) {
                    String file = AppConfig.getBigmojiDir() + bigmojiModel.getImg_url();
                    if (new File(file).exists()) {
                        new clsShareAnimatedBigmoji(file).execute();
                    } else {
                        new clsShareBigmoji(mEmojiAsStickerBitmap).execute();
                    }
                } else {
                    new clsShareBigmoji(mEmojiAsStickerBitmap).execute();
                }
            } else {
                new clsShareBigmoji(mEmojiAsStickerBitmap).execute();
            }
        } catch (Exception e) {
            new clsShareBigmoji(mEmojiAsStickerBitmap).execute();
        }
    }

    /**
     * Saves a static emoji bitmap off the main thread, then shares it and plays the default send
     * sound on the main thread.
     */
    public class clsShareBigmoji extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String pkg;

        public clsShareBigmoji(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Reads the target app's package name when the task is created, before doInBackground
            // starts, and passes it to saveBitmap.
            EditorInfo editorInfo = LatinIME.lIme.getCurrentInputEditorInfo();
            pkg = editorInfo.packageName;
        }

        @Override
        public Void doInBackground(Void... params) {
            Bitmap shareBitmap;
            // The watermark setting decides between watermarking and plain scaling; both aim at
            // mEmojiMaxWidth.
            if (Settings.getInstance().getCurrent().isShowBigmojiWatermark()) {
                shareBitmap = BigmojiImageUtils.addWatermark(bitmap, mEmojiMaxWidth, context);
            }else{
                shareBitmap = BigmojiImageUtils.scaleBitmap(bitmap, mEmojiMaxWidth);}

            // The result is kept in the adapter field so onPostExecute can share it.
            sharePath = BigmojiImageUtils.saveBitmap(shareBitmap, pkg);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            BigmojiImageUtils.shareImage(context, sharePath, null);
            try {
                // A stopped MediaPlayer must be prepared again before it can play, which lets the
                // next long press restart the default enlarge sound.
                if (mpDef.isPlaying()) {
                    mpDef.stop();
                    mpDef.prepare();
                }
                mpSendDef.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shares an existing animated image file, then stops the per-emoji enlarge sound and plays the
     * per-emoji send sound prepared during the long press.
     */
    public class clsShareAnimatedBigmoji extends AsyncTask<Void, Void, Void> {
        String bPath;

        public clsShareAnimatedBigmoji(String bPath) {
            this.bPath = bPath;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mpSend.start();
            } catch (Exception e) {
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            // The share runs on the background thread, unlike the static path, which shares in
            // onPostExecute.
            BigmojiImageUtils.shareImage(context, bPath, null);
            return null;
        }
    }
}
