package actions;

/**
 * Broadcast actions of the app.
 */
public class IntentActions {
    /** Sent after the system keyboard picker was shown to switch to this keyboard. */
    public static final String ACTION_IME_PICKER_SHOWN = "krk.anime.animekeyboard.action.IME_PICKER_SHOWN";
}
