/*
 * Interface for reading and saving string configuration values by key.
 */
package com.quatero.cloudgame.service.configuration;

/**
 * 配置的存取
 */

public interface ConfigurationProtocol {

    String getConfiguration(String key);

    void saveConfiguration(String key, String value);

}
