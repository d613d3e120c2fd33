/*
 * Getters for the SDK's shared parts, so each part reaches the others through one context.
 * AudioService, for one, reports connection changes through getChannelManager. MediaSdkState, the
 * LBS link, the video and audio services, and the token, account, mic and statistics parts all
 * come from here.
 */
package sg.bigo.opensdk.api;

import app.session.AudioService;
import app.session.MediaSdkState;
import app.session.VideoServiceApi;
import media.sdk.core.lbs.client.LbsService;
import sg.bigo.opensdk.api.impl.ClientConfig;
import sg.bigo.opensdk.api.impl.DeveloperInfo;
import sg.bigo.opensdk.api.impl.TokenManager;
import sg.bigo.opensdk.api.impl.UserAccountManager;
import sg.bigo.opensdk.api.impl.UserMicConnector;
import statistics.core.report.StatisticsManager;

/** The SDK's parts, as the start joined them. */
public interface IAVContext {
    MediaSdkState getMediaSdkState();

    IAVEngineCallbackEx getAVEngineCallback();

    VideoServiceApi getVideoService();

    AudioService getAudioService();

    StatisticsManager getStatisticsManager();

    UserMicConnector getUserMicConnector();

    UserAccountManager getUserAccountManager();

    TokenManager getTokenManager();

    DeveloperInfo getDeveloperInfo();

    LbsService getLbs();

    ClientConfig getClientConfig();

    IChannelManagerEx getChannelManager();
}
