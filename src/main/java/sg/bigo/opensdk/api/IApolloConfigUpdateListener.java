/*
 * Receives the updated settings as a map from Short key to string value.
 */
package sg.bigo.opensdk.api;

import java.util.HashMap;

public interface IApolloConfigUpdateListener {
    void onSettingsUpdate(HashMap<Short, String> configs);
}
