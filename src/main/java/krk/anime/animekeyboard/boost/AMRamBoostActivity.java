/*
 * Runs a memory-boost screen. On creation it records a memory snapshot and starts
 * BackgroundAppKiller on the installed launcher apps. It then attaches a listener to the Lottie
 * view that acts when the animation ends. At that point, if the activity is still alive, the
 * animation is hidden and the content shows available and total memory formatted by MemoryUtils. A
 * counter animates up to the size of the change in available memory since the snapshot. Back
 * returns to KeyboardMainActivity, and the restart button relaunches this activity so the boost
 * runs again.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;

import java.text.DecimalFormat;

import base.ActivityState;
import base.BaseActivity;
import krk.anime.animekeyboard.diy.AMCustomTextViewMainTitle;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import krk.anime.animekeyboard.R;

public class AMRamBoostActivity extends BaseActivity {

    public LottieAnimationView animationView;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Baseline taken before any process is killed; it stays null when no ActivityManager is
     * available, and then the counter is hidden.
     */
    public ActivityManager.MemoryInfo initialMemoryInfo;
    public RelativeLayout contentLayout;
    public AMCounterTextView counterView;
    public AMCustomTextViewMainTitle titleView;
    public TextView valueView;

    private void init() {
        animationView = findViewById(R.id.ram_animation_view);
        contentLayout = findViewById(R.id.ram_content_layout);
        counterView = findViewById(R.id.ram_counter_text);
        valueView = findViewById(R.id.ram_value_text);
        titleView = findViewById(R.id.ram_title_text);
        // The counter shows two fixed decimals, so 150 appears as "150.00".
        counterView.setDecimalFormat(new DecimalFormat("0.00"));

        findViewById(R.id.ram_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A new instance is needed because the boost only runs from onCreate; finishing first
        // keeps just one copy of this screen on the stack.
        findViewById(R.id.ram_restart_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(AMRamBoostActivity.this, AMRamBoostActivity.class);
                startActivity(intent);
            }
        });
    }

    public void boostMemory() {
        initialMemoryInfo = MemoryUtils.getMemoryInfo(this);
        // The kill runs on a background thread with no callback and is not awaited, so the later
        // reading is simply whatever memory looks like when the animation ends.
        BackgroundAppKiller.killBackgroundApps(this, null);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            @SuppressLint("WrongConstant")
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The animation can end after the activity has begun finishing, so views are
                // touched only when ActivityState.isAlive accepts this activity.
                if (ActivityState.isAlive(AMRamBoostActivity.this)) {
                    contentLayout.setVisibility(RelativeLayout.VISIBLE);
                    animationView.setVisibility(View.GONE);
                    ActivityManager.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo(AMRamBoostActivity.this);
                    if (memoryInfo != null) {
                        // For example, 3221225472 available bytes give 3 GB, shown as "3 GB".
                        String availableText = MemoryUtils.formatBytes((double) memoryInfo.availMem).format(" ");
                        String totalText = MemoryUtils.formatBytes((double) memoryInfo.totalMem).format(" ");
                        valueView.setText(availableText);
                        titleView.setText(totalText);
                        if (initialMemoryInfo != null) {
                            // The difference may be negative when available memory fell.
                            // formatBytes picks the unit by magnitude and abs drops the sign, so a
                            // gain of 157286400 bytes and a loss of 157286400 bytes both show 0 to
                            // 150 " MB". The call passes 2000L, 0.0f and that magnitude.
                            MemoryUtils.FormattedSize formattedSize = MemoryUtils.formatBytes((double) (memoryInfo.availMem - initialMemoryInfo.availMem));
                            float abs = Math.abs((float) formattedSize.value);
                            counterView.setSuffix(" " + formattedSize.unit);
                            counterView.animateValues(2000L, 0.0f, abs);
                        } else {
                            counterView.setVisibility(View.GONE);
                        }
                    } else {
                        // Without any memory info there is nothing to show, so all three texts are
                        // hidden and only the content layout appears.
                        valueView.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);
                        counterView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, KeyboardMainActivity.class);
        // By the standard flag rules, CLEAR_TOP returns to an existing KeyboardMainActivity and
        // drops whatever sits above it in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from the portrait lock is swallowed so the screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_ram_boost);


        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();

        // init must run first, because boostMemory adds its listener to animationView and the
        // listener writes to views that init looks up.
        init();
        boostMemory();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
