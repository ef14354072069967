/*
 * Immutable result passed to CustomCallBack.NetworkCallback.onNetworkResult. It carries the code,
 * the parsed body and the API name, which lets one receiver tell apart the answers to different
 * calls.
 */
package com.application.mps.object;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * What one request brought back: the status (or a 995-999 failure code), the body as JSON and
 * the name of the API that asked. The message, headers and exception are taken but not kept:
 * nothing reads them.
 */
public class ApiResult {
    private int mResponseCode;
    private JSONObject mJsonObj;
    private String mApiName;

    public ApiResult(int responseCode, String responseMsg, Map<String, List<String>> headerMap,
                     Exception exception, JSONObject jsonObj, String apiName) {
        mResponseCode = responseCode;
        mJsonObj = jsonObj;
        mApiName = apiName;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public JSONObject getJsonObj() {
        return mJsonObj;
    }

    public String getApiName() {
        return mApiName;
    }
}
