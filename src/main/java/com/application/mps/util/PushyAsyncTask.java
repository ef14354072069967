/*
 * Registers the device with Pushy in the background, stores the resulting token through Utility
 * and reports the attempt to the server. Whether registration succeeds or throws PushyException,
 * the finally block sends the token text or the error text, plus the elapsed seconds, through
 * ApiManager.sendRegisterInfo. onPostExecute then reports true or false to the pushy callback.
 */
package com.application.mps.util;

import android.os.AsyncTask;

import com.application.mps.object.PushyInfo;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.exceptions.PushyException;

public class PushyAsyncTask extends AsyncTask<PushyInfo, Void, Boolean> {
    private final String TAG = getClass().getSimpleName();
    private CustomCallBack mCustomCallBack;

    @Override
    protected Boolean doInBackground(PushyInfo... pushyInfo) {
        String deviceToken = "";
        String errorMsg = "";
        long receiveTime = 0;
        long startTime = System.currentTimeMillis();

        try {
            mCustomCallBack = pushyInfo[0].getCustomCallBack();
            deviceToken = Pushy.register(pushyInfo[0].getContext());
            errorMsg = "deviceToken:" + deviceToken;
            receiveTime = System.currentTimeMillis();
            Utility.setDeviceToken(deviceToken);
        } catch (PushyException ie) {
            ie.printStackTrace();
            errorMsg = ie.toString();
            receiveTime = System.currentTimeMillis();
            Utility.setDeviceToken(null);
        } finally {
            // Elapsed time in seconds: a start of 1000 ms and a receive time of 3500 ms give 2.5,
            // sent as "2.5".
            double time = (receiveTime - startTime) / 1000.0;
            ApiManager apiManager = new ApiManager(pushyInfo[0].getContext(), pushyInfo[0].getCustomCallBack());
            apiManager.sendRegisterInfo(errorMsg, String.valueOf(time));
        }

        // Success means a non-empty token; after a PushyException deviceToken stays "" and false
        // is returned.
        if (!deviceToken.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        mCustomCallBack.getPushyCallback().onPushyCallback(isSuccess);
    }
}
