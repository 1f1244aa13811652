package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * Extra fields added to the SDK's reports: global ones and ones per analytics chain.
 */
public interface CGReportExtraInfoProtocol {
    void addGlobalParam(String key, Object value);

    void addParam(String methodChainId, String key, Object value);

    void addParams(String methodChainId, Map<String, Object> params);

    void clearData();

    Map<String, Object> getGloabalParams();

    Map<String, Object> getReportExtraInfoMap(String methodChainId);

    String getReportExtraInfoStr(String methodChainId);
}
