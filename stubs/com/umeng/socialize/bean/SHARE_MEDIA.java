/*
 * Stand-in for the Umeng share SDK's platform list (outside code, not served): the one platform
 * the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
