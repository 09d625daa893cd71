package core;

import android.content.BroadcastReceiver;

import common.Logger;

/**
 * Broadcast receiver whose log lines carry the receiver's class name.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    public void log(String message) {
        Logger.log(getClass().getSimpleName(), message);
    }
}
