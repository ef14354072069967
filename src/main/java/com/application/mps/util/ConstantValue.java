/*
 * Holds the shared string and int constants that the networking and settings code reads. These
 * cover preference keys, HTTP header names and values, API names that label each request and its
 * result, cipher and hash algorithm names, and numeric unit and screen codes. NetworkAsyncTask and
 * NetworkManager take from here the header names, the request methods, the timeout and the codes
 * used for failed requests, and KeepSessionService matches results against API_KEEP_SESSION. Every
 * member is a compile-time constant, so changing a value changes it for every class that uses it.
 */
package com.application.mps.util;

public class ConstantValue {
    // preference
    public static final String PREFERENCE_API_SERVER = "preference_api_server";
    public static final String PREFERENCE_MPS_SESSION_ID = "preference_mps_session_id";
    public static final String PREFERENCE_LOGIN_STATUS = "preference_login_status";
    public static final String PREFERENCE_LANGUAGE = "preference_language";
    public static final String PREFERENCE_DEVICE_TOKEN = "preference_device_token";

    // api response code
    public static final String ERROR_CODE_SESSION_EXPIRE = "1001";
    public static final String USER_AGENT = "User-Agent";
    public static final String VERSION = "Version";
    public static final String COOKIE = "Cookie";
    /**
     * Includes the trailing "=" so NetworkAsyncTask can append the raw session id directly; an id
     * "abc" becomes the Cookie value "JSESSIONID=abc".
     */
    public static final String JSESSIONID = "JSESSIONID=";

    // location type
    public static final String LOCATION_TYPE_CAMBODIA = "1";
    public static final String LOCATION_TYPE_VIETNAM = "2";

    // temperature type
    public static final int TEMP_TYPE_FAHRENHEIT = 0;
    public static final int TEMP_TYPE_CELSIUS = 1;
    public static final int TEMP_TYPE_KELVIN = 2;
    public static final int TEMP_TYPE_RANKINE = 3;

    // wind type
    public static final int WIND_TYPE_MPH = 0;
    public static final int WIND_TYPE_KNOTS = 1;
    public static final int WIND_TYPE_MS = 2;
    public static final int WIND_TYPE_KH = 3;

    // language
    public static final String LANGUAGE_KH = "kh";
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_CN = "cn";
    public static final String LANGUAGE_VN = "vn";

    // currency
    public static final String CURRENCY_KHR = "KHR";
    public static final String CURRENCY_VND = "VND";
    public static final String CURRENCY_MYR = "MYR";
    public static final String CURRENCY_SGD = "SGD";
    public static final String CURRENCY_HKD = "HKD";
    public static final String CURRENCY_CNY = "CNY";
    public static final String CURRENCY_EUR = "EUR";
    public static final String CURRENCY_GBP = "GBP";
    public static final String CURRENCY_USD = "USD";

    // weather type
    public static final String WEATHER_TYPE_SUN = "0";
    public static final String WEATHER_TYPE_RAIN = "1";
    public static final String WEATHER_TYPE_CLOUDY = "2";
    public static final String WEATHER_TYPE_SUN_WITH_CLOUDY = "3";
    public static final String WEATHER_TYPE_SUN_WITH_THUNDER = "4";
    public static final String WEATHER_TYPE_RAIN_WITH_THUNDER = "5";
    public static final String WEATHER_TYPE_FOG = "6";
    public static final String WEATHER_TYPE_SNOW = "7";

    // access data transform
    public static final String UTF8 = "UTF-8";
    /**
     * Written in the algorithm/mode/padding form that javax.crypto.Cipher.getInstance accepts; CBC
     * mode needs an IV alongside the key.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String AES = "AES";
    public static final String SHA1 = "SHA1";
    public static final String MD5 = "MD5";

    // api parameter
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";

    // api request method
    public static final String GET = "GET";
    public static final String POST = "POST";

    // api setting
    public static final String API_GET_RATE = "get_rate";
    public static final String API_GET_CURRENT_WEATHER = "get_current_weather";
    public static final String API_GET_WEATHER_HISTORY = "get_weather_history";
    public static final String API_SEND_PUSHY_INFO = "send_pushy_info";
    public static final String API_SEND_RECEIVE_TIME = "send_receive_time";
    public static final String API_SEND_REGISTER_INFO = "send_register_info";
    public static final String API_GET_VERSION = "get_version";
    public static final String API_KEEP_SESSION = "keep_session";
    public static final String API_REGISTER_ACCOUNT = "register_account";
    public static final String API_GET_CAPTCHA = "get_captcha";
    public static final String HTTP_PROTOCOL = "http://";
    /**
     * Compared against the lowercased URL protocol, so it must stay lowercase with no "://";
     * HTTP_PROTOCOL above is a URL prefix instead.
     */
    public static final String HTTPS = "https";
    /**
     * Used for the connect timeout and again for the read timeout, each applied separately rather
     * than as one shared budget.
     */
    public static final int API_TIMEOUT_MILLIS = 5000;

    // http setting
    public static final String APP_JSON = "application/json";
    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * System property name for the platform HTTP stack; NetworkAsyncTask sets it to FALSE only on
     * SDK levels below Froyo.
     */
    public static final String HTTP_KEEP_ALIVE = "http.keepAlive";
    public static final String TLS = "TLS";

    public static final String FALSE = "false";

    // api fragment type
    public static final int FRAG_TYPE_TODAY = 1;
    public static final int FRAG_TYPE_LAST_WEEK = 2;
    public static final int FRAG_TYPE_LAST_MONTH = 3;
    public static final int FRAG_TYPE_HEAT_INDEX = 3;
    public static final int FRAG_TYPE_TEMP_CONVERSION = 1;
    public static final int FRAG_TYPE_WIND_CHILL = 2;
    public static final int FRAG_TYPE_SEARCH = 4;

    public static final String ANDROID = "Android";
    public static final String APP_VSPORTS = "vsports";
    public static final String APP_MEXSB = "mexsb";
    public static final String APP_FAFA = "fafa";
    public static final String APP_KINGDOM = "kingdom";
    public static final String APP_KRAIN99 = "krain99";
    public static final String APP_KRAIN99_VIP = "kvip";
    public static final String APP_SV = "sv";
    public static final String APP_NAME = "App-Name";


    /**
     * Codes 995 to 999 lie above the HTTP status range. NetworkAsyncTask.handleException puts one
     * of them in place of the status, so callers see either a real HTTP status or one of these,
     * and the paired string becomes the response message.
     */
    public static final int CONNECT_CODE = 996;
    public static final String CONNECT_EXCEPTION = "ConnectException";
    public static final int SOCKET_CODE = 997;
    public static final String SOCKET_EXCEPTION = "SocketException";
    public static final int UNKNOWN_HOST_CODE = 998;
    public static final String UNKNOWN_HOST_EXCEPTION = "UnknownHostException";
    public static final int EXCEPTION_CODE = 999;
    public static final String EXCEPTION = "Exception";
    public static final int SOCKET_TIMEOUT_CODE = 995;
    public static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
}
