/*
 * Immutable description of one request. It holds the API name, the target URL, the method, the
 * body and whether that body is JSON, a version, a session id, and the CustomCallBack through
 * which the outcome is reported. Every field is set once in the constructor and only read
 * afterwards.
 */
package com.application.mps.object;

import com.application.mps.util.CustomCallBack;

import java.net.URL;

/**
 * One request for NetworkAsyncTask: what to send, where, and whom to tell.
 */
public class ApiInfo {
    private String mApiName;
    private URL mUrl;
    private String mMethod;
    private boolean isJsonData;
    private String mData;
    private String mVersion;
    private String mSessionId;
    private CustomCallBack mCustomCallBack;

    public ApiInfo(String apiName, URL url, String method, boolean isJsonData, String data,
                   String version, String sessionId, CustomCallBack customCallBack) {
        mApiName = apiName;
        mUrl = url;
        mMethod = method;
        this.isJsonData = isJsonData;
        mData = data;
        mVersion = version;
        mSessionId = sessionId;
        mCustomCallBack = customCallBack;
    }

    public String getApiName() {
        return mApiName;
    }

    public URL getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public boolean isJsonData() {
        return isJsonData;
    }

    public String getData() {
        return mData;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public CustomCallBack getCustomCallBack() {
        return mCustomCallBack;
    }
}
