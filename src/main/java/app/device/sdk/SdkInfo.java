/*
 * Holds SDK-wide string constants. SDK_VERSION is reported under A15 by AppInfoCollector.
 */
package app.device.sdk;

public class SdkInfo {

    public static final String SDK_VERSION = "2.3.4.3";

    public static final String KEY_PADDING = "ffffffffffffffffffffffff";

}
