/*
 * Base class for a single layer's animation. It holds the layer, an interpolator and a speed, and
 * both of the last two are filled in lazily with defaults when unset. A preset sets the timing
 * factor, calls applyInitialState, and then beginAnimation with a start delay. A subclass animates
 * the layer's view and may start text-pattern cycling, which builds rotated copies of a text
 * layer's pattern bitmap. A handler delays the start of that cycling, and a background loop then
 * swaps the drawables until stopAnimation clears the running flag. Static factories rebuild
 * animations and interpolators from the names that toJson writes.
 */
package com.cyrirex.image_editor.layer_animations;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.cyrirex.image_editor.editor.Layer;
import com.cyrirex.image_editor.editor.TextLayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.fileicons.FileIconLoader;
import common.Logger;

public abstract class LayerAnimation {

    public Layer layer;
    public String name;
    public Interpolator interpolator;
    public LayerAnimationSpeed speed;

    /**
     * One rotation per pattern drawable; while null, text-pattern cycling neither starts nor
     * resets.
     */
    public ArrayList<Integer> textPatternRotations;
    public int timingFactor = 6;
    /**
     * The flag is shared with the background loop in TextPatternStarter; the loop checks it around
     * every sleep and ends once it is false.
     */
    public boolean textPatternRunning;
    /**
     * The index of the drawable being shown, advanced by the background loop and wrapped back to 0
     * at the count of rotations.
     */
    public int textPatternIndex;
    public BitmapDrawable[] textPatternDrawables;

    public Handler handler;

    public enum LayerAnimationTimingType {
        LETTER_BASED,
        WORD_BASED,
        OVERALL_BASED
    }

    public abstract LayerAnimationTimingType getTimingType();

    abstract public void beginAnimation(int startDelay);

    abstract public void applyInitialState();

    abstract public Interpolator createDefaultInterpolator();

    abstract public void stopAnimation();

    abstract public int getAnimationTimingMode();

    abstract public long getAnimationDuration();

    /**
     * An empty or null name gives AccelerateDecelerate. Short aliases and full simple class names
     * are both accepted, and any other name returns null so callers can keep their current
     * interpolator.
     */
    public static Interpolator createInterpolator(String className) {
        if (TextUtils.isEmpty(className)) {
            return new AccelerateDecelerateInterpolator();
        }
        switch (className) {
            case "Bounce":
            case "BounceInterpolator":
                return new BounceInterpolator();
            case "Accelerate":
            case "AccelerateDecelerateInterpolator":
                return new AccelerateDecelerateInterpolator();
            case "Decelerate":
            case "DecelerateInterpolator":
                return new DecelerateInterpolator();
            case "LinearInterpolator":
                return new LinearInterpolator();
            case "Overshoot":
            case "OvershootInterpolator":
                return new OvershootInterpolator();
            case "FastOutSlowInInterpolator":
                return new FastOutSlowInInterpolator();
            case "AnticipateOvershootInterpolator":
                return new AnticipateOvershootInterpolator();
            case "LinearOutSlowInInterpolator":
                return new LinearOutSlowInInterpolator();
            case "FastOutLinearInInterpolator":
                return new FastOutLinearInInterpolator();
            default:
                return null;
        }
    }

    /**
     * Each speed maps to a base duration in milliseconds (SLOW 900, NORMAL 600, FAST 300), which
     * is then multiplied by the timing factor.
     */
    public enum LayerAnimationSpeed {
        SLOW,
        NORMAL,
        FAST;

        public int getIntValue() {
            switch (this) {
                case SLOW:
                    return 900;
                case NORMAL:
                    return 600;
                case FAST:
                default:
                    return 300;
            }
        }

        public static LayerAnimationSpeed getDefault() {
            return NORMAL;
        }

        /**
         * Inverse of getIntValue; any other value, including the 0 that optInt gives for a missing
         * key, maps to NORMAL.
         */
        public static LayerAnimationSpeed fromIntValue(int value) {
            switch (value) {
                case 900:
                    return SLOW;
                case 600:
                    return NORMAL;
                case 300:
                    return FAST;
                default:
                    return NORMAL;
            }
        }
    }

    public static LayerAnimation createDefault(Layer parsingLayer) {
        Logger.log("createDefault animation for : " + parsingLayer.getClass().getSimpleName());
        return new FadeInAnimation(parsingLayer);
    }

