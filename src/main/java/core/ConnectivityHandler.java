package core;

import app.erp.receiver.ErpUpdateReceiver;

import krk.anime.animekeyboard.MyKeyboardApplication;

/**
 * What the app does when the device gets back online: the editor's online content (templates,
 * clip art, frames) is synced again.
 */
public class ConnectivityHandler {

    public static void onInternetConnected() {
        ErpUpdateReceiver.syncDataFromErp(MyKeyboardApplication.getContext(), false, null);
    }
}
