/*
 * Broadcast receiver that calls updateTime on the lock screen for every broadcast it receives,
 * whatever the intent carries.
 */
package com.nortaren.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LockScreenTimeReceiver extends BroadcastReceiver {

    final LockScreenActivity activity;

    LockScreenTimeReceiver(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateTime();
    }
}
