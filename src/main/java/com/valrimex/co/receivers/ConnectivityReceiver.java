/*
 * Turns each connectivity broadcast into an event on the app's event bus. It ignores the intent,
 * asks NetworkUtils for the current state and posts either a connected or a disconnected event,
 * which subscribers such as MainActivity react to.
 */
package com.valrimex.co.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrimex.co.MyApplication;
import com.valrimex.co.network.NetworkUtils;
import com.valrimex.co.otto.events.NetworkConnectedEvent;
import com.valrimex.co.otto.events.NetworkDisconnectedEvent;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (NetworkUtils.isNetworkConnected()) {
            MyApplication.getEventBus().post(new NetworkConnectedEvent());
        } else {
            MyApplication.getEventBus().post(new NetworkDisconnectedEvent());
        }
    }
}
