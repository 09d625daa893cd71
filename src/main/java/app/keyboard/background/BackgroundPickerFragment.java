/*
 * Lets the user choose a keyboard background image from the gallery, a GIF list or an image list,
 * and switch that image on or off. Tapping pick goes through a storage permission request into the
 * image picker (code 100): still images go on to a crop screen (code 92), while GIFs are applied
 * at once; the two list screens return under code 101 and their path is read from the
 * simple_gif_bg preference. Each of these results ends by showing the overlay and preview and
 * refreshing the theme manager and the host preview. The static overlayView doubles as the
 * selection marker, and ColorPickerFragment hides it when a solid color is chosen.
 */
package app.keyboard.background;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.meldevan.PermissionDialogs;
import com.isseiaoki.simplecropview.CropActivity;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;
import krk.anime.animekeyboard.diy_simple.gif_backgrounds.AMGifBackgroundsActivity;
import krk.anime.animekeyboard.diy_simple.image_backgrounds.AMBackgroundsActivity;

public class BackgroundPickerFragment extends Fragment {

    /**
     * Set by the two-argument constructor, or by onAttach when the fragment came from the empty
     * constructor; a value already present is kept.
     */
    public Context context;

    /**
     * Receives refreshPreview after background changes; onAttach fills it only when the parent
     * fragment is a KeyboardThemeFragment, otherwise it stays null.
     */
    public KeyboardThemeFragment keyboardHost;

    /**
     * Static so ColorPickerFragment can hide it; it holds the overlay of the most recently created
     * view, and its visibility is what the preview and clear buttons read as the selected state.
     */
    public static View overlayView;

    public ImageView pickImageButton, clearButton, previewImage, gifButton, imageButton;

    public SharedPreferences preferences;

    public View rootView;

    /**
     * Empty constructor for re-creation by the system; onAttach then supplies context, preferences
     * and host.
     */
    public BackgroundPickerFragment() {
    }

