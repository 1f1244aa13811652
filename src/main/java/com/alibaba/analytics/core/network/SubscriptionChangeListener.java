/*
 * Refreshes the cached network operator whenever Android reports a change in SIM subscriptions,
 * logs the new value and updates the device network status with the same context.
 */
package com.alibaba.analytics.core.network;

import android.content.Context;
import android.telephony.SubscriptionManager;

import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.UTMCDevice;

final class SubscriptionChangeListener extends SubscriptionManager.OnSubscriptionsChangedListener {

    final Context context;

    SubscriptionChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscriptionsChanged() {
        super.onSubscriptionsChanged();
        Logger.d("NetworkOperatorUtil", "onSubscriptionsChanged");
        NetworkOperatorUtil.updateNetworkOperator(context);
        // This log runs after the update, so it shows the refreshed operator.
        Logger.d("NetworkOperatorUtil", "CurrentNetworkOperator", NetworkOperatorUtil.currentNetworkOperator);
        UTMCDevice.updateUTMCDeviceNetworkStatus(context);
    }

}
