/*
 * Builds the JSON body of one batch post by hand. The app key and package name are quoted through
 * fastjson, but each params value is pasted in as is, so each value must already be a JSON array.
 */
package com.alibaba.motu.tbrest.codec;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Body of a batch post: {"appKey": ..., "package": ..., "records": {eventId: [record, ...]}}
 * in UTF-8. The params values are JSON arrays already.
 */
public class RequestEncoder {

    public static byte[] encode(String appKey, Context context, Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"appKey\":").append(JSON.toJSONString(appKey))
                .append(",\"package\":").append(JSON.toJSONString(context == null ? null : context.getPackageName()))
                .append(",\"records\":{");
        // first keeps the comma off the first group; empty params give "records":{}.
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            // Only the key is quoted: key "61005" with value [r1,r2] becomes "61005":[r1,r2].
            sb.append(JSON.toJSONString(entry.getKey())).append(':').append(entry.getValue());
        }
        sb.append("}}");
        return sb.toString().getBytes("UTF-8");
    }
}
