/*
 * Hosts the web front end in a full-screen WebView and connects it to native features. The page
 * talks to the app by printing JSON strings to the console. onConsoleMessage parses them to store
 * a session id, register a push token, bind or start the session-keeping service, inject the app
 * version, play sounds or open SelectActivity. ApiManager results come back through onApiResult,
 * where a successful keep-session reply reloads the server page with the app-identifying header.
 * Raw sounds are loaded into a SoundPool off the main thread, and comma-separated sound lists play
 * one after another through mHandler. findViews runs in onCreate because onResume needs mWebView
 * and mDecorView.
 */
package com.application.mps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.mps.object.SoundInfo;
import com.application.mps.object.VersionInfo;
import com.application.mps.util.AndroidBug5497Workaround;
import com.application.mps.util.ApiManager;
import com.application.mps.util.ConstantValue;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.KeepSessionService;
import com.application.mps.util.NetworkReceiver;
import com.application.mps.util.PushyService;
import com.application.mps.util.Utility;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiCallback so the CustomCallBack built in onCreate sends ApiManager results to
 * onApiResult.
 */
public class MainActivity extends Activity implements CustomCallBack.ApiCallback {
    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;
    private WebView mWebView;
    private KeepSessionService mKeepSessionService;

    private NetworkReceiver mNetworkReceiver;

    private ApiManager mApiManager;
    private CustomCallBack mCustomCallBack;
    private View mDecorView;
    /**
     * Set by onReceivedError so that the onPageFinished for the failed load keeps the view hidden;
     * it is cleared after one use.
     */
    private boolean isLoadError;
    /**
     * True only between onServiceConnected and onServiceDisconnected, and it guards each use of
     * mKeepSessionService, which is unset before the first connection.
     */
    private boolean isServiceConnected;
    /**
     * Holds the bindService result so that onDestroy unbinds only a binding that was actually
     * made.
     */
    private boolean isBindService;
    /**
     * True from onCreate until the first onResume, so getVersion receives true once per activity
     * instance.
     */
    private boolean isCreate;
    /**
     * A one-shot request for the next onPageFinished to wipe the back stack.
     */
    private boolean isClearHistory;
    /**
     * Sounds requested by the page are dropped while this is false, between onPause and onResume.
     */
    private boolean isOnResume;

    private final int CHECK_SOUND = 1;
    private SoundPool mSoundPool;
    /**
     * Maps each raw resource name to its SoundInfo; setSoundPool's background task fills it.
     */
    private Map<String, SoundInfo> mSoundMap;
    /**
     * Sound names waiting to play in order; playSound plays the head and then removes it.
     */
    private List<String> mSoundQueue = new ArrayList<>();

