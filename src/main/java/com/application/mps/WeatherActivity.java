/*
 * Shows the current weather and the seven days up to it. On every resume it asks ApiManager for
 * the current weather. The answer arrives through onApiResult, which reads the stored day from
 * Utility, shows it, and then requests the history range ending on that day. The second answer
 * fills the history text. Both requests share one CustomCallBack whose ApiCallback is this
 * activity, so the API name is what tells the two answers apart.
 */
package com.application.mps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.application.mps.object.WeatherInfo;
import com.application.mps.util.ApiManager;
import com.application.mps.util.ConstantValue;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The current weather and the history of the week up to it, from the API server.
 */
public class WeatherActivity extends Activity implements CustomCallBack.ApiCallback {
    private final String TAG = getClass().getSimpleName();
    private final int HISTORY_DAYS = 7;
    private TextView mCurrentWeather;
    private TextView mWeatherHistory;
    private CustomCallBack mCustomCallBack;
    private ApiManager mApiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.checkLanguage(this);
        setContentView(R.layout.activity_weather);

        mCurrentWeather = findViewById(R.id.current_weather);
        mWeatherHistory = findViewById(R.id.weather_history);

        mCustomCallBack = new CustomCallBack();
        mCustomCallBack.setApiCallback(this);
        mApiManager = new ApiManager(this, mCustomCallBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on create, so returning to the screen refreshes both
        // texts.
        mApiManager.getCurrentWeather();
    }

    private String getWeatherText(WeatherInfo info) {
        // The weather type is a decimal string used as an index into R.array.weather_types, so it
        // must fall within that array.
        String type = getResources().getStringArray(R.array.weather_types)[Integer.parseInt(info.getWeatherType())];
        return getString(R.string.weather_day, info.getDate(), type, info.getTemperature(), info.getHumidity(), info.getWind());
    }

    @Override
    public void onApiResult(boolean isSuccess, String apiName, String msg) {
        // A failed call leaves both texts as they were.
        if (!isSuccess) {
            return;
        }
        if (apiName.equals(ConstantValue.API_GET_CURRENT_WEATHER)) {
            WeatherInfo current = Utility.getCurrentWeather();
            mCurrentWeather.setText(getWeatherText(current));
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(current.getDate()));
                // This adds 1 - 7 = -6 days, so the range runs from six days before the current
                // date to that date: seven days counting both ends.
                calendar.add(Calendar.DAY_OF_MONTH, 1 - HISTORY_DAYS);
                mApiManager.getWeatherHistory(format.format(calendar.getTime()), current.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(ConstantValue.API_GET_WEATHER_HISTORY)) {
            StringBuilder history = new StringBuilder();
            for (WeatherInfo info : Utility.getWeatherHistory()) {
                history.append(getWeatherText(info)).append('\n');
            }
            // Each day goes on its own line, and trim removes the final newline.
            mWeatherHistory.setText(history.toString().trim());
        }
    }
}
