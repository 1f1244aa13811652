package com.taobao.monitor.impl.data.utsid;

/**
 * Source of the utsid string that UtsidManager delegates to.
 */
public interface UtsidProvider {

    String getUtsid();

}