    /**
     * Accepts both an older long class name and a current short one for most types. An unknown
     * name falls back to createDefault rather than null.
     */
    public static LayerAnimation createFromJson(Layer parsingLayer, JSONObject values) throws JSONException {
        LayerAnimation animation = null;
        final String className = values.getString("className");
        switch (className) {
            case "FadeInOverallLayerAnimation":
            case "FadeInAnimation":
                animation = new FadeInAnimation(parsingLayer);
                break;
            case "NoneOverallLayerAnimation":
            case "NoneAnimation":
                animation = new NoneAnimation(parsingLayer);
                break;
            case "FadeInAndScaleInOverallLayerAnimation":
                animation = new FadeInAndScaleInOverallLayerAnimation(parsingLayer);
                break;
            case "FadeInAndScaleOutOverallLayerAnimation":
                animation = new FadeInAndScaleOutOverallLayerAnimation(parsingLayer);
                break;
            case "SlideInFromBottomOverallLayerAnimation":
            case "SlideFromBottomAnimation":
                animation = new SlideFromBottomAnimation(parsingLayer);
                break;
            case "SlideInFromBottomLeftOverallLayerAnimation":
            case "SlideFromBottomLeftAnimation":
                animation = new SlideFromBottomLeftAnimation(parsingLayer);
                break;
            case "SlideInFromBottomRightOverallLayerAnimation":
            case "SlideFromBottomRightAnimation":
                animation = new SlideFromBottomRightAnimation(parsingLayer);
                break;

            case "SlideInFromTopOverallLayerAnimation":
            case "SlideFromTopAnimation":
                animation = new SlideFromTopAnimation(parsingLayer);
                break;
            case "SlideInFromTopLeftOverallLayerAnimation":
            case "SlideFromTopLeftAnimation":
                animation = new SlideFromTopLeftAnimation(parsingLayer);
                break;
            case "SlideInFromTopRightOverallLayerAnimation":
            case "SlideFromTopRightAnimation":
                animation = new SlideFromTopRightAnimation(parsingLayer);
                break;

            case "SlideInFromLeftOverallLayerAnimation":
            case "SlideFromLeftAnimation":
                animation = new SlideFromLeftAnimation(parsingLayer);
                break;

            case "SlideInFromRightOverallLayerAnimation":
            case "SlideFromRightAnimation":
                animation = new SlideFromRightAnimation(parsingLayer);
                break;
            default:
                animation = createDefault(parsingLayer);
        }

        // getString throws if the key is missing. A name createInterpolator does not know leaves
        // the interpolator unset, so the subclass default is created on first use.
        final Interpolator interpolator = LayerAnimation.createInterpolator(values.getString("interpolatorName"));
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        animation.setSpeed(LayerAnimationSpeed.fromIntValue(values.optInt("speed")));
        return animation;
    }

    /**
     * Returns early for non-text layers, for null rotations, and for text layers with no selected
     * pattern. Otherwise it builds one repeat-tiled rotated drawable per rotation and schedules
     * the cycling to start once startDelay has passed.
     */
    public void beginTextPatternAnimations(final int startDelay) {
        if (!(layer instanceof TextLayer)) {
            log("beginTextPatternAnimations skipping since not text layer");
            return;
        }
        if (textPatternRotations == null) {
            log("beginTextPatternAnimations skipping since textPattenAnimationSettings is null");
            return;
        }
        final TextLayer textLayer = (TextLayer) layer;
        if (TextUtils.isEmpty(textLayer.getSelectedTextPattern())) {
            return;
        }
        Bitmap textPatternSelectedBitmap = textLayer.getSelectedTextPatternBitmap();
        textPatternDrawables = new BitmapDrawable[textPatternRotations.size()];
        textPatternIndex = 0;
        int baseSleepTime = Logger.getInt(textLayer.getParentActivity(), EditorAnimationPreset.gifSleepTimeoutKey, 50);
        // Slower speeds make the cycling proportionally slower: FAST keeps 2, NORMAL uses 4 and
        // SLOW uses 8.
        int speedFactor = 2;
        switch (getSpeed()) {
            case NORMAL:
                speedFactor = 4;
                break;
            case SLOW:
                speedFactor = 8;
                break;
        }
        // Example: base 50, timing factor 1 and NORMAL give 50 × 1 × 4 = 200 ms between pattern
        // frames.
        final int sleepTimeout = (int) (baseSleepTime * getTimingFactor() * (speedFactor));
        int tempCurrentTextPatternDrawablesIndex = 0;
        log("beginTextPatternAnimations beginning rotation : " + startDelay);
        // one tiled, rotated copy of the pattern bitmap per configured rotation
        for (final Integer thisRotation : textPatternRotations) {
            BitmapDrawable bmd = new BitmapDrawable(textLayer.getParentActivity().getResources(), FileIconLoader.rotateBitmap(textPatternSelectedBitmap, thisRotation));
            bmd.setTileModeX(Shader.TileMode.REPEAT);
            bmd.setTileModeY(Shader.TileMode.REPEAT);
            log("beginTextPatternAnimations rotating : " + thisRotation + " | " + bmd);
            textPatternDrawables[tempCurrentTextPatternDrawablesIndex] = bmd;
            tempCurrentTextPatternDrawablesIndex = tempCurrentTextPatternDrawablesIndex + 1;
        }
        // A Handler built with no argument binds to the calling thread's Looper, so this method
        // must run on a thread that has one.
        handler = new Handler();
        // The flag is set before posting, so the loop sees it as running when it starts; a stop
        // call during the delay lets the loop exit at its first check.
        textPatternRunning = true;
        handler.postDelayed(new TextPatternStarter(this, sleepTimeout, speedFactor, textLayer), startDelay);
    }

