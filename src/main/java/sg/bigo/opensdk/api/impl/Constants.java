/*
 * getLogTag prefixes the class's simple name, so ChannelManager gives AV_SDK_ChannelManager. The
 * private constructor stops instances.
 */
package sg.bigo.opensdk.api.impl;

public final class Constants {
    public static final boolean DEBUG_ENABLED = false;

    private Constants() {
    }

    public static String getLogTag(Class<?> clazz) {
        return "AV_SDK_" + clazz.getSimpleName();
    }
}
