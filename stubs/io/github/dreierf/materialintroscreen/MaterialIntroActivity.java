// Stand-in for the unserved library material-intro-screen (io.github.dreierf.materialintroscreen): an
// Activity that pages through the added slides with a ViewPager and a "Next" button, takes each
// slide's colours, keeps the user on a slide that cannot be left yet (showing its message), and calls
// onLastSlidePassed() when the user goes on from the last slide.
package io.github.dreierf.materialintroscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class MaterialIntroActivity extends FragmentActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private LinearLayout root;
    private ViewPager pager;
    private Button nextButton;
    private FragmentPagerAdapter adapter;
    private int shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        root.addView(nextButton, lp);
        setContentView(root);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position > shown && !slides.get(shown).canMoveFurther()) {
                    refuse(slides.get(shown));
                    pager.setCurrentItem(shown);
                } else {
                    shown = position;
                    applyColours(slides.get(position));
                }
            }
        });
        nextButton.setOnClickListener(v -> {
            if (slides.isEmpty()) return;
            SlideFragment slide = slides.get(pager.getCurrentItem());
            if (!slide.canMoveFurther()) refuse(slide);
            else if (pager.getCurrentItem() == slides.size() - 1) onLastSlidePassed();
            else pager.setCurrentItem(pager.getCurrentItem() + 1);
        });
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        if (slides.size() == 1) applyColours(slide);
    }

    /** Called when the user goes on from the last slide. */
    public void onLastSlidePassed() {
    }

    private void refuse(SlideFragment slide) {
        Toast.makeText(this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    private void applyColours(SlideFragment slide) {
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        int button = ContextCompat.getColor(this, slide.buttonsColor());
        // darker than the page so the button stands out when both colours are the same
        nextButton.setBackgroundColor(Color.rgb(Color.red(button) * 3 / 5, Color.green(button) * 3 / 5, Color.blue(button) * 3 / 5));
    }
}
