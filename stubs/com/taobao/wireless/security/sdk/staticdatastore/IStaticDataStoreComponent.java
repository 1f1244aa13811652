/*
 * Stand-in for the SecurityGuard SDK's static data store (outside code, not served).
 */
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {

    String getAppKeyByIndex(int index);

    String getExtraData(String key);
}
