package app.ui.loading;

import app.ui.base.PageItem;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import krk.anime.animekeyboard.R;

/**
 * Loading page that inflates dialog_loading_one. The theme and the style return the same resource
 * id.
 */
@SuppressLint("NewApi")
public class LoadingDialogOne extends PageItem {
    /**
     * Static, so every instance shares one value. isDialogCancelable returns whatever it holds at
     * the time of the call.
     */
    public static boolean cancelableFlag = true;

    @Override
    public int getThemeRes() {
        return 2131099908;
    }

    @Override
    public int getStyleRes() {
        return 2131099908;
    }

    @Override
    public boolean isDialogCancelable() {
        return cancelableFlag;
    }

    @Override
    public String getMessage() {
        return "Please Wait...";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading_one, container, false);
    }
}
