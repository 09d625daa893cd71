// Stand-in for the unserved library ImagePicker (com.nguyenhoanglam.imagepicker): the builder that
// starts ImagePickerActivity for a result (extra Config.EXTRA_IMAGES: the picked Images). The
// folder view, the done button and the number indicator belong to the library's own gallery
// screen; the system picker used here has its own, so those settings are only carried along.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.nguyenhoanglam.imagepicker.model.Config;

public class ImagePicker {
    private final Activity activity;
    private final Fragment fragment;
    private final Config config = new Config();

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker with(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        config.folderMode = folderMode;
        return this;
    }

    public ImagePicker setCameraOnly(boolean cameraOnly) {
        config.cameraOnly = cameraOnly;
        return this;
    }

    public ImagePicker setFolderTitle(String folderTitle) {
        config.folderTitle = folderTitle;
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        config.multipleMode = multipleMode;
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        config.maxSize = maxSize;
        return this;
    }

    public ImagePicker setAlwaysShowDoneButton(boolean alwaysShowDoneButton) {
        config.alwaysShowDoneButton = alwaysShowDoneButton;
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        config.showCamera = showCamera;
        return this;
    }

    public ImagePicker setRequestCode(int requestCode) {
        config.requestCode = requestCode;
        return this;
    }

    public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
        config.keepScreenOn = keepScreenOn;
        return this;
    }

    public ImagePicker setShowGif(boolean showGif) {
        config.showGif = showGif;
        return this;
    }

    public ImagePicker setShowNumberIndicator(boolean showNumberIndicator) {
        config.showNumberIndicator = showNumberIndicator;
        return this;
    }

    public void start() {
        Context context = activity != null ? activity : fragment.getContext();
        Intent intent = new Intent(context, ImagePickerActivity.class).putExtra(Config.EXTRA_CONFIG, config);
        if (activity != null) activity.startActivityForResult(intent, config.requestCode);
        else fragment.startActivityForResult(intent, config.requestCode);
    }
}
