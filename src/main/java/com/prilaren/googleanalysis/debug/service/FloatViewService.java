/*
 * Ties the overlay's lifetime to this service: onCreate sets up EventFloatView and registers the
 * stop receiver, and onDestroy unregisters the receiver before it removes the overlay. onBind
 * returns null, so the service runs only while it is started.
 */
package com.prilaren.googleanalysis.debug.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.prilaren.googleanalysis.debug.activity.EventFloatView;

/**
 * Keeps the EventFloatView overlay on screen while it runs. It stops on the broadcast
 * "action_float_service_op" with the extra stop=true (sent by EventSelectActivity).
 */
public class FloatViewService extends Service {

    private final BroadcastReceiver opReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("stop", false)) {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        EventFloatView.getInstance().init(this);
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, opReceiver, new IntentFilter("action_float_service_op"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; Android throws if a receiver that was never
        // registered is unregistered.
        unregisterReceiver(opReceiver);
        EventFloatView.getInstance().destroy();
        super.onDestroy();
    }
}
