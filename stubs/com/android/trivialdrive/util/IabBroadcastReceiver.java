// Stand-in for the billing helper's IabBroadcastReceiver: tells its listener the purchases changed.
package com.android.trivialdrive.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    /** Broadcast action the SDK registers this receiver for (purchases changed). */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
