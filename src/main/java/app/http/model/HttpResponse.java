/*
 * Carries the outcome of one HTTP call: business return code and message, raw and parsed data,
 * HTTP status and header text.
 */
package app.http.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class HttpResponse {
    public static final int SUCCESS_CODE = 200;
    public static final String SUCCESS_RET = "SUCCESS";

    public String retCode;

    public String retMsg;

    public String dataJson;

    public int httpResponseCode;

    public JSONObject mData;

    public String headerStr;

    /**
     * Success depends only on retCode equalling "SUCCESS" exactly. A null retCode gives false, and
     * httpResponseCode is not consulted, even when it is 200.
     */
    public boolean isApiSuccess() {
        boolean result = false;
        if (TextUtils.equals(SUCCESS_RET, retCode)) {
            result = true;
        }
        return result;
    }
}
