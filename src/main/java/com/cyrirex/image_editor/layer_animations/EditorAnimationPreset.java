/*
 * Base class for presets that drive the layer animations of one Editor. A subclass picks a default
 * layer order, sets entry or exit timing on each animation, starts the animations with staggered
 * delays, and stops them. A shared timing factor, 6 by default, scales the step duration, the
 * per-frame sleep timeout and the frame-skip modulus. createFromJson rebuilds a preset from the
 * class simple name that toJson writes. The nested order type decides the sequence in which every
 * pass visits the layers.
 */
package com.cyrirex.image_editor.layer_animations;

import android.content.Context;

import com.cyrirex.image_editor.editor.Editor;
import com.cyrirex.image_editor.editor.Layer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;

public abstract class EditorAnimationPreset {

    /**
     * Settings keys read through Logger.getInt for the base per-frame sleep, with defaults of 40
     * for MP4 and 50 for GIF; LayerAnimation reads the GIF key as well.
     */
    public static String mp4SleepTimeoutKey = "SLEEP_TIMEOUT_FOR_MAIN_WHILE_LOOP_MP4";
    public static String gifSleepTimeoutKey = "SLEEP_TIMEOUT_FOR_MAIN_WHILE_LOOP_GIF";

    public Editor editor;
    public String friendlyName;
    /**
     * While null, getOrderType falls back to the subclass's getDefaultOrderType.
     */
    public EditorAnimationOrderType orderType = null;

    /**
     * With the default of 6, the step duration is 3600 ms, the GIF sleep timeout is 300 and a GIF
     * keeps one frame in every 300.
     */
    public int timingFactor = 6;
    public EditorAnimationPreset(Editor editor, String friendlyName) {
        log("EditorAnimationPreset : " + editor);
        this.editor = editor;
        this.friendlyName = friendlyName;
    }

    public abstract EditorAnimationOrderType getDefaultOrderType();

    /**
     * Matches only the two simple class names that toJson writes and returns null for any other
     * name. The friendly name is not read back, because each constructor sets its own.
     */
    public static EditorAnimationPreset createFromJson(Editor parsingEditor, JSONObject values) throws JSONException {
        final String className = values.getString("className");
        switch (className) {
            case "FadeInAllLayersEditorAnimationPreset":
                return new FadeInAllLayersEditorAnimationPreset(parsingEditor);
            case "CustomEditorAnimationPreset":
                return new CustomEditorAnimationPreset(parsingEditor);
            default:
                return null;
        }
    }

    public static EditorAnimationPreset createDefault(Editor parsingEditor) {
        return new FadeInAllLayersEditorAnimationPreset(parsingEditor);
    }

    public int getTimingFactor() {
        return timingFactor;
    }

    /**
     * 600 times the timing factor, for example 600 × 6 = 3600; getTotalDuration doubles this to
     * 7200.
     */
    public long getStepDuration() {
        return 600 * getTimingFactor();
    }

    public long getTotalDuration() {
        return getStepDuration() * 2;
    }

    public int getFps() {
        return 30;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public EditorAnimationOrderType getOrderType() {
        if (this.orderType == null) {
            return getDefaultOrderType();
        }
        return this.orderType;
    }

    public abstract void applyAnimationMode(boolean isEntry);

    /**
     * The stored base value (default 50 for GIF, 40 for MP4) times the timing factor, so a factor
     * of 6 gives 300 for GIF and 240 for MP4.
     */
    public int getSleepTimeout(Context context, boolean isGif) {
        if (isGif) {
            return getTimingFactor() * Logger.getInt(context, gifSleepTimeoutKey, 50);
        } else {
            return getTimingFactor() * Logger.getInt(context, mp4SleepTimeoutKey, 40);
        }
    }

    public void log(String text) {
        Logger.log(getClass().getSimpleName(), text);
    }

    public abstract void beginLayerAnimations(boolean isEntry);
    public abstract void finishLayerAnimations();
    public abstract long calculateTotalDuration();

    /**
     * Gives layers indexes 0, 10, 20 and so on in the order's sequence and keeps each layer's
     * timing mode. CUSTOM order is left untouched, so layers keep their own indexes.
     */
    public void applyAnimationIndexes() {
        if (getOrderType() != EditorAnimationOrderType.CUSTOM) {
            int counter = -1;
            for (Layer thisLayer : getOrderType().getAnimatableLayersInOrder(this.editor)) {
                counter = counter + 1;
                thisLayer.setAnimationIndexAndMode(counter * 10, thisLayer.getAnimationTimingMode());
            }
        }
    }

    public void setTimingFactor(int timingFactor) {
        this.timingFactor = timingFactor;
    }

    public void resetLayerStates() {
        for (Layer thisLayer : getOrderType().getAnimatableLayersInOrder(this.editor)) {
            if (thisLayer.getSelectedAnimation() != null) {
                thisLayer.getSelectedAnimation().applyInitialState();
            }
        }
    }

    public void setOrderType(EditorAnimationOrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * A frame is kept only when its count is a multiple of 50 × factor for GIF or 40 × factor for
     * MP4; with factor 6, GIF frames 0, 300, 600 and so on are kept and all others are skipped.
     */
    public boolean shouldSkipFrame(long videoFramesCount, boolean isGif) {
        if (isGif) {
            if (videoFramesCount % (50 * getTimingFactor()) != 0) {
                return true;
            }
        } else {
            if (videoFramesCount % (40 * getTimingFactor()) != 0) {
                return true;
            }
        }
        return false;
    }

    public void stopAllAnimations() {
        for (Layer thisLayer : getOrderType().getAnimatableLayersInOrder(this.editor)) {
            if (thisLayer.getSelectedAnimation() != null) {
                thisLayer.getSelectedAnimation().stopAnimation();
            }
        }
    }

    /**
     * The className value written here is the key createFromJson switches on.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject values = new JSONObject();
        values.put("className", this.getClass().getSimpleName());
        values.put("friendlyName", this.getFriendlyName());
        return values;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public enum EditorAnimationOrderType {

        CUSTOM,
        TOP_TO_BOTTOM;

        public static EditorAnimationOrderType getDefault() {
            return TOP_TO_BOTTOM;
        }

        public static void log(String subject) {
            Logger.log("EditorAnimationOrderType", subject);
        }

        /**
         * Orders layers by ascending position y, so the layer with the smaller y comes first; the
         * result is a plain difference of the two y values.
         */
        public class LayerPositionComparator implements Comparator<Layer> {

            @Override
            public int compare(Layer objA, Layer objB) {
                log("Diff compare : " + objB.getLayerType().name() + " | " + objA.getLayerType().name() + " || " + (objB.getPosition().y - objA.getPosition().y));
                return  objA.getPosition().y - objB.getPosition().y;
            }
        }

        /**
         * CUSTOM returns the editor's list as given. TOP_TO_BOTTOM sorts the list returned by
         * getAnimatableLayers in place by y before returning it.
         */
        public ArrayList<Layer> getAnimatableLayersInOrder(Editor editor) {
            if (this == CUSTOM) {
                return editor.getAnimatableLayers();
            } else if (this == TOP_TO_BOTTOM) {
                final ArrayList<Layer> animatableLayers = editor.getAnimatableLayers();
                Collections.sort(animatableLayers, new LayerPositionComparator());
                return animatableLayers;
            } else {
                return editor.getAnimatableLayers();
            }
        }
    }
}
