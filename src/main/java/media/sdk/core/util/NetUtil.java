/*
 * Static helpers only; the private constructor blocks instances.
 */
package media.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtil {
    private NetUtil() {
    }

    /**
     * Wall-clock time, which can jump when the clock is set, unlike the elapsedRealtime that
     * LbsClient times requests with.
     */
    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /** The active network's type (ConnectivityManager.TYPE_*), or -1 with none. */
    public static short getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity manager, no active network, or a network not yet connected all give -1.
        return (short) (info == null || !info.isConnected() ? -1 : info.getType());
    }
}
