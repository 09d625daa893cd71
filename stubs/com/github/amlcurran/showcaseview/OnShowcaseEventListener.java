// Stand-in for the unserved library ShowcaseView (com.github.amlcurran.showcaseview): the
// showcase's events.
package com.github.amlcurran.showcaseview;

import android.view.MotionEvent;

public interface OnShowcaseEventListener {
    void onShowcaseViewHide(ShowcaseView showcaseView);

    void onShowcaseViewDidHide(ShowcaseView showcaseView);

    void onShowcaseViewTouchBlocked(MotionEvent motionEvent);

    void onShowcaseViewShow(ShowcaseView showcaseView);
}
