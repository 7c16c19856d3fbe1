/*
 * Wraps android.util.Log so that every level passes through the same gate. Each call asks the
 * AppSession singleton whether the session is pending, and only then forwards the prefixed tag and
 * the message to Log. Because the check runs on every call, logging starts and stops as the
 * session state changes, with no setup needed.
 */
package arcana.appspot.util;

import android.util.Log;

import arcana.appspot.session.AppSession;

/**
 * Prepends "Appspot:: " to the tag and logs only while
 * {@linkplain AppSession} is pending.
 */
public class Logger {

	public static int debug(String tag, String msg) {
		// -1 is returned when the message is suppressed; otherwise the caller gets the value that
		// android.util.Log returned.
		int log = -1;
		boolean logIt = AppSession.getInstance().isPending();
		if (logIt) {
			log = Log.d("Appspot:: " + tag, msg);
		}
		return log;
	}

	public static int error(String tag, String msg) {
		int log = -1;
		boolean logIt = AppSession.getInstance().isPending();
		if (logIt) {
			log = Log.e("Appspot:: " + tag, msg);
		}
		return log;
	}

	public static int errorWithThrowable(String tag, String msg, Throwable error) {
		int log = -1;
		boolean logIt = AppSession.getInstance().isPending();
		if (logIt) {
			// The throwable is passed on to Log, which appends its stack trace to the message.
			log = Log.e("Appspot:: " + tag, msg, error);
		}
		return log;
	}

	public static int debugWithThrowable(String tag, String msg, Throwable error) {
		int log = -1;
		boolean logIt = AppSession.getInstance().isPending();
		if (logIt) {
			log = Log.d("Appspot:: " + tag, msg, error);
		}
		return log;
	}

	public static int info(String tag, String msg) {
		int log = -1;
		boolean logIt = AppSession.getInstance().isPending();
		if (logIt) {
			log = Log.i("Appspot:: " + tag, msg);
		}
		return log;
	}

	public static int warn(String tag, String msg) {
		int log = -1;
		boolean logIt = AppSession.getInstance().isPending();
		if (logIt) {
			log = Log.w("Appspot:: " + tag, msg);
		}
		return log;
	}

	public static int warnWithThrowable(String tag, String msg, Throwable error) {
		int log = -1;
		boolean logIt = AppSession.getInstance().isPending();
		if (logIt) {
			log = Log.w("Appspot:: " + tag, msg, error);
		}
		return log;
	}
}
