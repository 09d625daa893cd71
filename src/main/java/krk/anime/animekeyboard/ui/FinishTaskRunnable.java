/*
 * Runnable that finishes the given main activity and removes its task when run, posted with a
 * delay by the exit dialog.
 */
package krk.anime.animekeyboard.ui;

public class FinishTaskRunnable implements Runnable {

    private final KeyboardMainActivity activity;

    public FinishTaskRunnable(KeyboardMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishAndRemove();
    }
}
