// Stands in for the native media engine's cross-platform API: transcoding, publish results, server-config file cache.
package com.polly.mobile.mediasdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

public class MediaCrossPlatformApi {
    private static final MediaCrossPlatformApi INSTANCE = new MediaCrossPlatformApi();
    private static final String PREFIX = "server_config_";
    private final HashMap<Short, String> configs = new HashMap<>();
    public File cacheDir;
    public int transcodingChannelType;
    public long transcodingPcid;
    public LiveTranscoding transcoding;
    public boolean rtmpAdd;
    public String rtmpUrl;
    public int rtmpResCode;
    public long rtmpSid;

    public static MediaCrossPlatformApi instance() {
        return INSTANCE;
    }

    public synchronized HashMap<Short, String> initializeServerConfigCacheDir(String dir) {
        cacheDir = new File(dir);
        configs.clear();
        File[] files = cacheDir.listFiles((d, n) -> n.matches(PREFIX + "-?\\d+"));
        if (files != null) {
            for (File f : files) {
                try {
                    configs.put(Short.valueOf(f.getName().substring(PREFIX.length())),
                            new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }
        }
        return new HashMap<>(configs);
    }

    public synchronized HashMap<Short, String> renewServerConfigToCache(short flag, String config) {
        configs.put(flag, config);
        if (cacheDir != null) {
            try {
                cacheDir.mkdirs();
                Files.write(new File(cacheDir, PREFIX + flag).toPath(), config.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
        return new HashMap<>(configs);
    }

    public int setLiveTranscoding(int channelType, long pcid, LiveTranscoding transcoding) {
        transcodingChannelType = channelType;
        transcodingPcid = pcid;
        this.transcoding = transcoding;
        return 0;
    }

    public void stopLiveTranscoding() {
        transcoding = null;
    }

    public void setRtmpUrlRes(boolean add, String url, int resCode, long sid) {
        rtmpAdd = add;
        rtmpUrl = url;
        rtmpResCode = resCode;
        rtmpSid = sid;
    }
}
