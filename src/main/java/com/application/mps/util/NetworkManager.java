/*
 * Front end for sending API requests. Each public method packs the method, URL, body options,
 * optional version, session id and the shared CustomCallBack into an ApiInfo and starts a new
 * NetworkAsyncTask for it. Results arrive later on the main thread through the CustomCallBack's
 * network callback, tagged with the API name. The plain and WithData variants send no Version,
 * User-Agent or Cookie headers, while the WithHeader variants add the app version and the stored
 * session id.
 */
package com.application.mps.util;

import android.content.Context;
import android.os.AsyncTask;

import com.application.mps.BuildConfig;
import com.application.mps.R;
import com.application.mps.object.ApiInfo;

import java.net.URL;

public class NetworkManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Every request from this manager shares this object, so all results reach the same callbacks
     * and are told apart by API name.
     */
    private CustomCallBack mCustomCallBack;
    /**
     * Overwritten by each call and not read in this class; each task receives its own ApiInfo as
     * its argument.
     */
    private ApiInfo mApiInfo;

    public NetworkManager(CustomCallBack customCallBack) {
        mCustomCallBack = customCallBack;
    }

    public void getRestful(String apiName, URL apiUrl) {
        mApiInfo = new ApiInfo(apiName, apiUrl, ConstantValue.GET, false, null,
            null, "", mCustomCallBack);
        // THREAD_POOL_EXECUTOR runs requests concurrently instead of on AsyncTask's default serial
        // executor, so results can arrive in a different order than the calls.
        new NetworkAsyncTask()
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    /**
     * Sends postData as a body with the GET method; isJsonData only decides whether the JSON
     * Content-Type header is added.
     */
    public void getRestfulWithData(String apiName, URL apiUrl, boolean isJsonData, String postData) {
        mApiInfo = new ApiInfo(apiName, apiUrl, ConstantValue.GET, isJsonData, postData,
            null, "", mCustomCallBack);
        new NetworkAsyncTask()
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void getRestfulWithHeader(String apiName, URL apiUrl, Context context) {
        // The resource text is appended directly after the version name, with no separator.
        String version = BuildConfig.VERSION_NAME + context.getResources().getString(R.string.version_suffix);
        // The id read here is sent as a JSESSIONID cookie unless it is the empty string.
        String sessionId = Utility.getMpsSessionId(context);
        mApiInfo = new ApiInfo(apiName, apiUrl, ConstantValue.GET, false, null, version,
            sessionId, mCustomCallBack);
        new NetworkAsyncTask()
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestful(String apiName, URL apiUrl) {
        mApiInfo = new ApiInfo(apiName, apiUrl, ConstantValue.POST, false, null,
            null, "", mCustomCallBack);
        new NetworkAsyncTask()
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithData(String apiName, URL apiUrl, boolean isJsonData, String postData) {
        mApiInfo = new ApiInfo(apiName, apiUrl, ConstantValue.POST, isJsonData, postData,
            null, "", mCustomCallBack);
        new NetworkAsyncTask()
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithHeader(String apiName, URL apiUrl, Context context) {
        String version = BuildConfig.VERSION_NAME + context.getResources().getString(R.string.version_suffix);
        String sessionId = Utility.getMpsSessionId(context);
        mApiInfo = new ApiInfo(apiName, apiUrl, ConstantValue.POST, false, null, version,
            sessionId, mCustomCallBack);
        new NetworkAsyncTask()
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithDataHeader(String apiName, URL apiUrl, boolean isJsonData, String postData, Context context) {
        String version = BuildConfig.VERSION_NAME + context.getResources().getString(R.string.version_suffix);
        String sessionId = Utility.getMpsSessionId(context);
        mApiInfo = new ApiInfo(apiName, apiUrl, ConstantValue.POST, isJsonData, postData,
            version, sessionId, mCustomCallBack);
        new NetworkAsyncTask()
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }
}
