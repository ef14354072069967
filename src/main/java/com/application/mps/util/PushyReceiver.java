/*
 * Turns an incoming push broadcast into a system notification. onReceive reads the "message" extra
 * as JSON and takes its text and "warnSound" flag along with whether the screen is on, then hands
 * them to sendNotification. That method builds the notification with a title and small icon chosen
 * by build flavor. It plays the sound only when the flag is set and the screen is off or another
 * app is in front, and posts on the "sv_channel_1" channel, creating that channel first on Oreo
 * and newer.
 */
package com.application.mps.util;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.application.mps.BuildConfig;
import com.application.mps.MainActivity;
import com.application.mps.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // An absent extra stays empty, and new JSONObject("") throws JSONException, so nothing is
        // shown in that case.
        String message = "";

        if (intent.getStringExtra("message") != null)
            message = intent.getStringExtra("message");

        try {
            JSONObject object = new JSONObject(message);

            if (object.has("message")) {
                String text = object.getString("message");
                // Once "message" is present, "warnSound" is required: getString throws
                // JSONException if it is missing, the catch below takes it, and no notification is
                // posted. Only the exact string "1" turns sound on.
                boolean play_sound = object.getString("warnSound").equals("1");
                // The screen state is read here and passed as isActive, which decides the sound
                // rule in sendNotification.
                sendNotification(context, text, play_sound, pm.isScreenOn());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(Context context, String message, boolean play_sound, boolean isActive) {
        NotificationCompat.Builder builder;
        // The time in milliseconds is truncated to int; calls made at different moments usually
        // get different ids, so new notifications stack rather than replace earlier ones.
        int notifyId = (int) System.currentTimeMillis();
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_sound);
        String user = BuildConfig.FLAVOR;
        // Upper-cases the whole flavor but keeps only its first character, then adds the original
        // rest, so a flavor "abc" gives the title "Abc".
        String title = user.toUpperCase().charAt(0) + user.substring(1);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(title);
        bigText.bigText(message);

        // Create a notification builder
        builder = new NotificationCompat.Builder(context, "sv_channel_1");

        // Each known flavor picks its launcher icon; SV, VSPORTS and FAFA share ic_launcher.
        if (BuildConfig.FLAVOR.equals(ConstantValue.APP_SV) || BuildConfig.FLAVOR.equals(ConstantValue.APP_VSPORTS)) {
            builder.setSmallIcon(R.mipmap.ic_launcher);        // required
        } else if (BuildConfig.FLAVOR.equals(ConstantValue.APP_KRAIN99)) {
            builder.setSmallIcon(R.mipmap.ic_launcher_k);
        } else if (BuildConfig.FLAVOR.equals(ConstantValue.APP_KRAIN99_VIP)) {
            builder.setSmallIcon(R.mipmap.ic_launcher_kv);
        } else if (BuildConfig.FLAVOR.equals(ConstantValue.APP_MEXSB)) {
            builder.setSmallIcon(R.mipmap.ic_launcher_m);
        } else if (BuildConfig.FLAVOR.equals(ConstantValue.APP_KINGDOM)) {
            builder.setSmallIcon(R.mipmap.ic_launcher_kd);
        } else if (BuildConfig.FLAVOR.equals(ConstantValue.APP_FAFA)) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        builder.setContentTitle(title);

        builder.setContentText(message);
        builder.setLights(Color.RED, 1000, 1000);
        builder.setVibrate(new long[]{0, 400, 250, 400});
        builder.setStyle(bigText);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty task list yields "", which never equals APPLICATION_ID, so it counts as another
        // app being in front.
        String packageName = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();

        // With the screen on, sound needs both the flag and another app on top; with the screen
        // off, the flag alone decides.
        if (isActive) {  // if screen is active.
            // if current display app is not our app then play sound.
            if (!BuildConfig.APPLICATION_ID.equals(packageName) && play_sound)
                builder.setSound(sound);
        } else { // screen is locked.
            if (play_sound)
                builder.setSound(sound);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent that opens MainActivity.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android Oreo and newer implementation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The id must match the "sv_channel_1" given to the builder; creating a channel that
            // already exists on each call keeps the settings the system already holds for it.
            NotificationChannel notificationChannel = new NotificationChannel("sv_channel_1", "sv", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Build the notification and show it.
        mNotificationManager.notify(notifyId, builder.build());
    }
}
