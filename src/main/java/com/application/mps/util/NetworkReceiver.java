/*
 * Connectivity broadcast receiver tied to one MainActivity. On each change after registration, it
 * checks the active network and calls the activity's reloadWebView if that network is connected.
 */
package com.application.mps.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.application.mps.MainActivity;

/**
 * Reloads the page when the network comes back. The sticky broadcast delivered on registering
 * only tells the current state, so it is skipped.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private MainActivity mActivity;

    public NetworkReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no network, so losing the connection causes no reload.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            mActivity.reloadWebView();
        }
    }
}
