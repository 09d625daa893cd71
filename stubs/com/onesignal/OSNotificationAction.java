// Stand-in for the unserved library OneSignal (com.onesignal): what the user did with a notification.
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { ActionTaken }

    private final ActionType type;
    private final String actionId;

    public OSNotificationAction(ActionType type, String actionId) {
        this.type = type;
        this.actionId = actionId;
    }

    public ActionType getType() {
        return type;
    }

    public String getActionId() {
        return actionId;
    }
}
