/*
 * Mutable request description with public fields that callers fill before passing it to
 * HttpService.request or requestAsync. Defaults are GET, no encoding, no WUA, retryCount -1 and an
 * empty header map. parameters and customProperty start null.
 */
package app.http.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    
    public String domain;

    public String accountId;

    public String apiName;

    public String version;

    public String chainType;

    public String extParams;

    /**
     * 登陆凭据
     */
    public String accountToken;

    /**
     * 请求参数
     */
    public Map<String, Object> parameters;

    /**
     * 请求超时时间
     */
    public long timeoutMilliseconds;

    /**
     * appKey
     */
    public String appKey;

    /**
     * 请求id
     */
    public String requestId;

    /**
     * 是否需要请求。
     */
    public boolean networkAccess;
    
    /**
     * 请求参数是否需要编码
     */
    public boolean needEncode = false;

    public boolean isEnableWUA = false;

    /**
     * Starts as METHOD_GET, and METHOD_POST is the other constant this class defines.
     */
    public String method = METHOD_GET;

    public boolean needSendErrorEvent = false;

    // map for header system config
    public Map<String, Object> headerSystemMap = new HashMap<String, Object>();

    public boolean clusterForce = false;

    /**
     * -1 is the untouched default, distinct from any zero or positive count a caller sets.
     */
    public int retryCount = -1;

    /**
     * Left null unless set, so readers must check it before use.
     */
    public JSONObject customProperty;
}
