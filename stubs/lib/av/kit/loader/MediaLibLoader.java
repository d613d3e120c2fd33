// Stands in for the native media library loader: reports the ABIs its libraries would be loaded for.
package lib.av.kit.loader;

import android.os.Build;

public final class MediaLibLoader {
    public static String libInfo() {
        return "abi:" + String.join(",", Build.SUPPORTED_ABIS);
    }
}
