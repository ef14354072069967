/*
 * Runs one HTTP request off the main thread and hands the outcome back on the main thread.
 * doInBackground unpacks the first ApiInfo and calls execJsonData, which opens the connection,
 * sets timeouts and headers, writes any body and turns the reply into an ApiResult. For status 200
 * that result carries parsed JSON, or for the captcha API a decoded bitmap stored through Utility;
 * any other status gives a null body. handleException maps any thrown exception to one of the 995
 * to 999 codes. AsyncTask allows only one execute per instance, so the fields hold this task's
 * single run and NetworkManager creates a new task for every request.
 */
package com.application.mps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.application.mps.object.ApiInfo;
import com.application.mps.object.ApiResult;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class NetworkAsyncTask extends AsyncTask<ApiInfo, Integer, ApiResult> {
    private final String TAG = getClass().getSimpleName();
    private CustomCallBack mCustomCallBack;
    private int mResponseCode;
    private String mResponseMsg;
    private Map<String, List<String>> mHeaderMap;
    private Exception mException;
    private JSONObject mJsonObj;

    @Override
    protected ApiResult doInBackground(ApiInfo... apiInfo) {
        // Only the first ApiInfo is used; any further arguments are ignored.
        mCustomCallBack = apiInfo[0].getCustomCallBack();
        String apiName = apiInfo[0].getApiName();
        URL apiUrl = apiInfo[0].getUrl();
        String apiMethod = apiInfo[0].getMethod();
        boolean isJsonData = apiInfo[0].isJsonData();
        String postData = apiInfo[0].getData();
        String version = apiInfo[0].getVersion();
        String sessionId = apiInfo[0].getSessionId();
        return execJsonData(apiName, apiUrl, apiMethod, isJsonData, postData, version, sessionId);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(ApiResult result) {
        // Runs on the main thread, using the CustomCallBack captured in doInBackground.
        mCustomCallBack.getNetworkCallback().onNetworkResult(result);
    }

    public ApiResult execJsonData(String apiName, URL apiUrl, String apiMethod, boolean isJsonData, String postData, String version, String sessionId) {
        disableConnectionReuseIfNecessary();
        HttpURLConnection conn = null;
        try {
            // The protocol is lowercased first, so "HTTPS" in any case still takes the TLS branch.
            if (!apiUrl.getProtocol().toLowerCase().equals(ConstantValue.HTTPS)) {
                conn = (HttpURLConnection) apiUrl.openConnection();
            } else {
                conn = (HttpsURLConnection) apiUrl.openConnection();
                ((HttpsURLConnection) conn).setSSLSocketFactory(createSslSocketFactory());
            }

            conn.setReadTimeout(ConstantValue.API_TIMEOUT_MILLIS);
            conn.setConnectTimeout(ConstantValue.API_TIMEOUT_MILLIS);
            conn.setRequestMethod(apiMethod);

            if (isJsonData) {
                conn.setRequestProperty(ConstantValue.CONTENT_TYPE, ConstantValue.APP_JSON);
            }

            // Version and User-Agent are sent only together. The WithHeader calls in
            // NetworkManager supply a version, while the other calls pass null and send neither
            // header.
            if (version != null) {
                conn.setRequestProperty(ConstantValue.USER_AGENT, System.getProperty("http.agent"));
                conn.setRequestProperty(ConstantValue.VERSION, version);
            }

            // sessionId must not be null; the empty string means no Cookie header, which is what
            // the plain NetworkManager calls pass.
            if (!sessionId.equals("")) {
                conn.setRequestProperty(ConstantValue.COOKIE, ConstantValue.JSESSIONID + sessionId);
            }

            // The body is written as UTF-8 bytes. getOutputStream already opens the connection, so
            // the connect() call below does nothing in that case.
            if (postData != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(postData.getBytes(ConstantValue.UTF8));
                out.flush();
                out.close();
            }
            conn.connect();

            // Reading the status sends the request if it is still unsent and blocks until headers
            // arrive or the read timeout fires.
            mResponseCode = conn.getResponseCode();
            mResponseMsg = conn.getResponseMessage();
            mHeaderMap = conn.getHeaderFields();
            mException = null;

            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                // The captcha reply is image bytes, not JSON. The bitmap goes to Utility, and an
                // empty JSONObject is returned so that success still carries a non-null body.
                if (apiName.equals(ConstantValue.API_GET_CAPTCHA)) {
                    InputStream is = new BufferedInputStream(conn.getInputStream());
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    Utility.setCaptchaBitmap(bmp);
                    mJsonObj = new JSONObject();
                } else {
                    // Lines are joined without separators, so a body split into `{"a":` and `1}`
                    // becomes `{"a":1}`. A JSON syntax error goes to handleException and turns the
                    // 200 into code 999.
                    String contents = "";
                    Scanner scanner = new Scanner(conn.getInputStream());
                    while (scanner.hasNextLine()) {
                        contents += scanner.nextLine();
                    }
                    mJsonObj = new JSONObject(contents);
                }
            } else {
                // Any other status keeps the real code and message but carries no body.
                mJsonObj = null;
            }
        } catch (Exception e) {
            handleException(e);
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return new ApiResult(mResponseCode, mResponseMsg, mHeaderMap, mException, mJsonObj, apiName);
    }

    // TLS socket factory using the platform's default certificate validation
    private SSLSocketFactory createSslSocketFactory() throws Exception {
        SSLContext sslContext = SSLContext.getInstance(ConstantValue.TLS);
        sslContext.init(null, null, new SecureRandom());

        return sslContext.getSocketFactory();
    }

    private void disableConnectionReuseIfNecessary() {
        // Only SDK levels below Froyo are affected; on later levels this method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty(ConstantValue.HTTP_KEEP_ALIVE, ConstantValue.FALSE);
        }
    }

    private void handleException(Exception e) {
        e.printStackTrace();

        // Order matters here. ConnectException is a subclass of SocketException, so it must be
        // tested first or it would be reported as 997. SocketTimeoutException and
        // UnknownHostException are not SocketExceptions.
        if (e instanceof SocketTimeoutException) {
            mResponseCode = ConstantValue.SOCKET_TIMEOUT_CODE;
            mResponseMsg = ConstantValue.SOCKET_TIMEOUT_EXCEPTION;
        } else if (e instanceof ConnectException) {
            mResponseCode = ConstantValue.CONNECT_CODE;
            mResponseMsg = ConstantValue.CONNECT_EXCEPTION;
        } else if (e instanceof SocketException) {
            mResponseCode = ConstantValue.SOCKET_CODE;
            mResponseMsg = ConstantValue.SOCKET_EXCEPTION;
        } else if (e instanceof UnknownHostException) {
            mResponseCode = ConstantValue.UNKNOWN_HOST_CODE;
            mResponseMsg = ConstantValue.UNKNOWN_HOST_EXCEPTION;
        } else {
            mResponseCode = ConstantValue.EXCEPTION_CODE;
            mResponseMsg = ConstantValue.EXCEPTION;
        }
        mException = e;
        mJsonObj = null;
    }
}
