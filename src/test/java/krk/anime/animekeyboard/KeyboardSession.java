package krk.anime.animekeyboard;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard as the user meets it: an app's text field has focus and Android has started the keyboard service
 * for it (created the service, given it the window token, the field's InputConnection and EditorInfo, and shown
 * its window, which creates the input view).
 */
public final class KeyboardSession {
    public final Activity activity;
    public final EditText editor;
    public final LatinIME ime;
    public final InputView inputView;

    public KeyboardSession() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        ime = Robolectric.buildService(LatinIME.class).create().get();
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        InputMethod im = ime.onCreateInputMethodInterface();
        // the window token the system gives the keyboard's window (attachToken needs a window manager service)
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, info);
        ime.showWindow(true);
        inputView = ime.mKeyboardSwitcher.getInputView();
    }
}
