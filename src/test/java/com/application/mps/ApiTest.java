/*
 * Robolectric tests of ApiManager and Utility against hosts listed in a test hosts file. Each test
 * either starts MainActivity, which runs the startup calls, or sets the API server directly. It
 * then fires calls and waits for recorded callback strings that read success, API name and
 * message. Finally it checks the last request each server path received.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.application.mps.object.VersionInfo;
import com.application.mps.util.ApiManager;
import com.application.mps.util.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class ApiTest extends AppTest {
    /**
     * Note the two version forms: keepSession sends 1.20a, while the web view's App-Name header
     * carries 1.20.
     */
    @Test
    public void startAsksPrimaryForVersionKeepsSessionAndLoadsFirstDomain() throws Exception {
        MainActivity activity = startMain();
        JSONObject getVersion = lastRequest("/getVersion");
        assertEquals("api-primary.example", getVersion.getString("host"));
        assertEquals("sv_house", new JSONObject(getVersion.getString("body")).getString("appName"));
        assertEquals(Arrays.asList("www1.example", "www2.example"), Utility.getVersionInfo().getDomainsList());
        assertEquals("1.20a", lastRequest("/keepSession").getString("version"));
        assertEquals("Android-sv-1.20", web(activity).getLastAdditionalHttpHeaders().get("App-Name"));
    }

    @Test
    public void unreachablePrimaryFallsBackToBackup() throws Exception {
        File hosts = new File(RUN, "hosts");
        String original = new String(Files.readAllBytes(hosts.toPath()));
        Files.write(hosts.toPath(), (original.replace(" api-primary.example", "") + "127.0.0.2 api-primary.example\n").getBytes());
        Results results = new Results();
        try {
            startMain();
            manager(results).getVersion(false);
            waitFor(() -> results.contains("true keep_session 0"));
        } finally {
            // The file is restored in finally, so later tests see the original mapping even if
            // waiting fails.
            Files.write(hosts.toPath(), original.getBytes());
        }
        assertEquals("api-backup.example", lastRequest("/getVersion").getString("host"));
        // There are exactly two callbacks, in this order: getVersion succeeds with an empty
        // message and is followed by keepSession. No failure is reported for the primary host.
        assertEquals(Arrays.asList("true get_version ", "true keep_session 0"), results);
    }

    @Test
    public void failingDomainsAreSkippedUntilTheLast() throws Exception {
        MainActivity activity = startMain();
        // The first two domains fail, so the third is the one the web view loads.
        Utility.setVersionInfo(new VersionInfo("1.20a", "0", "", Arrays.asList("silent.example", "retired.example", "www2.example")));
        Utility.changeApiServer(app, manager(activity), true);
        waitFor(() -> "http://www2.example".equals(web(activity).getLastLoadedUrl()));

        Results results = new Results();
        Utility.setVersionInfo(new VersionInfo("1.20a", "0", "", Arrays.asList("silent.example", "retired.example")));
        // When every domain fails, the last one stays as the API server and its 401 is reported.
        Utility.changeApiServer(app, manager(results), true);
        waitFor(() -> results.contains("false keep_session 401"));
        assertEquals("http://retired.example", Utility.getApiServer(app));
    }

    @Test
    public void newerServerVersionAsksForUpdate() throws Exception {
        MainActivity activity = startMain();
        Utility.setVersionInfo(new VersionInfo("1.21a", "0", "/download/sv.apk", Arrays.asList("www1.example")));
        manager(activity).keepSession();
        // The server's 1.21a is newer than the app's 1.20a, so keepSession shows an update dialog.
        // With force "0", the positive button just dismisses it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A separate variable is needed because the lambda requires an effectively final
        // reference, and dialog is reassigned below.
        AlertDialog cancelled = dialog;
        waitFor(() -> !cancelled.isShowing());

        // Cleared so that the next wait finds only the new dialog.
        ShadowAlertDialog.reset();
        Utility.setVersionInfo(new VersionInfo("1.21a", "1", "/download/sv.apk", Arrays.asList("www1.example")));
        manager(activity).keepSession();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With force "1", the positive button is hidden. The negative button finishes the activity
        // and opens the first domain followed by downloadAppUrl.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("http://www1.example/download/sv.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sessionIdGoesOutAsCookie() throws Exception {
        Utility.setApiServer(app, "http://www1.example");
        Results results = new Results();
        manager(results).keepSession();
        waitFor(() -> results.contains("true keep_session 0"));
        // With no session id, no cookie is sent and the message is 0. After setMpsSessionId, the
        // id goes out as JSESSIONID and the message is 200.
        assertTrue(lastRequest("/keepSession").isNull("cookie"));

        Utility.setMpsSessionId(app, "S1");
        manager(results).keepSession();
        waitFor(() -> results.contains("true keep_session 200"));
        assertEquals("JSESSIONID=S1", lastRequest("/keepSession").getString("cookie"));
    }

    @Test
    public void registerAccountSendsSha1AndSecondTimeFails() throws Exception {
        Utility.setApiServer(app, "http://www1.example");
        // A random id makes the first registration new on every run, so only the second one gets
        // 409.
        String uid = UUID.randomUUID().toString();
        Results results = new Results();
        ApiManager apiManager = manager(results);
        apiManager.registerAccount(uid, "secret");
        waitFor(() -> results.contains("true register_account "));
        // This is lowercase hex of the SHA-1 digest. BigInteger(1, ...) keeps the value positive,
        // and %040x pads with leading zeros to the full 40 digits.
        String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("secret".getBytes())));
        assertEquals(sha1, new JSONObject(lastRequest("/visitorRegister").getString("body")).getString("pass"));
        apiManager.registerAccount(uid, "secret");
        waitFor(() -> results.contains("false register_account 409"));
    }

    @Test
    public void captchaIsDecoded() throws Exception {
        Utility.setApiServer(app, "http://www1.example");
        // Cleared first, so a non-null bitmap afterwards can only have come from this call.
        Utility.setCaptchaBitmap(null);
        Results results = new Results();
        manager(results).getCaptcha();
        waitFor(() -> results.contains("true get_captcha "));
        assertNotNull(Utility.getCaptchaBitmap());
        assertTrue(Utility.getCaptchaBitmap().getWidth() > 0);
    }

    @Test
    public void feedbackCallsReachServerAndMissingFieldFails() throws Exception {
        Utility.setApiServer(app, "http://www1.example");
        Results results = new Results();
        ApiManager apiManager = manager(results);
        apiManager.sendReceiveTime("u1", "1.5");
        apiManager.sendRegisterInfo("deviceToken:abc", "0.2");
        apiManager.sendPushyInfo("u1", "COCKFIGHT", "abc");
        // The three calls run without waiting between them, so containsAll accepts their results
        // in any order.
        waitFor(() -> results.containsAll(Arrays.asList("true send_receive_time ", "true send_register_info ", "true send_pushy_info ")));
        assertEquals("1.5", new JSONObject(lastRequest("/notificationFeedback").getString("body")).getString("timeThrough"));
        assertEquals("deviceToken:abc", new JSONObject(lastRequest("/pushyRegisterFeedback").getString("body")).getString("pushyResponse"));
        assertEquals("abc", new JSONObject(lastRequest("/bundleDeviceToken").getString("body")).getString("deviceToken"));
        apiManager.sendReceiveTime("", "1.5");
        // An empty user id yields a failure with 400.
        waitFor(() -> results.contains("false send_receive_time 400"));
    }

    @Test
    public void failedRequestsReportTheirCode() throws Exception {
        Results results = new Results();
        Utility.setApiServer(app, "http://nosuch.example");
        manager(results).sendReceiveTime("u1", "1");
        // nosuch.example gives 998, silent.example gives 996, and retired.example's own 401 is
        // passed through as the message.
        waitFor(() -> results.contains("false send_receive_time 998"));
        Utility.setApiServer(app, "http://silent.example");
        manager(results).sendReceiveTime("u1", "1");
        waitFor(() -> results.contains("false send_receive_time 996"));
        Utility.setApiServer(app, "http://retired.example");
        manager(results).sendReceiveTime("u1", "1");
        waitFor(() -> results.contains("false send_receive_time 401"));
        // The one call reports its 401 exactly once.
        assertEquals(1, Collections.frequency(results, "false send_receive_time 401"));
    }
}
