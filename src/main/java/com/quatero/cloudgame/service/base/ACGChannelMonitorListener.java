/*
 * Callback interface that receives one result map through onCompleted.
 */
package com.quatero.cloudgame.service.base;

import java.util.Map;

/**
 * 随包发布
 */
public interface ACGChannelMonitorListener {
    void onCompleted(Map<String, Object> map);
}