    /**
     * Immersive sticky full-screen flags, reapplied in onResume and by the system UI visibility
     * listener in findViews.
     */
    private final int mUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread. Delayed CHECK_SOUND messages continue the sound queue there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_SOUND) {
                playSound();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.checkLanguage(this);
        setContentView(R.layout.activity_main);
        getWindow().setWindowAnimations(0);

        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mCustomCallBack = new CustomCallBack();
        mCustomCallBack.setApiCallback(this);
        mApiManager = new ApiManager(mContext, mCustomCallBack);
        mNetworkReceiver = new NetworkReceiver(this);

        // Stopping before starting means PushyService restarts each time the activity is created.
        Intent intent = new Intent(mContext.getApplicationContext(), PushyService.class);
        mContext.stopService(intent);
        mContext.startService(intent);

        // Must run before onResume, which uses mWebView and mDecorView.
        findViews();
        setSoundPool();
        isCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
        mWebView.resumeTimers();
        mWebView.onResume();

        mDecorView.setSystemUiVisibility(mUiOptions);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onPause, so connectivity changes are received only
        // in the foreground. Each unregister needs a matching register.
        registerReceiver(mNetworkReceiver, iFilter);

        // Passes true only on the first resume after onCreate, because isCreate is cleared just
        // below.
        mApiManager.getVersion(isCreate);

        if (isCreate) {
            isCreate = false;
        }

        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
        // pauseTimers pauses JavaScript timers for every WebView in the process; onResume resumes
        // them.
        mWebView.onPause();
        mWebView.pauseTimers();
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
        mWebView = null;
        // Drops pending CHECK_SOUND messages so no queued sound tries to play after the SoundPool
        // is released below.
        mHandler.removeCallbacksAndMessages(null);
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (isBindService) {
            isBindService = false;
            unbindService(mServiceConnection);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void findViews() {
        mWebView = findViewById(R.id.web_view);

        //设置WebView属性，能够执行Javascript脚本
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true); // 將圖片調整到兩邊都符合螢幕的大小。如果已經超過螢幕大小，就縮小到合適螢幕大小。如果網頁寬度小於螢幕，網頁將不會被拉寬。
        mWebView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // Lets audio or video started by the page play without a user tap; this setting exists
            // from API 17.
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Returning true consumes the long press, so the WebView shows no selection or context
        // menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Downloads are handed to an external app
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            }
        });

        // Background image per flavor
        if (BuildConfig.FLAVOR.equals(ConstantValue.APP_SV) || BuildConfig.FLAVOR.equals(ConstantValue.APP_VSPORTS)) {
            // Flavors not listed here keep the transparent background set above.
            mWebView.setBackgroundResource(R.mipmap.web_bg);
        } else if (BuildConfig.FLAVOR.equals(ConstantValue.APP_KRAIN99) || BuildConfig.FLAVOR.equals(ConstantValue.APP_KRAIN99_VIP)) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_k);
        } else if (BuildConfig.FLAVOR.equals(ConstantValue.APP_MEXSB)) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_m);
        } else if (BuildConfig.FLAVOR.equals(ConstantValue.APP_KINGDOM)) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_kd);
        } else if (BuildConfig.FLAVOR.equals(ConstantValue.APP_FAFA)) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_f);
        }

        //设置不用系统浏览器打开,直接显示在当前Webview
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true with no action cancels the load, so these links are ignored.
                if (url.startsWith("itms-services://")) {
                    return true;
                } else if (url.startsWith("cockfighting://")) {
                    // Launches only if an installed activity resolves the URL. The page then goes
                    // back to the server root, and isClearHistory makes the next onPageFinished
                    // drop the back stack. Returning true in both cases stops the WebView from
                    // loading the scheme itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(intent, 0);
                    if (infos.size() > 0) {
                        isClearHistory = true;
                        mContext.startActivity(intent);
                        mWebView.loadUrl(Utility.getApiServer(MainActivity.this), getHeader());
                    }
                    return true;
                } else if (url.contains("mobile/apiapp/mpsb")) { // opened in an external browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                    return true;
                }
                // For every other URL the default handling lets the WebView load it in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After any load the white background replaces the transparent or flavor
                // background.
                mWebView.setBackgroundColor(Color.WHITE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                setCookie(url);
                if (isClearHistory) {
                    isClearHistory = false;
                    mWebView.clearHistory();
                }
                if (url.contains(Utility.getApiServer(MainActivity.this) + "/index.jsp")) {
                    mWebView.clearHistory();
                }
                // onReceivedError fires before onPageFinished for the same load, so the failed
                // page stays hidden and the flag resets. The next successful load makes the view
                // visible again.
                if (isLoadError) {
                    isLoadError = false;
                } else if (!mWebView.isShown()) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isLoadError = true;
                // INVISIBLE rather than GONE keeps the WebView's layout size.
                mWebView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.ssl_error_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel(); //表示挂起连接，为默认方式
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Messages from the page arrive as JSON console output
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Supplies a 10×10 ARGB_8888 bitmap, blank because a new bitmap has no drawn
                // pixels, as the poster for videos that have none.
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console line is parsed as JSON. Non-JSON output throws JSONException,
                // which is only printed. One message may carry several keys, and each block below
                // handles its own. Each substring test is a quick filter, and has() confirms the
                // key.
                String strCallBack = consoleMessage.message();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(strCallBack);
                    if (strCallBack.contains("sessionId")) {
                        if (jsonObject.has("sessionId")) {
                            String mpsSessionId = jsonObject.getString("sessionId");
                            // An empty id is ignored. Once the page reports a session, a running
                            // keep-session loop in the service is stopped.
                            if (!mpsSessionId.equals("")) {
                                Utility.setMpsSessionId(mContext, mpsSessionId);
                                if (isServiceConnected && mKeepSessionService.isKeepSession) {
                                    mKeepSessionService.stopKeepSession();
                                }
                            }
                        }
                    }
                    if (strCallBack.contains("userID") && strCallBack.contains("webSite")) {
                        if (jsonObject.has("userID") && jsonObject.has("webSite")) {
                            // A message with userID and webSite marks a login. The in-memory
                            // device token is used and saved when present. Otherwise the stored
                            // token is sent, unless it is empty.
                            isClearHistory = true;
                            mWebView.setBackgroundColor(Color.WHITE);
                            if (Utility.getDeviceToken() == null) {
                                if (!Utility.getAppDeviceToken(MainActivity.this).equals("")) {
                                    mApiManager.sendPushyInfo(jsonObject.getString("userID"), jsonObject.getString("webSite"), Utility.getAppDeviceToken(MainActivity.this));
                                }
                            } else {
                                Utility.setAppDeviceToken(MainActivity.this, Utility.getDeviceToken());
                                mApiManager.sendPushyInfo(jsonObject.getString("userID"), jsonObject.getString("webSite"), Utility.getDeviceToken());
                            }
                        }
                    }
                    if (strCallBack.contains("page")) {
                        // On the game hall page the service's keep-session loop starts if already
                        // connected. Otherwise the service is only bound, and keepSession runs on
                        // a later gameHall message after the connection is made.
                        if (jsonObject.has("page") && jsonObject.getString("page").equals("gameHall")) {
                            if (isServiceConnected) {
                                if (!mKeepSessionService.isKeepSession) {
                                    mKeepSessionService.keepSession();
                                }
                            } else {
                                Intent intent = new Intent(MainActivity.this, KeepSessionService.class);
                                isBindService = bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
                            }
                        }
                    }
                    if (strCallBack.contains("versionId")) {
                        if (jsonObject.has("versionId")) {
                            String versionId = jsonObject.getString("versionId");
                            sendVersionToJs(versionId);
                        }
                    }
                    if (strCallBack.contains("whrSoundType")) {
                        if (jsonObject.has("whrSoundType")) {
                            if (isOnResume) {
                                String soundType = jsonObject.getString("whrSoundType");
                                // A list such as "a,b,c" is appended to mSoundQueue and played in
                                // order by playSound.
                                if (soundType.contains(",")) {
                                    for (String sound : soundType.split(",")) {
                                        mSoundQueue.add(sound);
                                    }
                                    playSound();
                                } else {
                                    // A single name plays at once without the queue, so it can
                                    // overlap queued sounds. Unknown names are ignored.
                                    if (mSoundMap.containsKey(soundType)) {
                                        int soundId = mSoundMap.get(soundType).getIndex();
                                        mSoundPool.play(soundId, 1f, 1f, 0, 0, 1);
                                    }
                                }
                            }
                        }
                    }
                    // Handled the same way as whrSoundType.
                    if (strCallBack.contains("bacSoundType")) {
                        if (jsonObject.has("bacSoundType")) {
                            if (isOnResume) {
                                String soundType = jsonObject.getString("bacSoundType");
                                if (soundType.contains(",")) {
                                    for (String sound : soundType.split(",")) {
                                        mSoundQueue.add(sound);
                                    }
                                    playSound();
                                } else {
                                    if (mSoundMap.containsKey(soundType)) {
                                        int soundId = mSoundMap.get(soundType).getIndex();
                                        mSoundPool.play(soundId, 1f, 1f, 0, 0, 1);
                                    }
                                }
                            }
                        }
                    }
                    if (strCallBack.contains("status")) {
                        // getString converts numbers to text, so status 200 and visitor 1 match as
                        // well as their string forms. Visitor "1" opens SelectActivity, and "0" or
                        // any other value does nothing.
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("200")) {
                            if (jsonObject.has("visitor")) {
                                String visitor = jsonObject.getString("visitor");
                                if (!visitor.equals("0")) {
                                    if (visitor.equals("1")) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, SelectActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return super.onConsoleMessage(consoleMessage);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are allowed only for this WebView; before API 21 this call does
            // not exist.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        mDecorView = getWindow().getDecorView();
        mDecorView.setSystemUiVisibility(mUiOptions);
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // When the system bars reappear, the FULLSCREEN bit is clear, so the immersive
                // flags are applied again.
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    mDecorView.setSystemUiVisibility(mUiOptions);
                }
            }
        });
    }

    private void sendVersionToJs(String versionId) {
        String script = "jQuery(document.getElementById(" + JSONObject.quote(versionId) + ")).append("
                + JSONObject.quote(BuildConfig.VERSION_NAME) + ");";
        mWebView.loadUrl("javascript:" + script.replace("%", "\\u0025"));
    }

    /**
     * Called after each page finishes. It turns on cookie acceptance and writes cookies to
     * storage, using CookieSyncManager.sync before API 21 and CookieManager.flush from API 21.
     */
    private void setCookie(String url) {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR so that loading samples and reading their durations do not
     * block the UI thread. It reflects over R.raw, and the stream limit equals the number of
     * sounds, so all of them can overlap.
     */
    private void setSoundPool() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mSoundMap = new HashMap<>();
                Field[] fields = R.raw.class.getFields();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mSoundPool = new SoundPool.Builder().setMaxStreams(fields.length).build();
                } else {
                    mSoundPool = new SoundPool(fields.length, AudioManager.STREAM_MUSIC, 0);
                }

                for (int i = 0; i < fields.length; i++) {
                    String soundName = fields[i].getName();
                    int soundId = getResources().getIdentifier(soundName, "raw", MainActivity.this.getPackageName());
                    mSoundPool.load(MainActivity.this, soundId, 0);
                    // The stored index is i + 1, not the id returned by load, and play later uses
                    // it as the sample id. For example, the third raw field gets index 3.
                    mSoundMap.put(soundName, new SoundInfo(i + 1, soundName, getSoundDuration(soundName)));
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * If no server is stored yet, the version lookup runs with true to obtain one. Otherwise the
     * cache is cleared and the server page reloads with the app header.
     */
    public void reloadWebView() {
        if (Utility.getApiServer(this).equals("")) {
            mApiManager.getVersion(true);
        } else {
            mWebView.clearCache(true);
            mWebView.loadUrl(Utility.getApiServer(this), getHeader());
        }
    }

    /**
     * Returns the clip length in milliseconds, read from the resource's metadata through an
     * android.resource URI; playSound uses it as the delay before the next queued sound.
     */
    private int getSoundDuration(String sound) {
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + sound);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this,uri);
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(duration);
    }

    /**
     * Plays the queue head and schedules CHECK_SOUND after its duration, so the next sound starts
     * when this one ends. Unknown names are removed and skipped through recursion. For example,
     * with ["win","x","lose"], win plays, and after win's duration x is dropped and lose plays at
     * once. An empty queue ends the chain.
     */
    private void playSound() {
        if (mSoundQueue.size() != 0) {
            if (mSoundMap.containsKey(mSoundQueue.get(0))) {
                int soundId = mSoundMap.get(mSoundQueue.get(0)).getIndex();
                int duration = mSoundMap.get(mSoundQueue.get(0)).getDuration();
                mSoundPool.play(soundId, 1f, 1f, 0, 0, 1);
                mHandler.sendEmptyMessageDelayed(CHECK_SOUND, duration);
                mSoundQueue.remove(0);
            } else {
                mSoundQueue.remove(0);
                playSound();
            }
        }
    }

    /**
     * The header value joins ConstantValue.ANDROID, the flavor and the version name with hyphens,
     * ending in -sv-1.20 for this build.
     */
    private Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<>();
        map.put(ConstantValue.APP_NAME, ConstantValue.ANDROID + "-" + BuildConfig.FLAVOR + "-" + BuildConfig.VERSION_NAME);
        return map;
    }

    private void showUpdateDialog(VersionInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog cannot be dismissed by Back or an outside tap. When force is "0" a Cancel
        // button is added that only closes it; otherwise Update is the only choice.
        builder.setCancelable(false);
        builder.setMessage(R.string.update_message);
        if (info.getForce().equals("0")) {
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        builder.setNegativeButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download URL comes from Utility.getVersionInfo, not from the info argument,
                // and the activity finishes after the browser is opened.
                String url = Utility.getApiServer(MainActivity.this) + Utility.getVersionInfo().getDownloadAppUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first and closes the activity only when no
        // earlier page is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mKeepSessionService = ((KeepSessionService.KeepSessionBinder)service).getService();
            isServiceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceConnected = false;
            Intent intent = new Intent(MainActivity.this, KeepSessionService.class);
            // Rebinds at once, so the session service is reacquired after it disconnects.
            isBindService = bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
        }
    };

    @Override
    public void onApiResult(boolean isSuccess, String apiName, String json) {
        // Version lookups are ignored here. After a successful keep-session call, the update
        // dialog shows if needed, then the server page reloads without cache. The captcha branch
        // does nothing.
        if (isSuccess && !apiName.equals(ConstantValue.API_GET_VERSION)) {
            if (apiName.equals(ConstantValue.API_KEEP_SESSION)) {
                if (Utility.isNeedUpdate(mContext)) {
                    showUpdateDialog(Utility.getVersionInfo());
                }
                mWebView.clearCache(true);
                mWebView.loadUrl(Utility.getApiServer(this), getHeader());
            } else if (apiName.equals(ConstantValue.API_GET_CAPTCHA)) {

            }
        }
    }
}
