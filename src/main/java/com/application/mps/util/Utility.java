/*
 * Static holder for app-wide state and helpers. One set of static fields caches data that other
 * code sets, such as version and domain info, weather, currencies, a captcha image and a device
 * token; these stay null until set and live for the process. Persistent settings (API server,
 * token, login flag, language, session id) all go to one SharedPreferences file named after the
 * package and are written with commit. changeApiServer walks the cached domain list with
 * mApiIndex, and checkLanguage applies the stored language to the resources. The rest are
 * formatting, decryption, hashing and version-compare helpers.
 */
package com.application.mps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.application.mps.BuildConfig;
import com.application.mps.R;
import com.application.mps.object.CurrencyInfo;
import com.application.mps.object.VersionInfo;
import com.application.mps.object.WeatherInfo;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utility {
    // below code are for codeDecrypt() function.
    private static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    private static final byte[] DEFAULT_IV = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    private static WeatherInfo mCurrentWeather;
    private static List<WeatherInfo> mWeatherHistory;
    private static List<CurrencyInfo> mCurrencyInfoList;
    private static Bitmap mCaptchaBitmap;
    private static String mDeviceToken;

    // To indicate which server to connect to.
    public static int mApiIndex = 0;

    // Version and Domain API result will be wrap in this instance.
    private static VersionInfo mVersionInfo;

    /**************************** Getter / Setter  ****************************/

    public static VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public static void setVersionInfo(VersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    public static WeatherInfo getCurrentWeather() {
        return mCurrentWeather;
    }

    public static void setCurrentWeather(WeatherInfo currentWeather) {
        mCurrentWeather = currentWeather;
    }

    public static List<WeatherInfo> getWeatherHistory() {
        return mWeatherHistory;
    }

    public static void setWeatherHistory(List<WeatherInfo> weatherHistory) {
        mWeatherHistory = weatherHistory;
    }

    public static List<CurrencyInfo> getCurrencyInfoList() {
        return mCurrencyInfoList;
    }

    public static void setCurrencyInfoList(List<CurrencyInfo> currencyInfoList) {
        mCurrencyInfoList = currencyInfoList;
    }

    public static Bitmap getCaptchaBitmap() {
        return mCaptchaBitmap;
    }

    public static void setCaptchaBitmap(Bitmap bitmap) {
        mCaptchaBitmap = bitmap;
    }

    public static String getDeviceToken() {
        return mDeviceToken;
    }

    public static void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    /**************************** Public Method ****************************/

    // get the api server from SharedPrefence setting.
    public static String getApiServer(Context context) {
        // All preference helpers open this same package-named file, so the keys from ConstantValue
        // must stay distinct.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        return pref.getString(ConstantValue.PREFERENCE_API_SERVER, "");
    }

    // set the api server to SharedPrefence setting.
    public static void setApiServer(Context context, String endPoint) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // commit writes synchronously on the calling thread, and its boolean result is discarded.
        editor.putString(ConstantValue.PREFERENCE_API_SERVER, endPoint).commit();
    }

    // get device token from SharedPrefence.
    public static String getAppDeviceToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        return pref.getString(ConstantValue.PREFERENCE_DEVICE_TOKEN, "");
    }

    // set device token to SharedPrefence.
    public static void setAppDeviceToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ConstantValue.PREFERENCE_DEVICE_TOKEN, token).commit();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean getLoginStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        return pref.getBoolean(ConstantValue.PREFERENCE_LOGIN_STATUS, false);
    }

    public static void setLoginStatus(Context context, boolean login_status) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ConstantValue.PREFERENCE_LOGIN_STATUS, login_status).commit();
    }

    // Get the setting language value from SharedPreference.
    // If not found then return "en".
    public static String getLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        return pref.getString(ConstantValue.PREFERENCE_LANGUAGE, ConstantValue.LANGUAGE_EN);
    }

    // set language value to SharedPreference.
    public static void setLanguage(Context context, String language) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ConstantValue.PREFERENCE_LANGUAGE, language).commit();
    }

    public static String getMpsSessionId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        return pref.getString(ConstantValue.PREFERENCE_MPS_SESSION_ID, "");
    }

    // set session id value to SharedPreference.
    public static void setMpsSessionId(Context context, String sessionId) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ConstantValue.PREFERENCE_MPS_SESSION_ID, sessionId).commit();
    }

    // verbose log, split into chunks of 4000 characters.
    public static void longInfo(String TAG, String str) {
        // Recurses on the remainder: a 9000-character string is logged as chunks of 4000, 4000 and
        // 1000.
        if(str.length() > 4000) {
            Log.d(TAG, str.substring(0, 4000));
            longInfo(TAG, str.substring(4000));
        } else {
            Log.d(TAG, str);
        }
    }

    // parameter - reset, if available api server is first then reset the mApiIndex value.
    // if failed to connect to server. then switch api server, mApiIndex also increase by 1.
    public static void changeApiServer(Context context, ApiManager apiManager, boolean reset) {
        // reset index value.
        if (reset)
            mApiIndex = 0;
        else
            mApiIndex++;

        String domain = getVersionInfo().getDomainsList().get(mApiIndex);
        String apiServer;

        // Matches both "http" and "https"; any other domain gets HTTP_PROTOCOL prefixed.
        if (domain.startsWith("http")) {
            apiServer = domain;
        } else {
            apiServer = ConstantValue.HTTP_PROTOCOL + domain;
        }

        // re-setting or new API server to shared-preference.
        setApiServer(context, apiServer);
        // keep the session
        apiManager.keepSession();
    }

    public static void checkLanguage(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        String language = getLanguage(context);

        // An unrecognised language code leaves conf.locale as it was, yet the configuration is
        // still pushed below.
        if (language.equals(ConstantValue.LANGUAGE_EN)) {
            conf.locale = Locale.ENGLISH;
        } else if (language.equals(ConstantValue.LANGUAGE_CN)) {
            conf.locale = Locale.CHINA;
        } else if (language.equals(ConstantValue.LANGUAGE_VN)) {
            conf.locale = new Locale("vi", "VN");
        } else if (language.equals(ConstantValue.LANGUAGE_KH)) {
            conf.locale = new Locale("km", "KH");
        }

        // for updating the language.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    // format the number with grouping and up to 2 or 4 decimals.
    public static String getNumberFormat(String number, boolean isFourDigit) {
        DecimalFormat formatter;

        if (isFourDigit) {
            // '#' digits are optional and trailing zeros drop: "1234.5" gives "1,234.5", "10.00"
            // gives "10", and "1234.56789" with two decimals gives "1,234.57".
            formatter = new DecimalFormat("#,###.####");
        } else {
            formatter = new DecimalFormat("#,###.##");
        }

        // A non-numeric string makes Double.valueOf throw NumberFormatException, which is not
        // caught here.
        return formatter.format(Double.valueOf(number));
    }

    // code decrypt.
    public static String codeDecrypt(String parameter) {
        String encryptedMsg = "";

        try {
            // Steps: build the key and IV, Base64-decode the input, decrypt it, and read the
            // result as UTF-8. Any failure, such as bad Base64 or bad padding, is caught and
            // returns "".
            Cipher cipher = Cipher.getInstance(ConstantValue.TRANSFORMATION);

            // The AES key is the digest of ENCRYPTION_KEY, so its length follows the digest's
            // output length.
            SecretKeySpec secretKeySpec = new SecretKeySpec(hashToByteArray(ConstantValue.MD5, ENCRYPTION_KEY), ConstantValue.AES);
            IvParameterSpec iv = new IvParameterSpec(DEFAULT_IV);

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);

            byte[] messageArray = Base64.decode(parameter, Base64.DEFAULT);

            encryptedMsg = new String(cipher.doFinal(messageArray), ConstantValue.UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedMsg;
    }

    // hash string to byte array.
    public static byte[] hashToByteArray(String type, String input) {
        // Returns null when the algorithm is unknown or hashing fails. In codeDecrypt that null
        // makes SecretKeySpec throw, which its catch takes.
        byte[] bytes = null;

        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            bytes = digest.digest(input.getBytes(ConstantValue.UTF8));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static String hashToString(String type, String input) {
        byte[] bytes = null;

        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            bytes = digest.digest(input.getBytes(ConstantValue.UTF8));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each byte becomes two lowercase hex characters, high nibble first, so the result is
        // twice the digest length.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
        {
            // top 4 bits
            char c = (char)((b & 0xf0) >> 4);
            // convert to lowercase hex digit
            c = (char)((c > 9) ? (c - 10 + 'a') : (c + '0'));
            sb.append(c);
            // bottom 4 bits
            c = (char)(b & 0x0f);
            c = (char)((c > 9) ? (c - 10 + 'a') : (c + '0'));
            sb.append(c);
        }
        return sb.toString();
    }

    public static List<String> getLanguageList(Context context) {
        List<String> languages = new ArrayList<>();

        // Labels come from string resources, so they follow the current locale; each call returns
        // a new list.
        languages.add(context.getResources().getString(R.string.english));
        languages.add(context.getResources().getString(R.string.chinese));
        languages.add(context.getResources().getString(R.string.vietnamese));
        languages.add(context.getResources().getString(R.string.khmer));

        return languages;
    }

    // add all the currencies items to a list.
    public static List<String> getCurrencyList() {
        List<String> currencies = new ArrayList<>();

        // Fixed order, returned in a new list on each call, so callers may change it freely.
        currencies.add(ConstantValue.CURRENCY_USD);
        currencies.add(ConstantValue.CURRENCY_MYR);
        currencies.add(ConstantValue.CURRENCY_VND);
        currencies.add(ConstantValue.CURRENCY_EUR);
        currencies.add(ConstantValue.CURRENCY_GBP);
        currencies.add(ConstantValue.CURRENCY_SGD);
        currencies.add(ConstantValue.CURRENCY_HKD);
        currencies.add(ConstantValue.CURRENCY_CNY);
        currencies.add(ConstantValue.CURRENCY_KHR);

        return currencies;
    }

    // compare server version and app version, if the server version bigger than app version, return true.
    public static boolean isNeedUpdate(Context context) {
        float appVer;
        float serverVer;

        if (mVersionInfo == null)
            return false;
        else
            serverVer = Float.valueOf(mVersionInfo.getVersion().replace(context.getResources().getString(R.string.version_suffix), ""));
        appVer = Float.valueOf(BuildConfig.VERSION_NAME);

        return serverVer > appVer;
    }
}
