/*
 * Shows a bitmap in a full-screen, untitled crop view and reports either the cropped bitmap or a
 * cancellation to a CropListener. onCreateDialog builds the bare window, onCreateView inflates the
 * layout and runs setupViews, and onStart stretches the window. Cancel, close and back all go
 * through cancel(). The crop button hands over cropView.getCroppedImage() and dismisses.
 */
package app.blur;

import krk.anime.animekeyboard.R;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.cyrirex.boilerplate.utils.IntSize;
import com.edmodo.cropper.CropImageViewV2;

import app.fileicons.FileIconLoader;
import app.fileicons.FileIconLoader.SizePresets;
import base.BaseDialogFragment;
import androidx.annotation.NonNull;

public class CropDialog extends BaseDialogFragment {

	public CropListener listener;
	public CropImageViewV2 cropView;
	public Bitmap bitmap;

	/**
	 * Shared by both buttons and the back key, so each of these exits reports
	 * onImageCroppingCancelled before the dialog closes.
	 */
	private void cancel() {
		listener.onImageCroppingCancelled();
		dismiss();
	}

	public static CropDialog newInstance(Bitmap bitmap, CropListener listener) {
		CropDialog dialog = new CropDialog();

		dialog.listener = listener;
		dialog.bitmap = bitmap;

		return dialog;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return contentView = inflater.inflate(R.layout.c_crop_dialog_layout, container, false);
	}

	@Override
	public void setupViews() {
		findViews();
		bindClickListeners();
		initCropView();

		// Scaling happens only when both sides are smaller than standardSize. An image that is
		// narrower but not shorter, for example, is shown as is.
		if (bitmap.getWidth() < SizePresets.standardSize.getWidth()
				&& bitmap.getHeight() < SizePresets.standardSize.getHeight()) {
			log(" scaling image"+ IntSize.fromBitmap(bitmap));
			// The resized copy replaces bitmap, so it is what cropView shows and crops.
			bitmap = FileIconLoader.resizeBitmapToPreferredSize(bitmap, SizePresets.largeIconSize);
			log(" scaled image"+IntSize.fromBitmap(bitmap));
		} else {
			log("Not scaling image"+IntSize.fromBitmap(bitmap));
		}

		cropView.setImageBitmap(bitmap);
	}

	@Override
	public void findViews() {

	}

	@Override
	public void bindClickListeners() {
		contentView.findViewById(R.id.buttonCancel).setOnClickListener(
				new CancelButtonListener());
		contentView.findViewById(R.id.buttonCloseDialog).setOnClickListener(
				new CloseButtonListener());
		contentView.findViewById(R.id.buttonCropImage).setOnClickListener(
				new CropButtonListener());
	}

	public final void initCropView() {
		cropView = (CropImageViewV2) contentView
				.findViewById(R.id.imageCropView);

		cropView.setGuidelines(1);
	}

	@SuppressLint("ResourceType")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Overriding onBackPressed sends the back key through cancel() so the listener hears of
		// it.
		Dialog dialog = new Dialog(getActivity(), getTheme()) {

			@Override
			public void onBackPressed() {
				cancel();
			}

		};

		// Window features must be requested before content is set on the window, which is why this
		// runs here rather than after the view exists.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		return dialog;
	}

	@Override
	@NonNull
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		onCreateContentView(inflater, container);
		// If closesWhenRestoredWithout reports true for the listener, the inflated view is
		// returned unconfigured and setupViews is skipped.
		if (closesWhenRestoredWithout(listener)) {
			return contentView;
		}

		setupViews();

		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// safety check
		Dialog dialog = getDialog();
		if (dialog != null) {
			// enable full screen
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
	}

	public static interface CropListener {
		public void onImageCropped(Bitmap croppedBitmap);

		public void onImageCroppingCancelled();
	}

	public class CancelButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			cancel();
		}

	}

	public class CloseButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			cancel();
		}

	}

	public class CropButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The listener gets the cropped bitmap before dismiss.
			listener.onImageCropped(cropView.getCroppedImage());
			dismiss();
		}

	}
}
