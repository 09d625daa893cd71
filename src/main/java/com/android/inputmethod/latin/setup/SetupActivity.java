/*
 * Adds a repeating bounce to the setup button for the current step, on top of
 * SimpleSetupActivity's setup flow. Each updateActivity restarts the loop through animateButton,
 * or stops it once the state is DONE. The loop runs as follows: the start runnable picks a button
 * and plays animDown, its end plays animUp, and that end posts the continue runnable 2000 ms
 * later, which plays animDown again. Setting mAnimatedButton to null together with removing
 * pending runnables is what ends the loop.
 */
package com.android.inputmethod.latin.setup;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import krk.anime.animekeyboard.R;

public class SetupActivity extends SimpleSetupActivity {

  public View mAnimatedButton;

  public Handler mHandlerAnim;

  public Animation animDown;
  public Animation animUp;

  /**
   * Replays the down half on whichever button was last chosen, continuing the cycle that the
   * animUp listener schedules.
   */
  public Runnable mRunnableContinueButtonAnim = new Runnable() {
    @Override public void run() {
      mAnimatedButton.startAnimation(animDown);
    }
  };

  private Runnable mRunnableStartButtonAnim = new Runnable() {
    @Override public void run() {
      // Activating takes priority over enabling. If neither is needed, no button is chosen and the
      // loop does not start.
      if (userShouldActivateKeyboard()) {
        mAnimatedButton = mActivateButton;
        mAnimatedButton.startAnimation(animDown);
        setActivateOption();
      } else if (userShouldEnableKeyboard()) {
        mAnimatedButton = mEnableButton;
        mAnimatedButton.startAnimation(animDown);
        setEnableOption();
      }
    }
  };

  @SuppressLint("WrongConstant")
  private void animateButton() {

    // The listeners are set again on every call, which replaces the previous ones, so only one set
    // drives the cycle.
    animDown.setAnimationListener(new AnimationAdapter() {
      @Override
      public void onAnimationEnd(Animation animation) {
        if (mAnimatedButton != null) {
          mAnimatedButton.startAnimation(animUp);
        }
      }
    });

    animUp.setAnimationListener(new AnimationAdapter() {
      @Override
      public void onAnimationEnd(Animation animation) {
        if (mAnimatedButton != null) {
          mHandlerAnim.postDelayed(mRunnableContinueButtonAnim, 2000);
        }
      }
    });

    mEnableButton.setVisibility(View.VISIBLE);
    mActivateButton.setVisibility(View.VISIBLE);

    mEnableButton.clearAnimation();
    mActivateButton.clearAnimation();

    // With no target, any animation callback that still fires will not chain the next step, until
    // the posted start runnable picks a button again.
    mAnimatedButton = null;

    // Removing both pending runnables before posting a new start keeps two bounce loops from
    // running at once after repeated updates.
    mHandlerAnim.removeCallbacks(mRunnableStartButtonAnim);
    mHandlerAnim.removeCallbacks(mRunnableContinueButtonAnim);
    mHandlerAnim.post(mRunnableStartButtonAnim);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } catch (Exception ignored) {

    }

    mHandlerAnim = new Handler();
    animDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
    animUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override
  public void updateActivity() {
    super.updateActivity();
    // The handler is created in onCreate only after super.onCreate returns. The null check covers
    // an update that arrives before then.
    if (mSetupState != SetupState.DONE) {
      animateButton();
    } else if (mHandlerAnim != null) {
      mAnimatedButton = null;
      mHandlerAnim.removeCallbacks(mRunnableStartButtonAnim);
      mHandlerAnim.removeCallbacks(mRunnableContinueButtonAnim);
    }
  }
}
