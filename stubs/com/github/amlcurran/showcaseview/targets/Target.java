// Stand-in for the unserved library ShowcaseView (com.github.amlcurran.showcaseview): what a
// showcase points at.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

public interface Target {
    /** The point to showcase, in window coordinates, or null when it cannot be found. */
    Point getPoint();
}
