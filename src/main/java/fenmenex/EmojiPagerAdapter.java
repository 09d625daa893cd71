/*
 * Holds an ordered list of pre-built views and serves them as ViewPager pages. Each view is added
 * to the container when its page is instantiated and removed when the page is destroyed. Pages are
 * matched to their keys by identity, since each view is its own key.
 */
package fenmenex;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class EmojiPagerAdapter extends PagerAdapter
{
	public ArrayList<View> views = new ArrayList<View>();
	
	
	@Override
	public int getCount() { return views.size(); }
	
	@Override
	public boolean isViewFromObject(View v, Object o) { 
		return v == o; 
	}
	
	public int addView(View v)  {
        return addView(v, views.size());
    }
	
	public int addView(View v, int position) {
        views.add(position, v);
        return position;
    }
	
	public View getView(int position)  {
        return views.get(position);
    }
	
	/**
	 * A view not in the list gives index -1, and the list removal then throws.
	 */
	public int removeView(ViewPager pager, View v) {
        return removeViewAt(pager, views.indexOf(v));
    }

    public int removeViewAt(ViewPager pager, int position) {
        // Detaching and reattaching the adapter makes the pager drop its current pages and rebuild
        // them from the shortened list.
        pager.setAdapter(null);
        views.remove(position);
        pager.setAdapter(this);

        return position;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf (object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)  {
        container.removeView (views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)  {
        View v = views.get(position);
        container.addView(v);
        return v;
    }
}
