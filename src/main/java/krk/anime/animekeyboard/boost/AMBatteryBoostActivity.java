/*
 * Shows a battery boost screen. onCreate binds the views and buttons, then runBoost reads memory
 * info, asks BackgroundAppKiller to kill background apps and registers a listener on the Lottie
 * animation. When that animation ends and the activity is still alive, the result layout replaces
 * the animation and the counter counts up to a randomly drawn saved-battery figure. Restart
 * finishes this instance and starts a new one, which runs the whole sequence again.
 */
package krk.anime.animekeyboard.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;

import java.text.DecimalFormat;

import base.ActivityState;
import base.BaseActivity;
import boostutils.RandomUtils;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

public class AMBatteryBoostActivity extends BaseActivity {

    public LottieAnimationView animationView;
    public RelativeLayout contentLayout;
    public ImageView restartButton;

    public AMCounterTextView counterText;
    public ActivityManager.MemoryInfo memoryInfo;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * runBoost must run after the views are bound, because it attaches its listener to
     * animationView.
     */
    public void runBoost() {

        memoryInfo = MemoryUtils.getMemoryInfo(this);

        BackgroundAppKiller.killBackgroundApps(this, null);

        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The animation can end after the activity is gone; ActivityState.isAlive makes
                // the UI update skip that case.
                if (ActivityState.isAlive(AMBatteryBoostActivity.this)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.GONE);

                    // The figure comes from RandomUtils.randomInt with bounds 3 and 12 and is
                    // counted over 2000 ms, using the whole-number format set in onCreate.
                    final int savedBattery = RandomUtils.randomInt(getAppContext(),3, 12);
                    counterText.animateValues(2000, savedBattery);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, KeyboardMainActivity.class);
        // NEW_TASK with CLEAR_TOP returns to the main screen and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {}

        setContentView(R.layout.activity_battery_boost);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor =  prefs.edit();

        counterText = findViewById(R.id.counter_text);
        animationView = findViewById(R.id.animationView);
        // The "0" format makes the counter show whole numbers, for example 7 rather than 7.0.
        counterText.setDecimalFormat(new DecimalFormat("0"));

        ImageView backButton = findViewById(R.id.back_button);
        restartButton = findViewById(R.id.restartButton);
        contentLayout = findViewById(R.id.contentLayout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing before starting the new instance keeps only one boost screen on the
                // stack.
                finish();
                Intent intent = new Intent(AMBatteryBoostActivity.this, AMBatteryBoostActivity.class);
                startActivity(intent);
            }
        });

        runBoost();
    }
}
