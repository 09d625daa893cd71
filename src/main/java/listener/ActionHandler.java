package listener;

import com.android.inputmethod.latin.LatinIME;

/**
 * Receives the commands of the in-keyboard setting pages: a command code to run, or the request
 * to close the open page and show the menu again.
 */
public interface ActionHandler {
    void handleCommand(LatinIME ime, int code);

    void dismissPageView();
}
