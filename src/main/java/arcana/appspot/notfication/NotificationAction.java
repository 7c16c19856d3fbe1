/*
 * Action names for the notification service and its buttons; each constant's toString result
 * serves as an Intent action string.
 */
package arcana.appspot.notfication;

public enum NotificationAction {
    ACTION_NOTIFICATION_UPDATE,                 //Update notification UI
    ACTION_NOTIFICATION_PRESSED_SEARCH,
    ACTION_NOTIFICATION_PRESSED_SEARCH_TEXT,
    ACTION_NOTIFICATION_PRESSED_MICROPHONE,
    ACTION_NOTIFICATION_PRESSED_RECENT,
    ACTION_NOTIFICATION_PRESSED_SETTINGS,
    ACTION_NOTIFICATION_PRESSED_HIDE,           //Hide notification UI
    ;
}