    /**
     * Clears the running flag before any guard, so the background loop ends even for layers that
     * then return early.
     */
    public void stopTextPatternAnimations() {
        textPatternRunning = false;
        log("stopTextPatternAnimations called");
        if (!(layer instanceof TextLayer)) {
            log("stopTextPatternAnimations skipping since not text layer");
            return;
        }
        if (textPatternRotations == null) {
            log("stopTextPatternAnimations skipping since textPattenAnimationSettings is null");
            return;
        }
        final TextLayer textLayer = (TextLayer) layer;
        if (!TextUtils.isEmpty(textLayer.getSelectedTextPattern())) {
            textPatternIndex = 0;
            // Restoring the pattern from its filename is posted to the view's thread, so the text
            // view is changed only there.
            textLayer.getElementView().post(new Runnable() {
                @Override
                public void run() {
                    textLayer.updateTextPatternUsingFilename(textLayer.getSelectedTextPattern());
                }
            });
        }
    }

    public int getTimingFactor() {
        return timingFactor;
    }

    /**
     * Speed value times timing factor, for example NORMAL 600 × 6 = 3600 ms.
     */
    public long calculateDuration() {
        final long speedDuration = this.getSpeed().getIntValue();
        return speedDuration * getTimingFactor();
    }

    /**
     * Entry timing factor; the presets use it for entry, and getEndTimingFactor's 6 for exit.
     */
    public int getStartTimingFactor() {
        return 1;
    }

    public int getEndTimingFactor() {
        return 6;
    }

    /**
     * Twice calculateDuration, for example 2 × 600 × 1 = 1200 ms for NORMAL at factor 1.
     */
    public long getTotalDuration() {
        return calculateDuration() * 2;
    }

    public int getFps() {
        return 30;
    }

    public String getName() {
        return name;
    }

    /**
     * The default comes from the subclass on first use and is then cached, so later
     * setInterpolator calls replace it.
     */
    public Interpolator getInterpolator() {
        if (interpolator == null) {
            interpolator = createDefaultInterpolator();
        }
        return interpolator;
    }

    /**
     * A null speed is replaced with NORMAL and stored, so the value read back is never null.
     */
    public LayerAnimationSpeed getSpeed() {
        if (speed == null) {
            speed = LayerAnimationSpeed.getDefault();
        }
        return speed;
    }

    public void log(String text) {
        Logger.log(getClass().getSimpleName(), text);
    }

    public void setTimingFactor(int timingFactor) {
        this.timingFactor = timingFactor;
    }

    public LayerAnimation(Layer layer, String name) {
        this.layer = layer;
        this.name = name;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setSpeed(LayerAnimationSpeed speed) {
        this.speed = speed;
    }

    /**
     * The interpolator's simple class name matches a case in createInterpolator for every class
     * that method creates, so a save-and-load keeps the curve.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject values = new JSONObject();
        values.put("className", this.getClass().getSimpleName());
        values.put("friendlyName", this.getName());
        values.put("speed", this.getSpeed().getIntValue());
        values.put("interpolatorName",  this.getInterpolator().getClass().getSimpleName());
        return values;
    }

    public void setTextPatternRotations(ArrayList<Integer> textPatternRotations) {
        this.textPatternRotations = textPatternRotations;
    }

    @Override
    public String toString() {
        return name + " - " + " : " + this.speed + " : " + this.getInterpolator() + " | " + this.textPatternRotations;
    }

    /**
     * Keeps only frames whose count is a multiple of 50 × timing factor, for example 0, 300, 600
     * at factor 6.
     */
    public boolean shouldSkipFrame(long videoFramesCount) {
        if (videoFramesCount % (50 * getTimingFactor()) == 0) {
            return false;
        } else {
            return true;
        }
    }
}
