/*
 * Names the widget actions createPendingIntent turns into launch PendingIntents.
 */
package arcana.appspot.ui.widget;

public enum WidgetAction {
	ACTION_WIDGET_PRESSED_SEARCH,
	ACTION_WIDGET_PRESSED_SEARCH_TEXT,
	ACTION_WIDGET_PRESSED_MICROPHONE,
	ACTION_WIDGET_PRESSED_RECENT,
	ACTION_WIDGET_PRESSED_SETTINGS;	
}
