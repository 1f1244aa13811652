/*
 * Holds the operator name in a volatile static field so other threads, such as the one building
 * logs, see the latest value. register reads it once and, on Android 5.1 and later, attaches a
 * listener for subscription changes; updateNetworkOperator does the actual read.
 */
package com.alibaba.analytics.core.network;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.alibaba.analytics.utils.Logger;

/**
 * Keeps the name of the current network operator; it is read again when SIM subscriptions change.
 */
public class NetworkOperatorUtil {

    public static volatile String currentNetworkOperator;

    /**
     * Reads the operator now and listens for subscription changes (Android 5.1 and later).
     */
    public static void register(Context context) {
        updateNetworkOperator(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager sm = (SubscriptionManager) context
                        .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                // A missing subscription service, or a failure to add the listener, leaves only
                // the initial read.
                if (sm != null) {
                    sm.addOnSubscriptionsChangedListener(new SubscriptionChangeListener(context));
                }
            } catch (Throwable e) {
                Logger.w("NetworkOperatorUtil", "register", e);
            }
        }
    }

    public static void updateNetworkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // If the telephony service is missing or the read throws, the previous value,
                // possibly null, is kept.
                currentNetworkOperator = tm.getNetworkOperatorName();
            }
        } catch (Throwable e) {
            Logger.w("NetworkOperatorUtil", "update", e);
        }
    }
}
