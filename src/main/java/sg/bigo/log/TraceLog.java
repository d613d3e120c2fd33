/*
 * Forwards i straight to Log.i; the private constructor leaves only static calls.
 */
package sg.bigo.log;

import sg.bigo.opensdk.utils.Log;

/** Trace lines of the EGL code, written to the SDK's log. */
public final class TraceLog {
    private TraceLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
