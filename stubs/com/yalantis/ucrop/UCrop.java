// Stand-in for the unserved library uCrop (com.yalantis.ucrop): collects the source and
// destination Uris and the options in a Bundle for UCropFragment, which crops with the served
// edmodo cropper.
package com.yalantis.ucrop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

public class UCrop {
    public static final int RESULT_ERROR = 96;
    static final int ROTATE = 2;
    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
    static final String EXTRA_ALLOWED_GESTURES = "com.yalantis.ucrop.AllowedGestures";
    static final String EXTRA_ASPECT_RATIO_SELECTED = "com.yalantis.ucrop.AspectRatioSelectedByDefault";
    static final String EXTRA_ASPECT_RATIO_TITLES = "com.yalantis.ucrop.AspectRatioTitles";
    static final String EXTRA_ASPECT_RATIO_VALUES = "com.yalantis.ucrop.AspectRatioValues";

    private final Bundle bundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        bundle.putParcelable(EXTRA_INPUT_URI, source);
        bundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        bundle.putAll(options.getOptionBundle());
        return this;
    }

    public UCropFragment getFragment() {
        // The callback is null here, so a fragment made this way reports nothing, whereas uCrop's
        // fragment takes its callback from the host it attaches to.
        return UCropFragment.newInstance(bundle, null);
    }

    public static class Options {
        private final Bundle optionBundle = new Bundle();

        public Bundle getOptionBundle() {
            return optionBundle;
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(EXTRA_COMPRESSION_FORMAT, format.name());
        }

        /** The gestures allowed on the scale, rotate and aspect-ratio tabs: bit flags, 1 scale, ROTATE rotate. */
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            optionBundle.putIntArray(EXTRA_ALLOWED_GESTURES, new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        /**
         * An out-of-range default is accepted and later skipped by selectRatio, whereas uCrop
         * throws IllegalArgumentException; uCrop also stores the AspectRatio objects as a
         * parcelable list rather than as title and value arrays.
         */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... aspectRatios) {
            String[] titles = new String[aspectRatios.length];
            float[] values = new float[aspectRatios.length * 2];
            for (int i = 0; i < aspectRatios.length; i++) {
                titles[i] = aspectRatios[i].getAspectRatioTitle();
                values[2 * i] = aspectRatios[i].getAspectRatioX();
                values[2 * i + 1] = aspectRatios[i].getAspectRatioY();
            }
            optionBundle.putInt(EXTRA_ASPECT_RATIO_SELECTED, selectedByDefault);
            optionBundle.putStringArray(EXTRA_ASPECT_RATIO_TITLES, titles);
            optionBundle.putFloatArray(EXTRA_ASPECT_RATIO_VALUES, values);
        }
    }
}
