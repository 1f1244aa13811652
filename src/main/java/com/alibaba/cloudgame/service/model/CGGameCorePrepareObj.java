/*
 * Holds the same fields and defaults as CGGamePrepareObj, except the gamepad switch:
 * enablePaasSdkGamePad defaults to true where the app's object has enableCustomGamePad. The -1
 * bitrates, the empty deviceType and the empty extraParams map keep those fields non-null and mark
 * the bitrates as unset.
 */
package com.alibaba.cloudgame.service.model;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK hands to the game core's prepare, copied from the caller's CGGamePrepareObj.
 */
public class CGGameCorePrepareObj {
    public boolean enablePaasSdkGamePad = true;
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
    public Map<String, Object> extraParams = new HashMap<>();
}
