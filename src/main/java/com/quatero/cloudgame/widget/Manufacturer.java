/*
 * Tells whether the device maker reported by Build.MANUFACTURER matches one of five fixed names.
 * The comparison ignores case, so the mixed capitalisation of the constants has no effect.
 */
package com.quatero.cloudgame.widget;

import android.os.Build;

public class Manufacturer {

    public static final String MANUFACTURER_MEIZU = "meizu";
    public static final String MANUFACTURER_VIVO = "vivo";
    public static final String MANUFACTURER_HUAWEI = "HUAWEI";
    public static final String MANUFACTURER_OPPO = "OPPO";
    public static final String MANUFACTURER_XIAOMI = "XIAOMI";
    /**
     * Read once when the class initialises, and every check compares against it; equalsIgnoreCase
     * on a constant returns false rather than failing if this is null.
     */
    public static final String manufacturer = Build.MANUFACTURER;

    public static boolean isMeizu(){
        return MANUFACTURER_MEIZU.equalsIgnoreCase(manufacturer);
    }

    public static boolean isVivo(){
        return MANUFACTURER_VIVO.equalsIgnoreCase(manufacturer);
    }

    public static boolean isHuawei(){
        return MANUFACTURER_HUAWEI.equalsIgnoreCase(manufacturer);
    }

    public static boolean isOppo(){
        return MANUFACTURER_OPPO.equalsIgnoreCase(manufacturer);
    }

    public static boolean isXiaoMi(){
        return MANUFACTURER_XIAOMI.equalsIgnoreCase(manufacturer);
    }

    public static String getName(){
        return manufacturer;
    }

}
