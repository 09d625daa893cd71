/*
 * Shows a looping help slideshow in a LoopViewPager fed by HelpPagerAdapter. Both the close button
 * and the back key finish the activity.
 */
package com.gardeno;

import tutorial.HelpPagerAdapter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.libloop.LoopViewPager;

import krk.anime.animekeyboard.R;

public class AMHelpActivity extends Activity {
    public LoopViewPager vp;
    public ImageView btnClose;

    public void initViewPager() {
        vp = (LoopViewPager) findViewById(R.id.viewpager_amhelp);
        vp.setAdapter(new HelpPagerAdapter(AMHelpActivity.this));
        vp.setLooperPic(true);
    }

    /**
     * Back closes this screen directly rather than going through any pager history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API level 26 (Android O) leaves the orientation unspecified. Every other level
        // locks the screen to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.amhelp_main);


        // The pager is looked up with findViewById, so this must come after setContentView.
        initViewPager();

        btnClose = (ImageView) findViewById(R.id.amhelp_close_button);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


}
