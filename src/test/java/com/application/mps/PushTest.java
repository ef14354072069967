/*
 * Tests of push handling: PushyService registering the device and reporting the result to the
 * server, the periodic job that starts that service again, and a "pushy.me" broadcast turning into
 * a notification. Registration is seen through the last /pushyRegisterFeedback request body;
 * notifications and started services are seen through Robolectric shadows.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.application.mps.util.JobAsyncTask;
import com.application.mps.util.PushyJobService;
import com.application.mps.util.PushyService;
import com.application.mps.util.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class PushTest extends AppTest {
    String registered() throws Exception {
        // The pushyResponse field of the body of the last feedback request, which is the result
        // the service reported.
        return new JSONObject(lastRequest("/pushyRegisterFeedback").getString("body")).getString("pushyResponse");
    }

    @Test
    public void serviceRegistersAndReportsTheToken() throws Exception {
        Utility.setApiServer(app, "http://www1.example");
        int before = count("/pushyRegisterFeedback");
        PushyService service = Robolectric.setupService(PushyService.class);
        // The service goes to the foreground with a notification on the pushy_channel channel.
        assertEquals("pushy_channel", shadowOf(service).getLastForegroundNotification().getChannelId());
        waitFor(() -> count("/pushyRegisterFeedback") == before + 1);
        assertNotNull(Utility.getDeviceToken());
        // On success the report is "deviceToken:" followed by the same token that Utility holds.
        assertEquals("deviceToken:" + Utility.getDeviceToken(), registered());

        // With no active network, the register() call on the classpath throws PushyException.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupService(PushyService.class);
        waitFor(() -> count("/pushyRegisterFeedback") == before + 2);
        // A failed registration clears the token, and the report carries the exception's text,
        // which begins with its class name.
        assertNull(Utility.getDeviceToken());
        assertTrue(registered().startsWith("me.pushy.sdk.util.exceptions.PushyException"));
    }

    @Test
    public void periodicJobStartsPushyServiceAgain() throws Exception {
        // The task is run with the application as its argument, and the test waits up to ten
        // seconds for it to finish. It must leave exactly one pending job, which must be periodic
        // and run PushyJobService.
        new JobAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app).get(10, TimeUnit.SECONDS);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertTrue(job.isPeriodic());
        assertEquals(PushyJobService.class.getName(), job.getService().getClassName());
        // Starting the job, with no JobParameters, starts PushyService.
        Robolectric.setupService(PushyJobService.class).onStartJob(null);
        assertEquals(PushyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushIsNotifiedAndOpensMainActivity() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // no task is running
        app.sendBroadcast(new Intent("pushy.me").putExtra("message", "{\"message\":\"hello\",\"warnSound\":\"1\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One notification after the first push.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // A running task whose top activity belongs to another package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.other", "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.sendBroadcast(new Intent("pushy.me").putExtra("message", "{\"message\":\"hello\",\"warnSound\":\"1\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's title is "Sv", its text is the message field, it uses channel
        // sv_channel_1, and tapping it opens MainActivity.
        assertEquals("Sv", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("sv_channel_1", notification.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
