/*
 * Extends a color picker dialog with three additions: a row of recent-color swatches, an
 * eyedropper that picks a color from an image exported by the editor, and a hex readout of the
 * preview color. onStart, onResume and onLayoutChanged all call bindViews, which caches the
 * preview and hex views and schedules a hex label refresh. resizeLayout builds the swatch row and,
 * when fitWidth is set, resizes the picker square, divider and eye icon. The static recentColors
 * list is shared by every instance. A swatch click or a successful image pick dismisses the dialog
 * and reports the color through listener.onOk.
 */
package colorpicker;

import app.blur.ColorPickDialog;
import common.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrirex.image_editor.editor.Editor;
import com.cyrirex.image_editor.editor.Layer;

import java.util.ArrayList;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;

import yuku.ambilwarna.AmbilWarnaSquare;

public class ColorPickerDialog2 extends colordialog.ColorPickerDialog2 {

    /**
     * Static, so it outlives any one dialog; index 0 is the most recent color. buildSwatches seeds
     * it with four defaults when it is empty.
     */
    public static ArrayList<Integer> recentColors = new ArrayList<>();
    /**
     * When true, resizeLayout sizes the picker square from the screen width and fixes the divider
     * and eye widths at 30 dp.
     */
    public boolean fitWidth;
    public Editor editor;
    /**
     * Null until bindViews first finds it in the dialog; it is looked up once and then reused.
     */
    public TextView hexLabel=null;
    public View previewView=null;
    /**
     * Kept here as well as in the superclass so the inner listeners can call onOk with this dialog
     * as the source.
     */
    public colordialog.ColorPickerDialog2.ColorPickedListener listener;

    public ColorPickerDialog2(Editor editor, int color, ColorPickedListener listener) {
        super(editor.getParentActivity(), color, listener);
        this.editor = editor;
        this.fitWidth = false;
        this.listener  = listener;
    }

    public ColorPickerDialog2(Editor editor, int color, boolean fitWidth, ColorPickedListener listener) {
        super(editor.getParentActivity(), color, fitWidth, listener);
        this.editor = editor;
        this.fitWidth = fitWidth;
        this.listener = listener;
    }

    // Moves the color to the front of the recent list, keeping at most 15 entries
    public static void addRecentColor(int color){
        // Removing by indexOf uses the int-index overload; passing the int color to remove() would
        // treat it as a position, not as a value.
        if(recentColors.contains(color)) recentColors.remove(recentColors.indexOf(color));
        recentColors.add(0,color);
        // Each call adds one entry, so dropping one tail entry keeps the cap. For example, 15
        // entries plus a new color makes 16, and the oldest is dropped.
        if(recentColors.size() > 15) recentColors.remove(recentColors.size() - 1);
    }

