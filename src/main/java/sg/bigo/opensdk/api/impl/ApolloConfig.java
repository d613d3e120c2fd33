/*
 * Keeps a map of server config strings keyed by a short flag, first loaded from a native on-disk
 * cache and then refreshed by a one-minute timer. Each refresh asks the LBS client for a flag's
 * config. If that does not return usable data, it posts the same request as JSON over HTTP, first
 * to a primary URL and then once to a backup URL. A delivered config is first applied locally
 * (flag 1 sets the key-exchange padding size, flag 4 feeds audio and video settings). It is then
 * written to the native cache, whose returned map replaces confMap, and registered listeners are
 * then notified on the main thread.
 */
package sg.bigo.opensdk.api.impl;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.polly.mobile.mediasdk.MediaCrossPlatformApi;
import com.polly.mobile.mediasdk.RTCLbsNetworkConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.aestron.common.annotation.Nullable;
import sg.bigo.opensdk.api.IAVContext;
import sg.bigo.opensdk.api.IApolloConfig;
import sg.bigo.opensdk.api.IApolloConfigUpdateListener;
import sg.bigo.opensdk.lbs.proto.room.SdkType;
import sg.bigo.opensdk.libreport.biz.Timer;
import sg.bigo.opensdk.rtm.rtmexchangekey.SignUtil;
import sg.bigo.opensdk.utils.Log;

import media.sdk.core.lbs.client.LbsClient;
import media.sdk.core.lbs.client.LbsResponseCallback;
import sdk.media.base.network.proto.ConfigRequest;
import sdk.media.base.network.proto.ConfigResponse;
import media.sdk.core.util.InternalThreads;
import media.sdk.core.util.NetUtil;

public class ApolloConfig implements IApolloConfig {

    public static final String TAG = "ApolloConfig";
    /**
     * JSON key read from the flag-1 config by parseLbsInfo to size the key-exchange padding.
     */
    public static final String KEY_EXCHANGE_KEY_PADDING_SIZE = "exchange_padding_size";
    /**
     * Used when there is no cache at all, when the flag-1 config is empty, or when the key is
     * absent from it.
     */
    public static final int DEFAULT_EXCHANGE_KEY_PADDING_SIZE = 200;

    public IAVContext mAVContext;
    /**
     * Flag to raw config string; replaced as a whole by whatever map the native cache calls
     * return, so it can become null and readers check for that.
     */
    public HashMap<Short, String> confMap = new HashMap<>();
    /**
     * Dispatch iterates over a copy, so a listener may register or unregister from inside its
     * callback without a ConcurrentModificationException.
     */
    public List<IApolloConfigUpdateListener> mApolloConfigUpdateListener = new ArrayList<>();
    /**
     * Read only when an HttpConfigFetcher is built, where it picks the test URL and the test
     * service name.
     */
    public boolean isTest;
    /**
     * Count of timer ticks so far; incremented after the flags are checked, so the first tick sees
     * 0 and pulls every flag.
     */
    public int mTick = 0;
    public Context mContext;
    /**
     * Shared by all instances; returned when no usable flag-1 config exists and overwritten by
     * each successful parse in getLbsNetworkConfg.
     */
    public static RTCLbsNetworkConfig mDefaultLbsNetworkConfig = new RTCLbsNetworkConfig(new ArrayList<String>(),
            new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Integer>());

    // config flag -> refresh interval, counted in timer ticks
    public Map<Short, Integer> refreshIntervalConfig = new HashMap<Short, Integer>() {{
        // With Integer.MAX_VALUE, mTick % interval is 0 only at tick 0, so flag 1 is pulled once
        // at start-up.
        put((short) 1, Integer.MAX_VALUE);
        // With a one-minute tick, flags 3 and 4 are pulled at ticks 0, 30, 60 and so on, i.e.
        // every 30 minutes.
        put((short) 3, 30);
        put((short) 4, 30);
    }};

