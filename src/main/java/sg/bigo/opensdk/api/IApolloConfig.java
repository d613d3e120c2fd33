/*
 * Keys are boxed Short values, the same key type as the map IApolloConfigUpdateListener receives.
 * Listeners are added with registerListener and removed with unRegisterListener.
 */
package sg.bigo.opensdk.api;

import com.polly.mobile.mediasdk.RTCLbsNetworkConfig;

/** The server config: LBS network config, per-flag lookup, update listeners, test environment. */
public interface IApolloConfig {
    RTCLbsNetworkConfig getLbsNetworkConfg();

    void registerListener(IApolloConfigUpdateListener listener);

    void unRegisterListener(IApolloConfigUpdateListener listener);

    String getConfigByKey(Short key);

    void setTestEnv(boolean isTest);
}
