/*
 * Builds requests for the app's backend and for an exchange-rate service, hands them to
 * NetworkManager, and turns each ApiResult into a success flag, action name and message for the
 * screen's ApiCallback. The constructor registers this instance as the network listener on the
 * shared CustomCallBack. Every request sent from here therefore reports to onNetworkResult, which
 * reads the screen's callback from that same object. Most endpoints are resolved against
 * Utility.getApiServer, while getVersion uses two fixed hosts and getRate a fixed URL. The
 * isLoginAgain flag gives getVersion a single retry on the backup host, and isCreate records
 * whether a successful version check should switch the API server.
 */
package com.application.mps.util;

import android.content.Context;
import android.os.Build;

import com.application.mps.BuildConfig;
import com.application.mps.object.ApiResult;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements CustomCallBack.NetworkCallback {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private CustomCallBack mCustomCallBack;
    private NetworkManager mNetworkManager;

    /**
     * Path inserted between the server base and each endpoint name; getCaptcha and getRate do not
     * use it.
     */
    private final String API_URL_PATH = "/mobile/api";
    private final String RATE_URL = "https://tw.rter.info/capi.php";
    /*
        API list.
     */
    private final String GET_VERSION = "/getVersion";
    private final String BUNDLE_DEVICE_TOKEN = "/bundleDeviceToken";
    private final String NOTIFICATION_FEEDBACK = "/notificationFeedback";
    private final String PUSHY_REGISTER_FEEDBACK = "/pushyRegisterFeedback";
    private final String QUERY_CURRENT_WEATHER_INFO = "/queryCurrentWeatherInfo";
    private final String QUERY_WEATHER_HISTORY = "/queryWeatherHistory";
    private final String VISITOR_REGISTER = "/visitorRegister";
    private final String KEEP_SESSION = "/keepSession";
    private final String CAPTCHA = "/captcha";
    /**
     * True while the single getVersion retry against the backup host is pending. It is cleared
     * when that retry's outcome arrives, and also after a successful version check or keepSession.
     */
    private boolean isLoginAgain = false;
    /**
     * Copied from the last getVersion call and read when its success result arrives, to decide
     * whether to call Utility.changeApiServer.
     */
    private boolean isCreate = false;

    public ApiManager(Context context, CustomCallBack customCallBack) {
        mContext = context;
        mCustomCallBack = customCallBack;
        // This must happen before any request is sent, so that NetworkManager's results, delivered
        // through the same CustomCallBack, reach onNetworkResult.
        mCustomCallBack.setNetworkCallback(this);
        mNetworkManager = new NetworkManager(mCustomCallBack);
    }

    /**
     * Posts the app's identity for a version check. The host is chosen by isLoginAgain, so a retry
     * started from onNetworkResult goes to the backup host. Both appName and isVipApp follow the
     * build flavor.
     */
    public void getVersion(boolean isCreate) {
        this.isCreate = isCreate;
        try {
            String apiUrl = "http://api-primary.example" + API_URL_PATH + GET_VERSION;
            if (isLoginAgain) {
                apiUrl = "http://api-backup.example" + API_URL_PATH + GET_VERSION;
            }

            JSONObject jsonObject = new JSONObject();
            if (BuildConfig.FLAVOR.equals(ConstantValue.APP_KRAIN99_VIP)) {
                jsonObject.put("appName", "krain99vip_house");
            } else {
                jsonObject.put("appName", "sv_house");
            }

            jsonObject.put("webSiteName", BuildConfig.WEB_SITE_NAME);
            if (BuildConfig.FLAVOR.equals(ConstantValue.APP_KRAIN99_VIP)) {
                jsonObject.put("isVipApp", "true");
            } else {
                jsonObject.put("isVipApp", "false");
            }

            URL url = new URL(apiUrl);
            // The first tag passed to NetworkManager comes back as the ApiResult's api name, and
            // onNetworkResult dispatches on it.
            mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_GET_VERSION, url, true, jsonObject.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user, site, package name, Android ID and push token to the bundleDeviceToken
     * endpoint; a success needs no parsing and reaches the callback with an empty message.
     */
    public void sendPushyInfo(String userId, String website, String token) {
        try {
            String api_server = Utility.getApiServer(mContext);
            String apiUrl = api_server + API_URL_PATH + BUNDLE_DEVICE_TOKEN;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", userId);
            jsonObject.put("webSite", website);
            jsonObject.put("appCode", mContext.getPackageName());

            /** device uuid. */
            jsonObject.put("uuid", Utility.getAndroidId(mContext));
            jsonObject.put("deviceToken", token);
            jsonObject.put("os", "1");

            URL url = new URL(apiUrl);
            mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_SEND_PUSHY_INFO, url, true, jsonObject.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the given timeThrough value for the user to the notificationFeedback endpoint.
     */
    public void sendReceiveTime(String userId, String timeThrough) {
        try {
            String api_server = Utility.getApiServer(mContext);
            String apiUrl = api_server + API_URL_PATH + NOTIFICATION_FEEDBACK;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", userId);
            jsonObject.put("timeThrough", timeThrough);

            URL url = new URL(apiUrl);
            mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_SEND_RECEIVE_TIME, url, true, jsonObject.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the push registration response and duration together with the device ID, OS release
     * and a brand_model string; for example, BRAND "x" and MODEL "y" give "x_y".
     */
    public void sendRegisterInfo(String pushyResponse, String duration) {
        try {
            String api_server = Utility.getApiServer(mContext);
            String apiUrl = api_server + API_URL_PATH + PUSHY_REGISTER_FEEDBACK;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pushyResponse", pushyResponse);
            jsonObject.put("duration", duration);
            jsonObject.put("deviceUuid", Utility.getAndroidId(mContext));
            jsonObject.put("osVersion", Build.VERSION.RELEASE);
            jsonObject.put("model", Build.BRAND + "_" + Build.MODEL);

            URL url = new URL(apiUrl);
            mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_SEND_REGISTER_INFO, url, true, jsonObject.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void registerAccount(String username, String password) {
        try {
            String api_server = Utility.getApiServer(mContext);
            String apiUrl = api_server + API_URL_PATH + VISITOR_REGISTER;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", username);
            // Only the digest produced by Utility.hashToString goes into the body, under the key
            // pass.
            String encryptPassword = Utility.hashToString(ConstantValue.SHA1, password);
            jsonObject.put("pass", encryptPassword);

            URL url = new URL(apiUrl);
            mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_REGISTER_ACCOUNT, url, true, jsonObject.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts with no body. If it fails, onNetworkResult may call Utility.changeApiServer.
     */
    public void keepSession() {
        try {
            String api_server = Utility.getApiServer(mContext);
            String apiUrl = api_server + API_URL_PATH + KEEP_SESSION;
            URL url = new URL(apiUrl);
            mNetworkManager.postRestfulWithHeader(ConstantValue.API_KEEP_SESSION, url, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain GET that, unlike the other calls, passes no context. onNetworkResult stores the
     * response through JsonParser.setRateData before the success callback fires, which is why
     * RateActivity can read the rates from Utility at that point.
     */
    public void getRate() {
        try {
            URL url = new URL(RATE_URL);
            mNetworkManager.getRestful(ConstantValue.API_GET_RATE, url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void getCurrentWeather() {
        try {
            String api_server = Utility.getApiServer(mContext);
            String apiUrl = api_server + API_URL_PATH + QUERY_CURRENT_WEATHER_INFO;
            URL url = new URL(apiUrl);
            mNetworkManager.postRestfulWithHeader(ConstantValue.API_GET_CURRENT_WEATHER, url, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void getWeatherHistory(String startDate, String endDate) {
        try {
            String api_server = Utility.getApiServer(mContext);
            String apiUrl = api_server + API_URL_PATH + QUERY_WEATHER_HISTORY;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ConstantValue.START_DATE, startDate);
            jsonObject.put(ConstantValue.END_DATE, endDate);

            URL url = new URL(apiUrl);
            mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_GET_WEATHER_HISTORY, url, true, jsonObject.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
        Get captcha image.
     */
    public void getCaptcha() {
        try {
            String api_server = Utility.getApiServer(mContext);
            // The captcha is requested directly under the server base, without API_URL_PATH.
            String apiUrl = api_server + CAPTCHA;
            URL url = new URL(apiUrl);
            mNetworkManager.getRestfulWithHeader(ConstantValue.API_GET_CAPTCHA, url, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkResult(ApiResult apiResult) {
        CustomCallBack.ApiCallback apiCallback = mCustomCallBack.getApiCallback();
        if (apiCallback != null) {
            int responseCode = apiResult.getResponseCode();
            String action = apiResult.getApiName();
            JSONObject result = apiResult.getJsonObj();
            try {
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        // An HTTP 200 with no JSON object fires no callback at all.
                        if (result != null) {
                            if (result.has("status")) {
                                String status = result.getString("status");
                                switch (status) {
                                    case "200":
                                        switch (action) {
                                            case ConstantValue.API_GET_VERSION:
                                                // The version and domain data are stored before the
                                                // success callback, so a listener can read them when
                                                // it is notified.
                                                JSONObject jsonObject = result.getJSONObject("android");
                                                JSONArray jsonArray = result.getJSONArray("domains");
                                                JsonParser.setVersionData(jsonObject, jsonArray);
                                                // Only a version check started with isCreate true
                                                // switches the API server.
                                                if (isCreate) {
                                                    Utility.changeApiServer(mContext, this, true);
                                                }
                                                if (isLoginAgain) {
                                                    isLoginAgain = false;
                                                }
                                                break;
                                            case ConstantValue.API_SEND_PUSHY_INFO:
                                                break;
                                            case ConstantValue.API_SEND_RECEIVE_TIME:
                                                break;
                                            case ConstantValue.API_SEND_REGISTER_INFO:
                                                break;
                                            case ConstantValue.API_REGISTER_ACCOUNT:
                                                break;
                                        }
                                        apiCallback.onApiResult(true, action, "");
                                        break;
                                    default:
                                        // For a version check, the first failing status sets
                                        // isLoginAgain and retries once on the backup host. A
                                        // failure of that retry is reported and the flag reset.
                                        // For example, primary status "500" leads to a retry on
                                        // the backup host; if that also fails, the callback
                                        // receives false, the action and "500".
                                        if (action.equals(ConstantValue.API_GET_VERSION)) {
                                            if (isLoginAgain) {
                                                isLoginAgain = false;
                                                apiCallback.onApiResult(false, action, status);
                                            } else {
                                                isLoginAgain = true;
                                                getVersion(true);
                                            }
                                        } else {
                                            apiCallback.onApiResult(false, action, status);
                                        }
                                        break;
                                }
                            } else {
                                // Bodies without a status carry their data directly; msg stays
                                // empty except for keepSession, which passes its result field on.
                                String msg = "";
                                switch (action) {
                                    case ConstantValue.API_GET_CURRENT_WEATHER:
                                        JsonParser.setCurrentWeatherData(result);
                                        break;
                                    case ConstantValue.API_GET_WEATHER_HISTORY:
                                        JSONArray historyArray = result.getJSONArray("historyInfo");
                                        JsonParser.setWeatherHistoryData(historyArray);
                                        break;
                                    case ConstantValue.API_KEEP_SESSION:
                                        if (isLoginAgain) {
                                            isLoginAgain = false;
                                        }
                                        if (result.has("result")) {
                                            msg = result.getString("result");
                                        }
                                        break;
                                    case ConstantValue.API_GET_RATE:
                                        JsonParser.setRateData(result);
                                        break;
                                    case ConstantValue.API_GET_CAPTCHA:
                                        break;
                                }
                                apiCallback.onApiResult(true, action, msg);
                            }
                        }
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        // HTTP 401 uses the same single-retry rule for getVersion as a failing
                        // status does.
                        if (action.equals(ConstantValue.API_GET_VERSION)) {
                            if (isLoginAgain) {
                                isLoginAgain = false;
                                apiCallback.onApiResult(false, action, String.valueOf(responseCode));
                            } else {
                                isLoginAgain = true;
                                getVersion(true);
                            }
                        } else if (action.equals(ConstantValue.API_KEEP_SESSION)) {
                            List<String> domainsList = Utility.getVersionInfo().getDomainsList();
                            // Utility.changeApiServer is called only while mApiIndex is below the
                            // last domain index. With 3 domains, for example, indexes 0 and 1 lead
                            // to the call and index 2 does not. The failure is reported in either
                            // case.
                            if (Utility.mApiIndex < domainsList.size() - 1) {
                                Utility.changeApiServer(mContext, this, false);
                            }
                            apiCallback.onApiResult(false, action, String.valueOf(responseCode));
                        } else {
                            apiCallback.onApiResult(false, action, String.valueOf(responseCode));
                        }
                        break;
                    default:
                        // Any other HTTP code is handled exactly like 401.
                        if (action.equals(ConstantValue.API_GET_VERSION)) {
                            if (isLoginAgain) {
                                isLoginAgain = false;
                                apiCallback.onApiResult(false, action, String.valueOf(responseCode));
                            } else {
                                isLoginAgain = true;
                                getVersion(true);
                            }
                        } else if (action.equals(ConstantValue.API_KEEP_SESSION)) {
                            List<String> domainsList = Utility.getVersionInfo().getDomainsList();
                            if (Utility.mApiIndex < domainsList.size() - 1) {
                                Utility.changeApiServer(mContext, this, false);
                            }
                            apiCallback.onApiResult(false, action, String.valueOf(responseCode));
                        } else {
                            apiCallback.onApiResult(false, action, String.valueOf(responseCode));
                        }
                        break;
                }
            } catch (JSONException e) {
                // A 200 body missing an expected key, such as android, domains or historyInfo,
                // ends up here and is reported as a failure carrying the HTTP code.
                e.printStackTrace();
                apiCallback.onApiResult(false, action, String.valueOf(responseCode));
            }
        }
    }
}
