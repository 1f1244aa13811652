/*
 * Data-provider contract for interactive-time reporting, with a nested listener that receives the
 * interactive time.
 */
package com.taobao.monitor.impl.data.interactive;

import com.taobao.monitor.impl.data.DataProvider;

/**
 * 监听可交互数据提供者接口
 */
public interface InteractiveDataProvider extends DataProvider  {

    interface InteractiveListener{
        /**
         * 提供者的回调
         * @param time 可交互时间
         */
        void onInteractive(long time);
    }
}
