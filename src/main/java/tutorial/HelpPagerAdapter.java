/*
 * Supplies ViewPager pages from two parallel arrays, inflating a help_page layout for each
 * position and removing it when the pager drops that page.
 */
package tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import krk.anime.animekeyboard.R;

/**
 * The pages of the help screen: one picture and one line of text per step.
 */
public class HelpPagerAdapter extends PagerAdapter {
    /**
     * IMAGES and TEXTS are paired by index. The page count comes from IMAGES, so TEXTS needs at
     * least as many entries.
     */
    private static final int[] IMAGES = {R.drawable.help_page_one, R.drawable.help_page_two, R.drawable.help_page_three};
    private static final int[] TEXTS = {R.string.help_page_one, R.string.help_page_two, R.string.help_page_three};

    private final Context context;

    public HelpPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the key object that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without attaching it, so it can be added explicitly and returned as
        // its own key.
        View page = LayoutInflater.from(context).inflate(R.layout.help_page, container, false);
        ((ImageView) page.findViewById(R.id.help_image)).setImageResource(IMAGES[position]);
        ((TextView) page.findViewById(R.id.help_text)).setText(TEXTS[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
