/*
 * Shows a GuideDialogEnable over a fullscreen portrait screen and finishes when the dialog goes
 * away, whether the user taps it or four seconds pass. The "guide_type" extra, 100 when missing,
 * is passed to the dialog to choose its layout. It also decides whether closing opens the
 * input-method picker through SimpleSetupActivity's static simpleAct.
 */
package com.android.inputmethod.latin.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import krk.anime.animekeyboard.R;

public class GuideActivity extends Activity{

    GuideDialogEnable guideDialog;
    int type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
        type = getIntent().getIntExtra("guide_type", 100);
        setContentView(R.layout.activity_dutch);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        guideDialog = new GuideDialogEnable(this, type);
        guideDialog.setCanceledOnTouchOutside(true);
        guideDialog.setCancelable(true);
        guideDialog
                .setAnimationEnable(true);
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Type 100 is what a missing extra gives. Only other types open the picker, and
                // they need SimpleSetupActivity.simpleAct to be set.
                if (type != 100){
                    SimpleSetupActivity.simpleAct.invokeInputMethodPicker();
                }
                finish();
            }
        });
        guideDialog.show();

        Handler handler = new Handler();
        // Closes automatically after 4000 ms. This goes through the dialog's overridden dismiss,
        // so the out-animation plays and the dismiss listener above then finishes this activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideDialog.dismiss();
            }
        }, 4000);
    }
}
