// Stand-in for the unserved library ImagePicker (com.nguyenhoanglam.imagepicker): the picker's
// settings, passed to ImagePickerActivity, and the result's extra name.
package com.nguyenhoanglam.imagepicker.model;

import java.io.Serializable;

public class Config implements Serializable {
    public static final String EXTRA_CONFIG = "ImagePickerConfig";
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    public boolean folderMode;
    public boolean cameraOnly;
    public String folderTitle = "Album";
    public boolean multipleMode = true;
    public int maxSize = Integer.MAX_VALUE;
    public boolean alwaysShowDoneButton;
    public boolean showCamera = true;
    public int requestCode = 100;
    public boolean keepScreenOn;
    public boolean showGif;
    public boolean showNumberIndicator;
}
