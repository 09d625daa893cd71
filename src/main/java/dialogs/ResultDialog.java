package dialogs;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user the next set-up step while a system screen (input settings or the keyboard
 * picker) is on top of the app, so it is shown as a long toast.
 */
public class ResultDialog {
    private final Context context;

    public ResultDialog(Context context) {
        this.context = context;
    }

    /**
     * success tells whether the keyboard is already enabled (only the switch is left).
     */
    public void showResult(boolean success, String message) {
        Toast.makeText(context.getApplicationContext(), (success ? "\u2713 " : "") + message, Toast.LENGTH_LONG).show();
    }
}
