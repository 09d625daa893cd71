package krk.anime.animekeyboard;

import android.content.Context;
import android.content.Intent;

import com.android.inputmethod.latin.setup.ContextUtils;

import java.util.TimerTask;

/**
 * Polled while the user is in the system's input method settings: once this keyboard is enabled the
 * task stops and, when asked to, brings the set-up screen back to the front.
 */
public class KeyboardCheckTask extends TimerTask {
    private final Context context;
    private final boolean returnToSetup;

    public KeyboardCheckTask(Context context, boolean returnToSetup) {
        this.context = context;
        this.returnToSetup = returnToSetup;
    }

    @Override
    public void run() {
        if (!ContextUtils.isKeyboardEnabled(context)) return;
        cancel();
        if (returnToSetup) {
            context.startActivity(new Intent(context, AnimeSetKeypadKeyBoardActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }
}
