/*
 * Static parsers that read server JSON into VersionInfo, CurrencyInfo and WeatherInfo objects and
 * store them through Utility's setters. Each builds its whole result first and stores it only at
 * the end. A missing key therefore throws JSONException before anything held by Utility is
 * replaced.
 */
package com.application.mps.util;

import com.application.mps.object.CurrencyInfo;
import com.application.mps.object.VersionInfo;
import com.application.mps.object.WeatherInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the servers' answers into the objects Utility keeps.
 */
public class JsonParser {

    public static void setVersionData(JSONObject android, JSONArray domains) throws JSONException {
        List<String> domainsList = new ArrayList<>();
        for (int i = 0; i < domains.length(); i++) {
            // Domains are kept in array order.
            domainsList.add(domains.getString(i));
        }
        Utility.setVersionInfo(new VersionInfo(android.getString("version"), android.getString("force"),
                android.getString("downloadAppUrl"), domainsList));
    }

    // The rate service keys each rate per 1 USD as "USD" + code, and USD itself as "USD".
    public static void setRateData(JSONObject result) throws JSONException {
        List<CurrencyInfo> currencyInfoList = new ArrayList<>();
        // There is one entry per code in Utility's currency list, in that list's order. A code the
        // answer lacks makes getJSONObject throw.
        for (String currency : Utility.getCurrencyList()) {
            String key = currency.equals(ConstantValue.CURRENCY_USD) ? currency : ConstantValue.CURRENCY_USD + currency;
            double rate = result.getJSONObject(key).getDouble("Exrate");
            // The rate is stored as text, so 30.5 becomes "30.5". It is parsed back wherever
            // amounts are computed.
            currencyInfoList.add(new CurrencyInfo(currency, String.valueOf(rate)));
        }
        Utility.setCurrencyInfoList(currencyInfoList);
    }

    public static void setCurrentWeatherData(JSONObject result) throws JSONException {
        Utility.setCurrentWeather(getWeatherInfo(result));
    }

    public static void setWeatherHistoryData(JSONArray history) throws JSONException {
        List<WeatherInfo> weatherHistory = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            weatherHistory.add(getWeatherInfo(history.getJSONObject(i)));
        }
        Utility.setWeatherHistory(weatherHistory);
    }

    private static WeatherInfo getWeatherInfo(JSONObject day) throws JSONException {
        // getString also turns numeric values into text, so any of the five fields may arrive as a
        // number.
        return new WeatherInfo(day.getString("date"), day.getString("weatherType"), day.getString("temperature"),
                day.getString("humidity"), day.getString("wind"));
    }
}
