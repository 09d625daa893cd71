package app.ui.loading;

import io.github.dreierf.materialintroscreen.SlideFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import krk.anime.animekeyboard.R;

/**
 * Loading page that inflates dialog_loading_two. The background and the buttons use the same colour
 * resource.
 */
@SuppressLint("NewApi")
public class LoadingDialogTwo extends SlideFragment {
    /**
     * Static, so every instance shares one value. canMoveFurther returns whatever it holds at
     * the time of the call.
     */
    public static boolean cancelableFlag = true;

    @Override
    public int backgroundColor() {
        return R.color.intro_slide_color;
    }

    @Override
    public int buttonsColor() {
        return R.color.intro_slide_color;
    }

    @Override
    public boolean canMoveFurther() {
        return cancelableFlag;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Please Wait...";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading_two, container, false);
    }
}