    /**
     * Returns at once; cache loading and the timer run later on the internal handler thread, so
     * until then getters see an empty confMap and the default LBS config.
     */
    public ApolloConfig(IAVContext avContext, Context context) {
        mAVContext = avContext;
        this.mContext = context;
        InternalThreads.handler().post(() -> {
            String filesdir = mContext.getFilesDir().getAbsolutePath();
            if (filesdir == null) {
                filesdir = "";
            }
            // The native call loads cached configs from the app files directory and its result
            // replaces the empty initial map.
            confMap = MediaCrossPlatformApi.instance().initializeServerConfigCacheDir(filesdir);
            Log.i(TAG, "cache dir is " + filesdir);
            Log.i(TAG, "ApolloConfig: init config " + confMap);
            // With a cache, parseLbsInfo applies the cached flag-1 padding (or the default if flag
            // 1 is missing); with no cache the default is applied directly.
            if (confMap != null) {
                parseLbsInfo(confMap.get((short) 1));
            } else {
                SignUtil.setRandPkgSize(DEFAULT_EXCHANGE_KEY_PADDING_SIZE);
            }
            // Tick callback runs on the internal handler. Example: at tick 0 all three flags are
            // pulled; at tick 30, 30 % 30 == 0 pulls flags 3 and 4, while 30 % MAX_VALUE == 30
            // skips flag 1.
            Timer timer = new Timer(60 * 1000, () -> {
                for (Map.Entry<Short, Integer> entry : refreshIntervalConfig.entrySet()) {
                    short flag = entry.getKey();
                    int refreshInterval = entry.getValue();
                    if (mTick % refreshInterval == 0) {
                        // Params are rebuilt for every pull so uid, network type and country code
                        // reflect the current state.
                        pullConfig(flag, getRequestParams());
                    }
                }
                mTick++;
            }, InternalThreads.handler());
            timer.start();
        });
    }

    /**
     * Builds the client parameters sent with both LBS and HTTP requests; "os" and "versioncode"
     * are fixed literals, the rest are read from the context and device at call time.
     */
    private Map<String, String> getRequestParams() {
        final long uid = mAVContext.getMediaSdkState().uid;
        final String appid = mAVContext.getDeveloperInfo().getAppIdStr();
        final short net = NetUtil.getNetworkType(mContext);
        final String countrycode = mAVContext.getClientConfig().getCountryCode();
        final String model = Build.MODEL;
        final String brand = Build.BRAND;
        return new HashMap<String, String>() {{
            put("uid", uid + "");
            put("appid", appid);
            put("net", net + "");
            put("countrycode", countrycode);
            put("os", 1 + "");
            put("versioncode", 1869 + "");
            put("model", model);
            put("brand", brand);
        }};
    }

