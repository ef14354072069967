/*
 * Keeps a server session alive by calling the keep-session API about every ten minutes while a
 * client is bound. Binding sends an immediate message to the handler, which calls
 * ApiManager.keepSession. The result comes back through onApiResult, which queues the next message
 * only on success with response code "200" or "0", so a single failed call ends the loop.
 * isKeepSession is true while the loop runs and is cleared on failure, in stopKeepSession and on
 * destroy.
 */
package com.application.mps.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class KeepSessionService extends Service implements CustomCallBack.ApiCallback {
    private final String TAG = getClass().getSimpleName();
    private final int KEEP_SESSION = 0;
    /**
     * 10 * 60 * 1000 = 600000 ms, the gap between a successful keep-session result and the next
     * call.
     */
    private final int DELAY_TIME = 10 * 60 * 1000;
    public boolean isKeepSession;
    private Handler mHandler;
    private CustomCallBack mCustomCallBack;
    private ApiManager mApiManager;
    private KeepSessionBinder mKeepSessionBinder;

    public KeepSessionService() {
        // Built in the constructor, so the handler uses the looper of the thread that creates the
        // service. Its messages call mApiManager, which exists only after onCreate, and Android
        // runs onCreate before onBind.
        mHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == KEEP_SESSION) {
                    isKeepSession = true;
                    mApiManager.keepSession();
                }
                return true;
            }
        });
    }

    public void onCreate() {
        super.onCreate();
        mCustomCallBack = new CustomCallBack();
        mCustomCallBack.setApiCallback(this);
        mApiManager = new ApiManager(this, mCustomCallBack);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public IBinder onBind(Intent intent) {
        keepSession();
        mKeepSessionBinder = new KeepSessionBinder();
        return mKeepSessionBinder;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class KeepSessionBinder extends Binder {
        public KeepSessionService getService() {
            return KeepSessionService.this;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        stopKeepSession();
    }

    public void keepSession() {
        mHandler.sendEmptyMessage(KEEP_SESSION);
    }

    public void stopKeepSession() {
        isKeepSession = false;
        mHandler.removeMessages(KEEP_SESSION);
    }

    @Override
    public void onApiResult(boolean isSuccess, String apiName, String responseCode) {
        // Results for other APIs also arrive through this callback and are ignored here.
        if (apiName.equals(ConstantValue.API_KEEP_SESSION)) {
            if (isSuccess) {
                if (responseCode.equals("200") || responseCode.equals("0")) {
                    mHandler.sendEmptyMessageDelayed(KEEP_SESSION, DELAY_TIME);
                } else {
                    isKeepSession = false;
                }
            } else {
                isKeepSession = false;
            }
        }
    }
}
