// Stand-in for the unserved library MagicIndicator (net.lucode.hackware.magicindicator): a text title
// whose colour turns from normal to selected as it becomes the current tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
