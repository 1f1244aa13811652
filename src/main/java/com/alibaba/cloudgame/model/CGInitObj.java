package com.alibaba.cloudgame.model;

import java.util.Map;

/**
 * One set of credentials for ACGCoreManager.init(Context, List): key, secret and the same
 * extendParams the single-key init takes.
 */
public class CGInitObj {
    public String accessKey;
    public String accessSecret;
    public Map<String, String> extendParams;
}
