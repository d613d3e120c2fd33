/*
 * Builds one instance of each SDK part and hands them out through getters. Every part that needs
 * another receives this context in its constructor and looks the other part up through its getter.
 * The state, client config and statistics come from field initializers, so they exist before the
 * constructor body runs. The remaining parts are final and are each assigned once, in the
 * constructor's order.
 */
package sg.bigo.opensdk.api.impl;

import android.content.Context;
import android.os.Looper;

import app.session.AudioService;
import app.session.MediaSdkState;
import app.session.VideoService;
import media.sdk.core.lbs.client.LbsClient;
import sg.bigo.opensdk.api.IAVContext;
import standin.LbsServer;
import statistics.core.report.StatisticsManager;

/** The SDK's start: creates every part, in an order that works, and joins them. */
public class AVContext implements IAVContext {
    /**
     * Field initializers run before the constructor body, so these three exist before any part
     * below is built, and a part may read them from its own constructor.
     */
    private final MediaSdkState mediaSdkState = new MediaSdkState();
    private final DeveloperInfo developerInfo;
    private final ClientConfig clientConfig = new ClientConfig();
    private final StatisticsManager statisticsManager = new StatisticsManager();
    private final AVEngineCallbackWrapper avEngineCallback;
    private final LbsClient lbs;
    private final VideoService videoService;
    private final AudioService audioService;
    private final TokenManager tokenManager;
    private final UserAccountManager userAccountManager;
    private final UserMicConnector userMicConnector;
    private final ChannelManager channelManager;
    private final ApolloConfig apolloConfig;

    /**
     * A part that calls a getter in its own constructor gets null for any part assigned after it.
     * For example, TokenManager would see getChannelManager return null.
     */
    public AVContext(Context context, String appId, LbsServer lbsServer) {
        developerInfo = new DeveloperInfo(appId);
        // The wrapper is given the main looper, and it exists before any service is built.
        avEngineCallback = new AVEngineCallbackWrapper(this, Looper.getMainLooper());
        lbs = new LbsClient(lbsServer);
        // VideoService receives the state directly as well as through this context.
        videoService = new VideoService(context, this, mediaSdkState);
        audioService = new AudioService(this);
        tokenManager = new TokenManager(this);
        userAccountManager = new UserAccountManager(this);
        userMicConnector = new UserMicConnector(this);
        channelManager = new ChannelManager(this);
        // Given the application context rather than the caller's context, which may be an Activity
        // with a shorter life.
        apolloConfig = new ApolloConfig(this, context.getApplicationContext());
        // Runs only once both services exist, and makes the audio service a listener of the video
        // config.
        videoService.addVideoConfigListener(audioService);
    }

    @Override public MediaSdkState getMediaSdkState() { return mediaSdkState; }
    @Override public AVEngineCallbackWrapper getAVEngineCallback() { return avEngineCallback; }
    @Override public VideoService getVideoService() { return videoService; }
    @Override public AudioService getAudioService() { return audioService; }
    @Override public StatisticsManager getStatisticsManager() { return statisticsManager; }
    @Override public UserMicConnector getUserMicConnector() { return userMicConnector; }
    @Override public UserAccountManager getUserAccountManager() { return userAccountManager; }
    @Override public TokenManager getTokenManager() { return tokenManager; }
    @Override public DeveloperInfo getDeveloperInfo() { return developerInfo; }
    @Override public LbsClient getLbs() { return lbs; }
    @Override public ClientConfig getClientConfig() { return clientConfig; }
    @Override public ChannelManager getChannelManager() { return channelManager; }
    public ApolloConfig getApolloConfig() { return apolloConfig; }
}
