/*
 * Static readers for android.os.Build fields and for system properties read through
 * SystemProperties. Each property read passes a fallback, "" for most and "0" for ro.kernel.qemu.
 * Every reader returns a string except isEmulator. DeviceInfoCollector calls these one by one to
 * fill its S keys.
 */
package app.device.fingerprint;

import android.content.Context;
import android.os.Build;

import com.ta.utdid2.android.utils.SystemProperties;

import app.device.util.YunOSUtils;

class BuildInfo {

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getBasebandVersion() {
        return SystemProperties.get("gsm.version.baseband", "");
    }

    public static String getBoard() {
        return android.os.Build.BOARD;
    }

    public static String getDevice() {
        return android.os.Build.DEVICE;
    }

    public static String getDisplay() {
        return android.os.Build.DISPLAY;
    }

    public static String getId() {
        return android.os.Build.ID;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getProduct() {
        return android.os.Build.PRODUCT;
    }

    public static String getTags() {
        return android.os.Build.TAGS;
    }

    /**
     * Build.TIME is a long, so joining it to "" yields its decimal text.
     */
    public static String getTime() {
        return android.os.Build.TIME + "";
    }

    public static String getType() {
        return android.os.Build.TYPE;
    }

    public static String getIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Build.VERSION.SDK is the string form of the API level.
     */
    public static String getSdkVersion() {
        return Build.VERSION.SDK;
    }

    public static String getSimState() {
        return SystemProperties.get("gsm.sim.state", "");
    }

    public static String getSimState2() {
        return SystemProperties.get("gsm.sim.state.2", "");
    }

    public static String getQemu() {
        return SystemProperties.get("ro.kernel.qemu", "0");
    }

    public static String getUsbState() {
        return SystemProperties.get("sys.usb.state", "");
    }

    public static String getWifiInterface() {
        return SystemProperties.get("wifi.interface", "");
    }

    /**
     * Flags an emulator when any one of three build strings contains a marker: "goldfish" in
     * HARDWARE, "sdk" in PRODUCT or "generic" in FINGERPRINT. A PRODUCT such as "sdk_phone"
     * matches. The context is never read. Any exception, such as one from a null field, leaves the
     * result false.
     */
    public static boolean isEmulator(Context context) {
        boolean isEmulator = false;
        try {
            if (Build.HARDWARE.contains("goldfish") || Build.PRODUCT.contains("sdk")
                    || Build.FINGERPRINT.contains("generic")) {
                isEmulator = true;
            }
        } catch (Exception e) {
        }
        return isEmulator;
    }

    /**
     * The phone check runs first, so a device that reports both YunOS phone and YunOS TV gets
     * "yp". A device that reports neither gets "a".
     */
    public static String getPlatformType() {
        if (YunOSUtils.isYunOSPhoneSystem()) {
            return "yp";
        } else if (YunOSUtils.isYunOSTvSystem()) {
            return "yt";
        } else {
            return "a";
        }
    }

}