    /**
     * Fills only fields that are still null, so values given to the two-argument constructor win
     * over those taken from the attach context and parent fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (keyboardHost == null) {
            Object parent = getParentFragment();
            if (parent instanceof KeyboardThemeFragment) {
                keyboardHost = (KeyboardThemeFragment) parent;
            }
        }
    }

    /**
     * Preferences come from the default shared preferences of the given context, the same store
     * onAttach would pick.
     */
    @SuppressLint("ValidFragment")
    public BackgroundPickerFragment(KeyboardThemeFragment keyboardHost, Context context) {
        this.context = context;
        this.keyboardHost = keyboardHost;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressLint("WrongConstant")
    public void requestStoragePermission() {
        // Asks for read access to external storage with request code 0; only the onGranted path
        // opens the gallery, and a refusal leads to no action here.
        PermissionDialogs.requestWithRationale(0, getContext(), new PermissionDialogs.PermissionResultListener() {
            @Override
            public void onGranted() {
                launchPicker(BackgroundPickerFragment.this);
            }

            @Override
            public void onResult(boolean granted) {

            }
        }, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
    }

    /**
     * Static helper so the anonymous listener can open the picker on this fragment instance.
     */
    public static void launchPicker(BackgroundPickerFragment fragment) {
        fragment.openImagePicker();
    }

    private int resolveColor(@ColorRes int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    /**
     * The theme manager reloads its background image first, so the host's preview redraw that
     * follows sees the new image.
     */
    public void refreshKeyboard() {
        DiySimpleThemeManager.getInstance().loadBackgroundImage();
        keyboardHost.refreshPreview();
    }

    /**
     * A null drawable from the theme manager leaves whatever the preview already shows.
     */
    public final void loadPreview() {
        Drawable drawable = DiySimpleThemeManager.getInstance().createBackgroundDrawable();
        if (drawable != null) {
            previewImage.setImageDrawable(drawable);
        }
    }

    /**
     * Switches the scheme to a solid background without touching the hasImage flag; callers set
     * that flag themselves.
     */
    public void applySolidBackground() {
        DiySimpleThemeManager.getInstance().getThemeScheme().background.setBackgroundSolid();
        keyboardHost.refreshPreview();
    }

    /**
     * The positive button runs the caller's callback; the negative button only dismisses, so
     * nothing changes.
     */
    public final void showConfirmDialog(String text, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(getActivity())
                .content(text)
                .negativeText(R.string.no)
                .positiveText(R.string.yes)
                .onPositive(callback)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .show();
    }

    public final void openImagePicker() {
        // Request code 100 routes the result to the first case of onActivityResult, and
        // single-selection mode is why that case reads just the first image.
        ImagePicker.with(this)
                .setFolderMode(true)
                .setCameraOnly(false)
                .setFolderTitle("Album")
                .setMultipleMode(false)
                .setMaxSize(10)
                .setShowCamera(false)
                .setAlwaysShowDoneButton(true)
                .setRequestCode(100)
                .setKeepScreenOn(true)
                .setShowNumberIndicator(true)
                .start();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave views and theme state untouched.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 100: {
                    ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
                    final Image pickedImage = images.get(0);

                    // Still images need cropping: the gif path is set from the saved preference
                    // value, and the crop screen is given the theme manager's background file. If
                    // that file is null nothing is launched. Either way this returns early, so the
                    // preview refresh waits for the crop result under code 92.
                    if (!pickedImage.getPath().endsWith(".gif")) {

                        DiySimpleThemeManager.getInstance().setGifBgPath(preferences.getString("simple_gif_bg", ""));

                        File file = DiySimpleThemeManager.getInstance().getBackgroundImageFile();
                        if (file != null) {

                            // the cropped image comes back with request code 92
                            Intent intent = new Intent(context, CropActivity.class);
                            intent.putExtra("image_uri", pickedImage.getPath());
                            intent.putExtra("fromFile", file.getAbsolutePath());
                            startActivityForResult(intent, 92);

                        }
                        return;

                    } else {
                        // A GIF is used as picked, with no cropping, and marks the background as
                        // an image.
                        DiySimpleThemeManager.getInstance().setHasImage(true);
                        DiySimpleThemeManager.getInstance().setGifBgPath(pickedImage.getPath());
                    }
                    // Reached only by the GIF branch, since the still-image branch returned; the
                    // preference entry is left empty.
                    preferences.edit().putString("simple_gif_bg", "").commit();
                    break;
                }
                // The GIF list and the image list both start with code 101; the path is read from
                // the simple_gif_bg preference, then that entry is emptied.
                case 101: {

                    DiySimpleThemeManager.getInstance().setHasImage(true);
                    DiySimpleThemeManager.getInstance().setGifBgPath(preferences.getString("simple_gif_bg", ""));
                    preferences.edit().putString("simple_gif_bg", "").commit();

                    break;
                }

                // Returned from the crop screen started above; only the image flag is set here,
                // and the preview reloads below.
                case 92: {
                    DiySimpleThemeManager.getInstance().setHasImage(true);
                    break;
                }

                // Unknown request codes return before the view and keyboard refresh.
                default:
                    return;
            }

            // Reached for a picked GIF, for 101 and for 92: shows the overlay and preview, reloads
            // the preview drawable, then refreshes the theme manager and host.
            overlayView.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            loadPreview();
            refreshKeyboard();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is handled here; every other code goes to the superclass.
        switch (requestCode) {
            case 2: {
                // An empty array, as from a cancelled request, shows the error toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openImagePicker();
                else
                    Toast.makeText(getActivity(), getString(R.string.toast_storage_error), Toast.LENGTH_SHORT).show();
            }
            return;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_background_picker_gallery, container, false);
        pickImageButton = rootView.findViewById(R.id.iv_pick_image);
        overlayView = rootView.findViewById(R.id.selectedOverlay);
        clearButton = rootView.findViewById(R.id.iv_clear);
        previewImage = rootView.findViewById(R.id.iv_preview);

        // Picking always passes through the permission request first.
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });

        // Without a stored background file there is nothing to preview, so only the clear button
        // shows; with one, the preview shows and the overlay mirrors the theme manager's hasImage
        // flag.
        if (!DiySimpleThemeManager.getInstance().hasBackgroundImageFile()) {
            overlayView.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.VISIBLE);
            loadPreview();
            if (DiySimpleThemeManager.getInstance().hasImage()) {
                overlayView.setVisibility(View.VISIBLE);
            } else {
                overlayView.setVisibility(View.GONE);
            }
        }

        // Tapping the preview re-selects the stored image; it acts only while the overlay is
        // hidden, so repeated taps do nothing.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (overlayView.getVisibility() != View.VISIBLE) {
                    overlayView.setVisibility(View.VISIBLE);
                    DiySimpleThemeManager.getInstance().setHasImage(true);
                    refreshKeyboard();

                    keyboardHost.refreshPreview();
                }
            }
        });

        // Clearing only deselects: it hides the overlay, drops the image flag and falls back to a
        // solid background; nothing here deletes the image file, so the preview can be selected
        // again.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (overlayView.getVisibility() == View.VISIBLE) {
                    overlayView.setVisibility(View.GONE);
                    DiySimpleThemeManager.getInstance().setHasImage(false);
                    applySolidBackground();

                    keyboardHost.refreshPreview();
                }
            }
        });

        // Both list screens use request code 101 and share one result branch.
        gifButton = rootView.findViewById(R.id.giphy);
        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getActivity(), AMGifBackgroundsActivity.class);
                startActivityForResult(i, 101);

            }
        });

        imageButton = rootView.findViewById(R.id.goImage);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getActivity(), AMBackgroundsActivity.class);
                startActivityForResult(i, 101);

            }
        });

        return rootView;
    }
}
