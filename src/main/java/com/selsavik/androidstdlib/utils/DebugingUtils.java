package com.selsavik.androidstdlib.utils;

import android.util.Log;

/**
 * provides a replacement or extension for the Android.util.Log class
 * all methods use their tag parameter as log tag and the message parameter as text
 *
 * nothing is logged unless shouldDebug is set, except by the debug methods
 */
@SuppressWarnings("unused")
public class DebugingUtils {
	private static final String SENDER_DEBUG = "Debug";
	/**
	 * Global switch for every logging method here. While it is set, the debug methods throw
	 * instead of logging.
	 */
	public static boolean shouldDebug;

	public static void v(String tag, String message) {
		if (shouldDebug) {
			Log.v(tag, message);
		}
	}

	public static void e(String tag, String message) {
		if (shouldDebug) {
			// Concatenating with "" turns a null tag or message into the text "null" before it
			// reaches Log.
			Log.e("" + tag, ""+ message);
		}
	}

	/**
	 * @param sender: Object that calls the method
	 * @param message: Message to display
	 * @param <T>: Type of an object to display as a tag in logcat
	 */
	public static <T> void e(T sender, String message) {
		// Uses the sender's simple class name as the log tag; a null sender throws
		// NullPointerException.
		e(sender.getClass().getSimpleName(), message);
	}

	public static <T> void w(T sender, String message) {
		w(sender.getClass().getSimpleName(), message);
	}

	public static void d(String tag, String message) {
		if (shouldDebug) {
			Log.d(""+tag, "" + message);
		}
	}

	public static <T> void d(T sender, String message) {
		d(sender.getClass().getSimpleName(), message);
	}

	public static void log(String tag, String message) {
		d(tag, message);
	}

	public static void log(String tag, String message, Throwable throwable) {
		if (shouldDebug) {
			Log.d(""+tag, "" + message, throwable);
		}
	}

	public static void i(String tag, String message) {
		if (shouldDebug) {
			Log.i(""+tag, "" + message);
		}
	}

	public static void d(String message) {
		d(SENDER_DEBUG, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		if (shouldDebug) {
			Log.e(""+tag, "" + message, throwable);
		}
	}

	public static <T> void e(T sender, String message, Throwable throwable) {
		e(sender.getClass().getSimpleName(), message, throwable);
	}

	public static <T> void i(T sender, String message) {
		i(sender.getClass().getSimpleName(), message);
	}

	/**
	 * Delegates with the sender's simple class name as the tag, so a RuntimeException is rethrown
	 * unwrapped in debug mode.
	 */
	public static <T> void debug(T sender, String message, RuntimeException throwable) {
		debug(sender.getClass().getSimpleName(), message, throwable);
	}

	public static <T> void debug(T sender, String message, Throwable throwable) {
		debug(sender.getClass().getSimpleName(), message, throwable);
	}

	public static <T> void v(T sender, String message) {
		v(sender.getClass().getSimpleName(), message);
	}

	/**
	 * Meant for default branches of switch statements that should be unreachable. It logs only
	 * while shouldDebug is set.
	 */
	public static <T> void switchFallthrough(T sender) {
		e(sender, "Switch fallthrough");
	}

	/**
	 * same as
	 * <code>
	 *     if (shouldDebug) {
	 *         throw throwable;
	 *     } else {
	 *         Log.e(tag, message, throwable);
	 *     }
	 * </code>
	 * @param tag
	 *            debug tag, displayed before the message
	 * @param message
	 *            exception message, displayed after the tag
	 * @param throwable
	 *            exception to be thrown in debug build
	 *
	 */
	public static void debug(@SuppressWarnings("SameParameterValue") String tag, String message, RuntimeException throwable) {
		// The RuntimeException is rethrown as is, so its original type and stack trace reach the
		// caller.
		if (shouldDebug) {
			throw throwable;
		} else {
			Log.e(""+tag, "" + message, throwable);
		}
	}

	/**
	 * In debug mode the throwable is wrapped in an IllegalStateException and thrown.
	 * same as
	 * <code>
	 *     if (shouldDebug) {
	 *         throw new IllegalStateException(throwable);
	 *     } else {
	 *         Log.e(tag, message, throwable);
	 *     }
	 * </code>
	 * @param tag
	 *            debug tag, displayed before the message
	 * @param message
	 *            exception message, displayed after the tag
	 * @param throwable
	 *            exception to be thrown in debug build
	 */
	public static void debug(String tag, String message, Throwable throwable) {
		// A general Throwable may be checked, so it is wrapped in an unchecked
		// IllegalStateException to be thrown without a throws clause.
		if (shouldDebug) {
			throw new IllegalStateException(throwable);
		} else {
			Log.e(""+tag, "" + message, throwable);
		}
	}

	public static void w(String tag, String message) {
		if (shouldDebug) {
			Log.w(""+tag, "" + message);
		}
	}
}
