/*
 * Immutable day record built by JsonParser from five string fields. WeatherActivity parses the
 * type as an integer index into its weather_types array and parses the current day's date as
 * yyyy-MM-dd, so those two strings must keep those forms.
 */
package com.application.mps.object;

/**
 * One day's weather; the type is one of ConstantValue.WEATHER_TYPE_*.
 */
public class WeatherInfo {
    private String mDate;
    private String mWeatherType;
    private String mTemperature;
    private String mHumidity;
    private String mWind;

    public WeatherInfo(String date, String weatherType, String temperature, String humidity, String wind) {
        mDate = date;
        mWeatherType = weatherType;
        mTemperature = temperature;
        mHumidity = humidity;
        mWind = wind;
    }

    public String getDate() {
        return mDate;
    }

    public String getWeatherType() {
        return mWeatherType;
    }

    public String getTemperature() {
        return mTemperature;
    }

    public String getHumidity() {
        return mHumidity;
    }

    public String getWind() {
        return mWind;
    }
}
