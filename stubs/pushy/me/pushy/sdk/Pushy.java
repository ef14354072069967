/*
 * Unlike the real SDK, register() asks no server: it makes one random token on the first connected
 * call and keeps it in its own preferences file.
 */
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

import me.pushy.sdk.util.exceptions.PushyException;

/**
 * STAND-IN for the Pushy SDK, which no registry serves: not the real SDK and no push service.
 * register() gives this device a token of its own, kept across calls, and fails without a
 * network as the real one would; listen() does nothing. A push arrives as the broadcast the push
 * service sends: action "pushy.me", extra "message".
 */
public class Pushy {
    private static final String PREFERENCES = "pushy_stand_in";
    private static final String TOKEN = "device_token";

    public static String register(Context context) throws PushyException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new PushyException("No network connection, can't register the device");
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = pref.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString(TOKEN, token).commit();
        }
        return token;
    }

    public static void listen(Context context) {
    }
}
