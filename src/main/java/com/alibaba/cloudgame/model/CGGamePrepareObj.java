package com.alibaba.cloudgame.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's request for ACGCoreManager.prepare. Filled from JSON by the Flutter channel, so it
 * keeps a public no-arg constructor; extraParams and deviceType are never null unless set so.
 */
public class CGGamePrepareObj {
    /**
     * true when the app draws its own gamepad; the SDK's gamepad is then off.
     */
    public boolean enableCustomGamePad;
    public String mixGameId;
    public String region;
    public String userId;
    public String token;
    public int userLevel;
    public boolean autoReconnect;
    public String gameCmdParam;
    public boolean linkPlay;
    public String gameSession;
    public boolean force264;
    public boolean forceStart;
    /**
     * "tv" or "mobile" tell the game core where it runs; other values leave that unset.
     */
    public String deviceType = "";
    public boolean disableAutoAdapterView;
    public boolean requireControllerData;
    public int bitrateSelfAdaption = -1;
    public int bitrate = -1;
    public int resolution;
    public int fps;
    public int vipLevel;
    public String controllerIds;
    public boolean manualReconnect;
    public int connectType;
    /**
     * Passed on to the game core; "saasHandlerId" replaces the returned handler id and "chainId"
     * goes to analytics.
     */
    public Map<String, Object> extraParams = new HashMap<>();
}
