/*
 * Holder of three optional listener slots: API outcomes, raw network results and push outcomes.
 * Each getter returns null until its setter is called. WeatherActivity fills the API slot and
 * hands the holder to ApiManager, and ApiInfo and PushyInfo carry it along so that results reach
 * the same listeners.
 */
package com.application.mps.util;

import com.application.mps.object.ApiResult;

/**
 * Carries the callbacks between the screens, ApiManager and the background tasks.
 */
public class CustomCallBack {
    private ApiCallback mApiCallback;
    private NetworkCallback mNetworkCallback;
    private PushyCallback mPushyCallback;

    public interface ApiCallback {
        void onApiResult(boolean isSuccess, String apiName, String msg);
    }

    public interface NetworkCallback {
        void onNetworkResult(ApiResult apiResult);
    }

    public interface PushyCallback {
        void onPushyCallback(boolean isSuccess);
    }

    public ApiCallback getApiCallback() {
        return mApiCallback;
    }

    public void setApiCallback(ApiCallback apiCallback) {
        mApiCallback = apiCallback;
    }

    public NetworkCallback getNetworkCallback() {
        return mNetworkCallback;
    }

    public void setNetworkCallback(NetworkCallback networkCallback) {
        mNetworkCallback = networkCallback;
    }

    public PushyCallback getPushyCallback() {
        return mPushyCallback;
    }

    public void setPushyCallback(PushyCallback pushyCallback) {
        mPushyCallback = pushyCallback;
    }
}
