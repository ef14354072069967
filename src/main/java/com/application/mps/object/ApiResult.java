package com.application.mps.object;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * What one request brought back: the status (or a 995-999 failure code), the body as JSON and
 * the name of the API that asked.
 */
public class ApiResult {
    private int mResponseCode;
    private String mResponseMsg;
    private Map<String, List<String>> mHeaderMap;
    private Exception mException;
    private JSONObject mJsonObj;
    private String mApiName;

    public ApiResult(int responseCode, String responseMsg, Map<String, List<String>> headerMap,
                     Exception exception, JSONObject jsonObj, String apiName) {
        mResponseCode = responseCode;
        mResponseMsg = responseMsg;
        mHeaderMap = headerMap;
        mException = exception;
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
