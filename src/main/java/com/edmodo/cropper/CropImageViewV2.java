package com.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The crop dialog's cropper: the edmodo CropImageView, declared in the dialog's layout.
 */
public class CropImageViewV2 extends CropImageView {

    public CropImageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
