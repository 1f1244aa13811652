package com.quatero.cloudgame.service.orange;

import java.util.Map;

/**
 * description 获取orange平台的配置信息
 */
public interface CGOrangeProtocol {

    /**
     * 获取orange配置
     *
     * @param namSpace     空间名
     * @param key          key
     * @param defaultValue 默认值
     * @return
     */
    String getConfig(String namSpace, String key, String defaultValue);

    /**
     * 获取维度下的所有key value
     *
     * @param namSpace 命名空间
     * @return 所有key的value
     */
    Map<String, String> getConfigs(String namSpace);
}