    /**
     * The LBS reply is handled on the internal handler thread; any outcome other than a 200 with
     * non-null data ends in the HTTP fallback for the same flag and params.
     */
    private void pullConfig(short flag, Map<String, String> clientParam) {
        ConfigRequest req = new ConfigRequest();
        req.appId = mAVContext.getDeveloperInfo().getAppIdStr();
        req.sdkType = SdkType.AV_SDK.val();
        req.configFlag = flag;
        req.clientParam = clientParam;
        Log.i(TAG, "getConfig PCS_ClientPullConf " + req.toString());
        ((LbsClient) mAVContext.getLbs()).sendRequest(req, new LbsResponseCallback<ConfigResponse>() {
            @Override
            public void onRes(ConfigResponse res) {
                Log.i(TAG, "get PCS_ClientPullConf flag= " + flag + ", res = " + res);
                InternalThreads.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only this path returns early; null data, any exception while parsing or
                        // caching, and every other result code fall through to the HTTP fetch
                        // below.
                        if (res.resCode == 200) {
                            try {
                                if (res.configData != null) {
                                    internalParseConfig(flag, res.configData);
                                    // Order matters: local parsing applies its side effects first,
                                    // then the cache returns the refreshed map, and only then do
                                    // listeners receive that new map.
                                    confMap = MediaCrossPlatformApi.instance().renewServerConfigToCache(flag, res.configData);
                                    dispatchSettingsUpdate();
                                    return;
                                } else {
                                    Log.e(TAG, "error, pull a null config, invalid");
                                }
                            } catch (NullPointerException e) {
                                Log.e(TAG, "get PCS_ClientPullConf res.configData NullPointerException !");
                            } catch (Exception e) {
                                Log.e(TAG, "get PCS_ClientPullConf Exception ");
                            }
                        } else if (res.resCode == 403) {
                            Log.i(TAG, "get PCS_ClientPullConf res.resCode = 403 ");

                        } else if (res.resCode == 404) {
                            Log.i(TAG, "get PCS_ClientPullConf res.resCode = 404 ");
                        } else {
                            Log.i(TAG, "get PCS_ClientPullConf res.resCode = " + res.resCode);
                        }
                        // the lbs pull did not deliver a config, fall back to http
                        new HttpConfigFetcher(isTest, flag, clientParam).fetchConfig();
                    }
                });
            }
        });
    }

    /**
     * One-shot HTTP fetcher made for a single failed LBS pull; it tries the primary URL and, if
     * that fails and a backup URL is set, the backup once.
     */
    public class HttpConfigFetcher {

        /**
         * Milliseconds, used for both the connect and the read timeout.
         */
        public final static int timeOut = 20000;
        public final static String URL_TEST = "http://203.0.113.10:48161/passwayconfig/setconfig";
        public final static String URL_PROD = "https://config-prod.example/passwayconfig/setconfig";
        public final static String URL_PROD_CN = "https://config-cn.example/passwayconfig/setconfig";
        public final static String URL_BACKUP = "https://config-backup.example/passwayconfig/setconfig";

        public short mConfigFlag;
        public String httpUrl;
        public String backUrl;
        public Map<String, String> mParams;
        public final boolean isTestEnv;

        /**
         * Test mode wins; otherwise a country code equal to "cn" in any case selects the CN URL,
         * and anything else, including a missing code, selects the production URL.
         */
        public HttpConfigFetcher(boolean isTestEnv, short flag, Map<String, String> params) {
            this.isTestEnv = isTestEnv;
            mConfigFlag = flag;
            mParams = params;
            if (isTestEnv) {
                httpUrl = URL_TEST;
            } else if ("cn".equalsIgnoreCase(params.get("countrycode"))) {
                httpUrl = URL_PROD_CN;
            } else {
                httpUrl = URL_PROD;
            }
            // System properties override both URLs, even in test mode.
            httpUrl = System.getProperty("sdk.config.url", httpUrl);
            backUrl = System.getProperty("sdk.config.backup.url", URL_BACKUP);
        }

        /**
         * Runs failed exactly once on any failure: empty params, a non-200 HTTP code, any
         * exception (including bad JSON in the body), or a rejected body in handleHttpRes.
         */
        private void postReq(String url, Runnable failed) {
            String param = buildParam();
            if (TextUtils.isEmpty(param)) {
                if(failed != null){
                    failed.run();
                }
                return;
            }
            Log.i(TAG, "http fetch flag=" + mConfigFlag + " httpUrl "
                    + httpUrl + " param "
                    + param);

            HttpURLConnection conn = null;

            try {
                java.net.URL reqUrl = new java.net.URL(url);
                conn = (HttpURLConnection) reqUrl.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(timeOut);
                conn.setReadTimeout(timeOut);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();

                OutputStream out = conn.getOutputStream();
                out.write(param.getBytes());

                int httpCode = conn.getResponseCode();
                if (httpCode == 200) {
                    InputStream inputStream = conn.getInputStream();

                    byte[] data = toByteArray(inputStream);
                    inputStream.close();
                    String res = new String(data, Charset.forName("UTF-8"));
                    Log.i(TAG, "http flag = " + mConfigFlag + " res " + res);
                    // Returns right after handing off, because handleHttpRes itself decides
                    // whether failed must run.
                    handleHttpRes(new JSONObject(res), failed);
                    return;
                } else {
                    Log.w(TAG, "http failed httpCode " + httpCode);
                    if(failed != null){
                        failed.run();
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "http fetchConfig error (flag="
                        + mConfigFlag + ")", e);
                if(failed != null){
                    failed.run();
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * The backup attempt passes null as its own fallback, so at most two requests are made per
         * fetch; with an empty backup URL only the primary is tried.
         */
        public void fetchConfig() {
            Runnable failed = null;
            if (!TextUtils.isEmpty(backUrl)) {
                failed = new Runnable() {
                    @Override
                    public void run() {
                        Log.w(TAG, "retry back url " + backUrl);
                        postReq(backUrl, null);
                    }
                };
            }
            postReq(httpUrl, failed);
        }

        /**
         * Reads the stream to EOF in 4096-byte chunks and returns all bytes read.
         */
        private byte[] toByteArray(InputStream in) throws IOException {
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                byteArray.write(buffer, 0, len);
            }

            return byteArray.toByteArray();
        }

        /**
         * Expects a body like {"code":200,"data":{"configData":"..."}}; on success it applies,
         * caches and dispatches in the same order as the LBS path.
         */
        private void handleHttpRes(JSONObject res, Runnable failed) {
            int code = res.optInt("code");
            if (code == 200) {
                JSONObject data = res.optJSONObject("data");
                if (data != null) {
                    // Passing null as the fallback makes a missing configData key yield null
                    // rather than an empty string.
                    String config = data.optString("configData", null);
                    if (config != null) {
                        internalParseConfig(mConfigFlag, config);
                        confMap = MediaCrossPlatformApi.instance().renewServerConfigToCache(mConfigFlag, config);
                        dispatchSettingsUpdate();
                        return;
                    } else {
                        Log.w(TAG, "handleHttpRes config is null");
                    }
                } else {
                    Log.w(TAG, "handleHttpRes data is null");
                }
            } else {
                Log.w(TAG, "http fetch code=" + code);
            }
            if(failed != null){
                failed.run();
            }
        }

        @Nullable
        private String buildParam() {
            try {
                JSONObject req = new JSONObject();

                if (isTestEnv) {
                    req.put("toSname", "tob_media_lbs_huidu_d");
                } else {
                    req.put("toSname", "tob_media_lbs_d");
                }
                req.put("uri", "6001|143");

                JSONObject body = new JSONObject();
                // The seq id comes from the LBS client's generator, so HTTP requests draw from the
                // same sequence as LBS requests.
                body.put("seqId",
                        String.valueOf(((LbsClient) mAVContext.getLbs()).seqGenerator.nextSeqId()));
                body.put("appid", mParams.get("appid"));
                body.put("type", "2");
                body.put("configFlag", String.valueOf(mConfigFlag));

                JSONObject clientParams = new JSONObject();
                // Every client param is copied, so appid and uid also appear inside clientParam.
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    clientParams.put(entry.getKey(), entry.getValue());
                }
                body.put("clientParam", clientParams);

                req.put("fromUid", mParams.get("uid"));

                req.put("body", body);

                return req.toString();
            } catch (JSONException e) {
            }

            return null;
        }
    }

    @Override
    public RTCLbsNetworkConfig getLbsNetworkConfg() {
        String config = confMap == null ? null : confMap.get((short) 1);
        if (config == null) {
            return mDefaultLbsNetworkConfig;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(config);
        } catch (JSONException e) {
            return mDefaultLbsNetworkConfig;
        }
        ArrayList<String> backupipsList = getConfigList("backupips", jsonObject);
        ArrayList<String> ipsList = getConfigList("hardcodesips", jsonObject);
        ArrayList<String> hostnames = getConfigList("hostnames", jsonObject);
        ArrayList<Integer> ports = getConfigList("ports", jsonObject);

        mDefaultLbsNetworkConfig = new RTCLbsNetworkConfig(backupipsList, ipsList, hostnames, ports);

        return mDefaultLbsNetworkConfig;
    }

    @Override
    public void registerListener(IApolloConfigUpdateListener listener) {
        mApolloConfigUpdateListener.add(listener);
    }

    @Override
    public void unRegisterListener(IApolloConfigUpdateListener listener) {
        mApolloConfigUpdateListener.remove(listener);
    }

    @Override
    public String getConfigByKey(Short key) {
        if (confMap != null) {
            return confMap.get(key);
        }
        return "";
    }

    /**
     * Empty or null config applies the default padding; an absent key also yields the default
     * through optInt; invalid JSON only logs and leaves the current padding unchanged.
     */
    private void parseLbsInfo(String config) {
        if (TextUtils.isEmpty(config)) {
            SignUtil.setRandPkgSize(DEFAULT_EXCHANGE_KEY_PADDING_SIZE);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(config);
            int paddingSize = jsonObject.optInt(KEY_EXCHANGE_KEY_PADDING_SIZE, DEFAULT_EXCHANGE_KEY_PADDING_SIZE);
            Log.i(TAG, "padding size " + paddingSize);
            SignUtil.setRandPkgSize(paddingSize);
        } catch (JSONException e) {
            Log.w(TAG, "parse lbs config fail: " + e.getMessage());
        }
    }

    /**
     * Always returns a new list; an absent or empty array, or any error while reading, gives an
     * empty list.
     */
    private <T> ArrayList<T> getConfigList(String arrayName, JSONObject jsonObject) {
        try {
            JSONArray array = jsonObject.optJSONArray(arrayName);
            if (array == null || array.length() == 0) {
                return new ArrayList<>();
            }

            return new ArrayList<T>() {{
                for (int i = 0; i < array.length(); i++) {
                    T val = (T) array.get(i);
                    add(val);
                }
            }};
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }

        return new ArrayList<>();
    }

    /**
     * Keys must be decimal integers; for example {"12":3,"15":1} becomes {12=3, 15=1} and is
     * passed to both the audio and the video service. Values that are not numbers become 0 through
     * optInt.
     */
    private void handleAudioConfig(String response) {
        if (response == null) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            Log.w(TAG, "handle audio config fail");
            return;
        }

        HashMap<Integer, Integer> configs = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                configs.put(Integer.parseInt(key), jsonObject.optInt(key));
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, e.getMessage());
        }
        Log.i(TAG, "audio config  size " + configs.size());
        if (configs.size() > 0) {
            mAVContext.getAudioService().setAudioConfigs(configs);
            mAVContext.getVideoService().setVideoConfigs(configs);
        }
    }

    /**
     * Only flags 1 and 4 have local parsing; other flags such as 3 are cached and dispatched
     * without it.
     */
    final void internalParseConfig(int flag, String config) {
        switch (flag) {
            case 1:
                parseLbsInfo(config);
                break;
            case 4:
                handleAudioConfig(config);
                break;
        }
    }

    /**
     * Listeners receive the current confMap on the main thread: immediately when already on it,
     * otherwise through the main handler.
     */
    public void dispatchSettingsUpdate() {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                ArrayList<IApolloConfigUpdateListener> clone = new ArrayList<>(mApolloConfigUpdateListener);
                for (IApolloConfigUpdateListener listener : clone) {
                    listener.onSettingsUpdate(confMap);
                }
            }
        };

        boolean isOnMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (isOnMainThread) {
            runner.run();
        } else {
            InternalThreads.mainHandler().post(runner);
        }
    }

    @Override
    public void setTestEnv(boolean isTest) {
        this.isTest = isTest;
    }
}
