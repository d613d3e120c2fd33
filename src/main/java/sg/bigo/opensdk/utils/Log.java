/*
 * Forwards each call to android.util.Log at the same level and tag. String.valueOf turns a null
 * message into the text null, so the platform call always gets a message. One w overload also
 * passes a throwable for its stack trace.
 */
package sg.bigo.opensdk.utils;

/** The SDK's log: every line goes to the platform log under the caller's tag. */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        android.util.Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