    /**
     * The selected layer is cleared before export and restored right after it, on both the success
     * path and the failure path.
     */
    public void pickColorFromImage() {
        final Layer selectedLayer = editor.getSelectedLayer();
        if (selectedLayer != null) {
            editor.clearSelectedLayer();
        }
        // The export and fragment display are posted to this thread's Handler, so they run later
        // rather than inside the click.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap temporaryBitmap = editor.exportAsBitmapForTemporaryUse(0.5f);
                    if (selectedLayer != null) {
                        editor.setSelectedLayer(selectedLayer);
                    }

                    androidx.fragment.app.DialogFragment fragment = ColorPickDialog.newInstance(temporaryBitmap, new ImagePickCallback());
                    fragment.setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogCustomTheme);
                    fragment.show(editor.getParentActivity().getSupportFragmentManager(), "fragment_pick_color_from_image");
                } catch (Error | Exception e) {
                    if (selectedLayer != null) {
                        editor.setSelectedLayer(selectedLayer);
                    }
                    Logger.logError("Error in pickColorFromImage " + e);
                }
            }

            public class ImagePickCallback implements ColorPickDialog.ColorPickListener {

                @Override
                public void onColorPicked(int color) {
                    getDialog().dismiss();
                    // The dialog is dismissed whether or not a color came back; only a value other
                    // than -1 reaches the listener.
                    if(color != -1) listener.onOk(ColorPickerDialog2.this,color);
                }

                public void onPickCancelled() {
                    logDebug("onPickColorFromImageCancelled");
                }
            }
        });
    }

    /**
     * Each view is looked up only while its field is still null, so the repeated calls from the
     * lifecycle hooks reuse the cached views.
     */
    public void bindViews() {
        if(previewView == null){
            previewView = getDialog().findViewById(R.id.bitMatrixAmbiDialogPreview);
        }
        if(hexLabel == null){
            hexLabel = getDialog().findViewById(R.id.bitMatrixAmbiDialogPreviewHex);
        }

        android.os.Handler handler = new android.os.Handler();
        // The label is filled in from the preview's background 50 ms later, not immediately.
        handler.postDelayed(new HexLabelUpdater(),50);
    }

    /**
     * Writes the hex text only when the preview background is a ColorDrawable. Any exception, such
     * as one from a view that was never found, is swallowed and leaves the label unchanged.
     */
    public class HexLabelUpdater implements Runnable {
        @Override
        public void run() {
            try {
                if (previewView.getBackground() != null && previewView.getBackground() instanceof ColorDrawable){
                    hexLabel.setText(Logger.colorToHex((ColorDrawable) previewView.getBackground()));
                }
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        bindViews();
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        bindViews();
    }

    @Override
    public void resizeLayout(){
        // The superclass layout runs first; the swatch row and width tweaks are applied on top of
        // it.
        super.resizeLayout();
        try {
            Context context = getDialog().getContext();
            buildSwatches();
            if (fitWidth) {
                AmbilWarnaSquare pickerSquare = getDialog().findViewById(R.id.bitMatrixAmbiDialogPicker);
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) pickerSquare.getLayoutParams();
                // The picker width is the screen width minus 140 dp, clamped to between 190 and
                // 230 dp. For example, if 140, 190 and 230 dp come to 420, 570 and 690 px, a 1440
                // px screen gives 1020 and is capped at 690, while a 900 px screen gives 480 and
                // is raised to 570.
                llp.width = MyKeyboardApplication.getDeviceScreenInfo().widthPixels
                        - Logger.dpToPx(context,140);
                if (llp.width > Logger.dpToPx(context,230)) {
                    llp.width = Logger.dpToPx(context,230);
                } else if (llp.width < Logger.dpToPx(context,190)) {
                    llp.width = Logger.dpToPx(context,190);
                }
                pickerSquare.setLayoutParams(llp);

                View divider = getDialog().findViewById(R.id.bitMatrixAmbiDialogDivider);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                lp.width = Logger.dpToPx(context,30);
                divider.setLayoutParams(lp);

                ImageView eye = getDialog().findViewById(R.id.bitMatrixAmbiDialogEye);
                RelativeLayout.LayoutParams eyelp = (RelativeLayout.LayoutParams) eye.getLayoutParams();
                eyelp.width = Logger.dpToPx(context,30);
                eye.setLayoutParams(eyelp);
                eye.setScaleType(ImageView.ScaleType.FIT_CENTER);
                eye.setImageResource(R.drawable.dictionary_pen);
                // The same drawable is set as both the image and the background of the eye view.
                eye.setBackgroundResource(R.drawable.dictionary_pen);
            }
        }catch(Exception e){
            Logger.logError("Error in AmbiWarna " + e);
        }
    }

    public void buildSwatches(){
        // Seeding writes into the static list, so these four defaults remain for later dialogs
        // until addRecentColor pushes them out.
        if(recentColors.size() == 0){
            recentColors.add(Color.BLACK);
            recentColors.add(-2145902814);
            recentColors.add(-16481597);
            recentColors.add(-3667189);
        }

        Context context = getDialog().getContext();
        RelativeLayout swatchContainer = getDialog().findViewById(R.id.bitMatrixAmbiDialogRecentColors);
        // Places the swatch row below the hue picker, with 10 dp above and below it.
        RelativeLayout.LayoutParams loutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int outerMargin = Logger.dpToPx(context,10);
        int margin = Logger.dpToPx(context,3);
        loutParams.topMargin = outerMargin;
        loutParams.bottomMargin = outerMargin;
        loutParams.addRule(RelativeLayout.BELOW, R.id.bitMatrixAmbiDialogHuePicker);

        // color swatches
        LinearLayout colorSwatchContainer;
        // The row is inflated without a parent; its layout params come from loutParams when it is
        // added at the end.
        View colorSwatchRow = LayoutInflater.from(context).inflate(R.layout.colorpicker_dialog_color_swatch_row,null,false);
        colorSwatchContainer = colorSwatchRow.findViewById(R.id.colorSwatchContainer);
        ColorSwatchClickListener colorSwatchClickListener = new ColorSwatchClickListener();
        for (Integer color : recentColors) {
            logDebug("adding color : " + color);
            View colorSwatchView = LayoutInflater.from(context).inflate(R.layout.colorpicker_dialog_color_swatch,null,false);
            // Each swatch is 50 by 35 dp with 3 dp on every side.
            ViewGroup.MarginLayoutParams swatchLout = new LinearLayout.LayoutParams(Logger.dpToPx(context,50), Logger.dpToPx(context,35));
            swatchLout.setMargins(margin, margin,margin, margin);
            colorSwatchView.setLayoutParams(swatchLout);
            View colorView = colorSwatchView.findViewById(R.id.bitmatrixColorPickerDialogRecentcolorswatchColor);
            int swatchColor = color;
            colorView.setBackgroundColor(swatchColor);
            // The color is stored as the tag so the single shared click listener can read it back
            // from the clicked view.
            colorSwatchView.setTag(swatchColor);
            colorSwatchView.setOnClickListener(colorSwatchClickListener);
            colorSwatchContainer.addView(colorSwatchView);
        }

        logDebug("colors size : " + recentColors.size() + " , " + colorSwatchContainer.getChildCount());

        // The eyedropper lives inside the inflated row, so it is wired here rather than in
        // bindViews.
        colorSwatchRow.findViewById(R.id.bitmatrixAmbiWarnaDialogEyedropper).setOnClickListener(new PickFromImageClickListener());

        // Each call adds another row view to the container.
        swatchContainer.addView(colorSwatchRow, loutParams);
    }

    public void logDebug(String s) {
        Logger.log("AmbilWarnaV2", s);
    }




    /**
     * Dismisses first, then reports the tagged color. It does not call addRecentColor, so clicking
     * a swatch leaves the list order unchanged.
     */
    public class ColorSwatchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
            int integerColor = (Integer)v.getTag();
            listener.onOk(ColorPickerDialog2.this,integerColor);
        }
    }

    public class PickFromImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pickColorFromImage();
        }
    }

}
