/*
 * Base class for the Robolectric tests, which run the app against an HTTP server that logs every
 * request it gets. Before each test it resets the statics in Utility, fixes the device id and
 * gives every raw sound a length. Tests then start MainActivity with startMain(), feed page
 * messages with say(), and poll with waitFor() until background work has come back through the
 * main looper. The helpers at the end read the server's request log from the folder named by
 * jdk.net.hosts.file.
 */
package com.application.mps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.application.mps.util.ApiManager;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps: the app against the stand-in server (run by stubs/with-server.sh). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The log folder is the parent of the file named by the jdk.net.hosts.file property. If that
     * property is unset, new File(null) throws a NullPointerException when the class is
     * initialised, so every test fails.
     */
    static final File RUN = new File(System.getProperty("jdk.net.hosts.file")).getParentFile();
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;

    @Before
    public void deviceAndStatics() {
        // These are statics, so they outlive each test in the same JVM. Without this reset, an API
        // index, version info or token left by one test would change the requests of the next.
        Utility.mApiIndex = 0;
        Utility.setVersionInfo(null);
        Utility.setDeviceToken(null);
        // A fixed ANDROID_ID keeps the device id the app sends the same in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the device reads each raw sound's length
        for (Field f : R.raw.class.getFields()) {
            // Robolectric's MediaMetadataRetriever reports no metadata for a source unless it was
            // registered, so each raw resource is registered by its android.resource URI with a
            // duration of 300 ms.
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + f.getName());
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "300");
        }
    }

    /**
     * Each round first runs whatever is queued on the main looper, such as callbacks posted by
     * HTTP threads, and then checks the condition. It repeats every 20 ms and fails the test with
     * "timed out" once 15 seconds pass without the condition holding.
     */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the launcher activity and waits until it loads the first domain. */
    MainActivity startMain() throws InterruptedException {
        // The launch intent comes from the manifest, so the test also proves which activity is the
        // launcher. setup() drives the activity through create, start, resume and visible.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        waitFor(() -> "http://www1.example".equals(web(activity).getLastLoadedUrl()));
        return activity;
    }

    /** An ApiManager whose results go to the given callback, as the screens make theirs. */
    ApiManager manager(CustomCallBack.ApiCallback callback) {
        CustomCallBack customCallBack = new CustomCallBack();
        customCallBack.setApiCallback(callback);
        return new ApiManager(app, customCallBack);
    }

    /** Keeps every API result as "isSuccess apiName msg". */
    static class Results extends ArrayList<String> implements CustomCallBack.ApiCallback {
        @Override
        public void onApiResult(boolean isSuccess, String apiName, String msg) {
            add(isSuccess + " " + apiName + " " + msg);
        }
    }

    static ShadowWebView web(Activity activity) {
        // Fails with a ClassCastException if the view with id web_view is not a WebView.
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    /** The page writes a message to the console. */
    static void say(Activity activity, String json) {
        web(activity).getWebChromeClient().onConsoleMessage(new ConsoleMessage(json, "", 0, ConsoleMessage.MessageLevel.LOG));
    }

    /** The requests the stand-in server logged for a path, the last one last. */
    static List<JSONObject> requests(String path) throws Exception {
        List<JSONObject> requests = new ArrayList<>();
        // Each log line is one JSON object. Matching uses endsWith, so "/keepSession" counts
        // requests whatever prefix the API path has.
        for (String line : Files.readAllLines(new File(RUN, "requests.log").toPath())) {
            JSONObject request = new JSONObject(line);
            if (request.getString("path").endsWith(path)) {
                requests.add(request);
            }
        }
        return requests;
    }

    static JSONObject lastRequest(String path) throws Exception {
        List<JSONObject> requests = requests(path);
        // Throws IndexOutOfBoundsException when no request matches the path.
        return requests.get(requests.size() - 1);
    }

    /**
     * Any failure to read the log becomes an AssertionError, so count() can be called inside the
     * BooleanSupplier lambdas given to waitFor(), which cannot throw checked exceptions.
     */
    static int count(String path) {
        try {
            return requests(path).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
