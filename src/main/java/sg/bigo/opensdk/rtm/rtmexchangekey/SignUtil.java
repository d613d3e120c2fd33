/*
 * Keeps one key-exchange padding size for the whole process; volatile makes each write visible to
 * readers on other threads.
 */
package sg.bigo.opensdk.rtm.rtmexchangekey;

/** Key-exchange signing settings. */
public final class SignUtil {
    /** Random padding size of key-exchange packets. */
    public static volatile int randPkgSize;

    private SignUtil() {
    }

    public static void setRandPkgSize(int size) {
        randPkgSize = size;
    }
}
