/*
 * Tests of what MainActivity does with messages from its page, with the WebView's URL and SSL
 * handling, with the back key and with connectivity broadcasts. Each test starts the activity with
 * startMain(), drives it with say(), direct client calls or broadcasts, and then checks the
 * server's request log, the started intents or Robolectric shadow state. The keep-session tests
 * reach into KeepSessionService's private handler to see whether a ping is scheduled; a pending
 * message with what 0 means the next ping is queued.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.mps.util.KeepSessionService;
import com.application.mps.util.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

public class PageTest extends AppTest {
    /** gameHall binds KeepSessionService (its real binder handed over, as the device would); waits for the first ping's answer. */
    KeepSessionService keepingSession(MainActivity activity) throws InterruptedException {
        // The service is created here, and its binder is registered for its ComponentName. This
        // way the activity's bindService() on a gameHall message is handed this same instance,
        // whose handler the test can then inspect.
        KeepSessionService service = Robolectric.setupService(KeepSessionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeepSessionService.class), service.onBind(null));
        say(activity, "{\"page\":\"gameHall\"}");
        // A ping is only queued again after the answer to the first one, so this waits for a full
        // round trip.
        waitFor(() -> pings(service).hasMessages(0));
        return service;
    }

    /** The service's pending pings. */
    static Handler pings(KeepSessionService service) {
        // Read through reflection because mHandler is private.
        return ReflectionHelpers.getField(service, "mHandler");
    }

    @Test
    public void gameHallKeepsSessionEveryTenMinutesUntilAFailure() throws Exception {
        KeepSessionService service = keepingSession(startMain());
        // The number of pings so far, so the next check counts exactly one more after ten minutes.
        int sent = count("/keepSession");
        // Advances the main looper's clock by ten minutes, which runs the queued ping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor(() -> pings(service).hasMessages(0));
        assertEquals(sent + 1, count("/keepSession"));
        Utility.setApiServer(app, "http://silent.example");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor(() -> !service.isKeepSession);
        assertFalse(pings(service).hasMessages(0));
    }

    @Test
    public void sessionIdIsStoredAndStopsKeepingSession() throws Exception {
        MainActivity activity = startMain();
        KeepSessionService service = keepingSession(activity);
        say(activity, "{\"sessionId\":\"X\"}");
        // The session id arrives through the page and is read back from Utility.
        assertEquals("X", Utility.getMpsSessionId(app));
        assertFalse(service.isKeepSession || pings(service).hasMessages(0));
        // keepSession() can be called again after it was stopped, and it queues a ping again.
        // onDestroy() then clears both the flag and the queue.
        service.keepSession();
        waitFor(() -> pings(service).hasMessages(0));
        service.onDestroy();
        assertFalse(service.isKeepSession || pings(service).hasMessages(0));
    }

    @Test
    public void userIdBundlesTheKnownToken() throws Exception {
        MainActivity activity = startMain();
        // The three messages below add only two bundle requests. The first one comes while no
        // token is known and sends nothing. The second sends T1 and stores it as the app token.
        // The third, for u2, is sent after the Utility token was cleared and still carries the
        // stored T1.
        int before = count("/bundleDeviceToken");
        say(activity, "{\"userID\":\"u1\",\"webSite\":\"COCKFIGHT\"}");
        Utility.setDeviceToken("T1");
        say(activity, "{\"userID\":\"u1\",\"webSite\":\"COCKFIGHT\"}");
        assertEquals("T1", Utility.getAppDeviceToken(app));
        Utility.setDeviceToken(null);
        say(activity, "{\"userID\":\"u2\",\"webSite\":\"COCKFIGHT\"}");
        waitFor(() -> count("/bundleDeviceToken") == before + 2);
        for (JSONObject request : requests("/bundleDeviceToken").subList(before, before + 2)) {
            assertEquals("T1", new JSONObject(request.getString("body")).getString("deviceToken"));
        }
    }

    @Test
    public void versionIdAppendsVersionName() throws Exception {
        MainActivity activity = startMain();
        say(activity, "{\"versionId\":\"ver\"}");
        // The version name (1.20 in this build) is appended through a javascript: URL to the
        // element whose id the page gave.
        assertEquals("javascript:jQuery(document.getElementById(\"ver\")).append(\"1.20\");", web(activity).getLastLoadedUrl());
    }

    @Test
    public void soundsPlayOneAfterAnotherAndNotWhilePaused() throws Exception {
        MainActivity activity = startMain();
        // Sounds load in the background, so the test waits until push_sound is in the private
        // sound map before reading the SoundPool.
        waitFor(() -> ReflectionHelpers.getField(activity, "mSoundMap") != null
                && ((Map<?, ?>) ReflectionHelpers.getField(activity, "mSoundMap")).containsKey("push_sound"));
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool"));
        // Unknown names are skipped, and a list goes on past them: "nothing_such,push_sound" plays
        // push_sound once.
        say(activity, "{\"whrSoundType\":\"nothing_such\"}");
        assertFalse(pool.wasResourcePlayed(R.raw.push_sound));
        say(activity, "{\"whrSoundType\":\"nothing_such,push_sound\"}");
        assertEquals(1, pool.getResourcePlaybacks(R.raw.push_sound).size());
        say(activity, "{\"bacSoundType\":\"push_sound\"}");
        assertEquals(2, pool.getResourcePlaybacks(R.raw.push_sound).size());
        // The first of two queued sounds plays at once. The second plays only after the first
        // one's length, the 300 ms set in AppTest, has passed on the main looper, which raises the
        // count from 3 to 4.
        say(activity, "{\"whrSoundType\":\"push_sound,push_sound\"}");
        assertEquals(3, pool.getResourcePlaybacks(R.raw.push_sound).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(4, pool.getResourcePlaybacks(R.raw.push_sound).size());
        // After pause(), messages no longer play sounds.
        controller.pause();
        say(activity, "{\"whrSoundType\":\"push_sound\"}");
        assertEquals(4, pool.getResourcePlaybacks(R.raw.push_sound).size());
    }

    @Test
    public void visitorOpensSelectActivity() throws Exception {
        MainActivity activity = startMain();
        // Only visitor "1" with status "200" opens SelectActivity; visitor "0" starts nothing.
        say(activity, "{\"status\":\"200\",\"visitor\":\"0\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        say(activity, "{\"status\":\"200\",\"visitor\":\"1\"}");
        assertEquals(SelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void urlsGoWhereTheyBelong() throws Exception {
        MainActivity activity = startMain();
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = web(activity).getWebViewClient();
        // Both schemes are claimed by the client, returning true, even when no installed app
        // handles them. Nothing is started in that case.
        assertTrue(client.shouldOverrideUrlLoading(webView, "itms-services://x"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "cockfighting://x"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.game";
        handler.activityInfo.name = "Game";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cockfighting://x")), handler);
        webView.loadUrl("about:blank");
        assertTrue(client.shouldOverrideUrlLoading(webView, "cockfighting://x"));
        assertEquals("cockfighting://x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("http://www1.example", web(activity).getLastLoadedUrl());

        // A URL under /mobile/apiapp/mpsb/ on the site is opened outside through an intent, while
        // other site URLs stay in the WebView (false).
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www1.example/mobile/apiapp/mpsb/a"));
        assertEquals("http://www1.example/mobile/apiapp/mpsb/a", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://www1.example/game"));

        // A download is not fetched in the app. It is handed on as an ACTION_VIEW intent for the
        // same URL.
        web(activity).getDownloadListener().onDownloadStart("http://www1.example/a.apk", "", "", "", 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www1.example/a.apk", view.getDataString());
    }

    @Test
    public void sslErrorIsCancelledWhicheverButton() throws Exception {
        MainActivity activity = startMain();
        WebView webView = activity.findViewById(R.id.web_view);
        // Both dialog buttons are tried with a fresh handler each time, and each must end in
        // cancel and never in proceed.
        for (int button : new int[] {android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE}) {
            SslErrorHandler handler = new SslErrorHandler();
            web(activity).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://www1.example"));
            ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
            // Runs the click's queued work before the handler's shadow is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowSslErrorHandler shadow = Shadow.extract(handler);
            assertFalse(shadow.wasProceedCalled());
            assertTrue(shadow.wasCancelCalled());
        }
    }

    @Test
    public void backGoesBackInWebViewWhileItCan() throws Exception {
        MainActivity activity = startMain();
        // goBack() is used while the WebView can go back, and the activity finishes only once it
        // cannot.
        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkComingBackReloads() throws Exception {
        MainActivity activity = startMain();
        ((WebView) activity.findViewById(R.id.web_view)).loadUrl("about:blank");
        // With the page on about:blank, a connectivity broadcast makes the activity load the
        // domain again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "http://www1.example".equals(web(activity).getLastLoadedUrl()));

        // After the API server is set to an empty string, the reconnect issues exactly one
        // /getVersion request before the domain loads again.
        Utility.setApiServer(app, "");
        ((WebView) activity.findViewById(R.id.web_view)).loadUrl("about:blank");
        int before = count("/getVersion");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "http://www1.example".equals(web(activity).getLastLoadedUrl()));
        assertEquals(before + 1, count("/getVersion"));
    }
}
