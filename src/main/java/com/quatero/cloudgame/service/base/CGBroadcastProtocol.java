package com.quatero.cloudgame.service.base;

import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * 随包发布
 */
public interface CGBroadcastProtocol {
    /**
     * 全局广播
     */
    boolean sendBroadcast(@NonNull Intent intent);
}
