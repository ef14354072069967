/*
 * Long-running service that sets up push handling when it is created. On Oreo and newer it first
 * creates its own channel and enters the foreground with a bare notification. It then registers
 * itself as the PushyCallback on a new CustomCallBack and starts PushyAsyncTask with a PushyInfo
 * built from that callback. Next it starts the Pushy SDK listener and, on Lollipop and newer, runs
 * JobAsyncTask with this service. The service is only started, never bound: onBind returns null
 * and the callback result is ignored.
 */
package com.application.mps.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.application.mps.object.PushyInfo;

import me.pushy.sdk.Pushy;

public class PushyService extends Service implements CustomCallBack.PushyCallback {
    private static String CHANNEL_ID = "pushy_channel";
    private static String NOTIFICATION_NAME = "pushy_service";
    private static int NOTIFICATION_ID = 1;

    private CustomCallBack mCustomCallBack;

    @Override
    public void onCreate() {
        super.onCreate();

        // Be sure to pass a valid channel name to the notification builder on Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
            startForeground(NOTIFICATION_ID, builder.build());
        }

        // The callback is wired before PushyInfo is built and the task starts, so the task's
        // result can reach onPushyCallback.
        mCustomCallBack = new CustomCallBack();
        mCustomCallBack.setPushyCallback(this);

        PushyInfo info = new PushyInfo(getApplicationContext(), mCustomCallBack);

        // THREAD_POOL_EXECUTOR lets this task and JobAsyncTask run in parallel instead of queuing
        // on AsyncTask's serial default executor.
        new PushyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);

        Pushy.listen(this);

        // JobAsyncTask runs only from Lollipop on, and it receives this service as its argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new JobAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The success flag is received but ignored, so a failed result changes nothing here.
     */
    @Override
    public void onPushyCallback(boolean isSuccess) {
    }
}
