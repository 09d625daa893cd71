// Stand-in for the unserved library material-intro-screen (io.github.dreierf.materialintroscreen): one
// page of the intro, a Fragment that names its colours and says whether the user may go on from it.
package io.github.dreierf.materialintroscreen;

import androidx.fragment.app.Fragment;

public class SlideFragment extends Fragment {

    /** Colour resource of the page background. */
    public int backgroundColor() {
        return android.R.color.white;
    }

    /** Colour resource of the intro's buttons while this page shows. */
    public int buttonsColor() {
        return android.R.color.darker_gray;
    }

    public boolean canMoveFurther() {
        return true;
    }

    /** Shown when the user tries to leave a page whose canMoveFurther() is false. */
    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
