/*
 * Home screen with three buttons, each opening one screen. The activity is the click listener for
 * all three, and onClick picks the target class from the clicked view's id.
 */
package com.application.mps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.application.mps.util.Utility;

/**
 * The visitor's home: opens the weather, rate and temperature conversion screens.
 */
public class SelectActivity extends Activity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.checkLanguage(this);
        setContentView(R.layout.activity_select);

        findViewById(R.id.weather).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.conversion).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves all three buttons; it gets its target class only inside the switch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.weather:
                intent.setClass(this, WeatherActivity.class);
                break;
            case R.id.rate:
                intent.setClass(this, RateActivity.class);
                break;
            case R.id.conversion:
                intent.setClass(this, ConvertActivity.class);
                break;
            // An id outside the three returns before startActivity, so nothing is launched.
            default:
                return;
        }
        startActivity(intent);
    }
}
