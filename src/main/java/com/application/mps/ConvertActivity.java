/*
 * Converts a typed temperature as the user works: every edit of the input and every change of the
 * checked unit button runs convert. convert parses the input and turns the checked button's
 * position into a unit index. It converts the value to Celsius, then from Celsius into each other
 * unit, and writes one line per unit into the result text. The buttons in the layout must be in
 * the same order as the unit indexes, because one index picks both the formula and the name in
 * UNIT_NAMES.
 */
package com.application.mps;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.application.mps.util.ConstantValue;
import com.application.mps.util.Utility;

/**
 * Converts a temperature in the chosen unit into the other three. The units are in the order of
 * ConstantValue.TEMP_TYPE_*.
 */
public class ConvertActivity extends Activity {
    private final String TAG = getClass().getSimpleName();
    /**
     * Indexed directly by the unit index, so its order must follow the TEMP_TYPE_* values from
     * Fahrenheit to Rankine.
     */
    private final int[] UNIT_NAMES = {R.string.fahrenheit, R.string.celsius, R.string.kelvin, R.string.rankine};
    private EditText mInputEdit;
    private RadioGroup mUnitGroup;
    private TextView mResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.checkLanguage(this);
        setContentView(R.layout.activity_convert);

        mInputEdit = findViewById(R.id.temp_input);
        mUnitGroup = findViewById(R.id.temp_unit);
        mResultText = findViewById(R.id.temp_result);
        mInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, deletions included, so the result always matches
                // the current text.
                convert();
            }
        });
        mUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                convert();
            }
        });
    }

    private void convert() {
        double value;
        try {
            // Empty or non-numeric text throws here, and the result is then cleared rather than
            // left showing the previous conversion.
            value = Double.parseDouble(mInputEdit.getText().toString());
        } catch (NumberFormatException e) {
            mResultText.setText("");
            return;
        }
        // The unit index is the checked button's position among the group's children, not its view
        // id.
        int unit = mUnitGroup.indexOfChild(findViewById(mUnitGroup.getCheckedRadioButtonId()));
        // Every conversion goes through Celsius, so each unit needs one formula per direction. For
        // 212 Fahrenheit: (212 - 32) * 5 / 9 = 100 Celsius, then 373.15 kelvin and (100 + 273.15)
        // * 9 / 5 = 671.67 Rankine.
        double celsius = toCelsius(unit, value);
        StringBuilder result = new StringBuilder();
        for (int type = ConstantValue.TEMP_TYPE_FAHRENHEIT; type <= ConstantValue.TEMP_TYPE_RANKINE; type++) {
            // The input's own unit is skipped, so three lines are written.
            if (type != unit) {
                result.append(Utility.getNumberFormat(String.valueOf(fromCelsius(type, celsius)), false))
                        .append(' ').append(getString(UNIT_NAMES[type])).append('\n');
            }
        }
        // trim drops the newline after the last line.
        mResultText.setText(result.toString().trim());
    }

    private double toCelsius(int type, double value) {
        switch (type) {
            case ConstantValue.TEMP_TYPE_FAHRENHEIT:
                return (value - 32) * 5 / 9;
            case ConstantValue.TEMP_TYPE_KELVIN:
                return value - 273.15;
            case ConstantValue.TEMP_TYPE_RANKINE:
                return (value - 491.67) * 5 / 9;
            default:
                // Celsius has no case of its own: it falls to default and passes through
                // unchanged.
                return value;
        }
    }

    private double fromCelsius(int type, double celsius) {
        switch (type) {
            case ConstantValue.TEMP_TYPE_FAHRENHEIT:
                return celsius * 9 / 5 + 32;
            case ConstantValue.TEMP_TYPE_KELVIN:
                return celsius + 273.15;
            case ConstantValue.TEMP_TYPE_RANKINE:
                return (celsius + 273.15) * 9 / 5;
            default:
                // As in toCelsius, Celsius reaches default and is returned as it is.
                return celsius;
        }
    }
}
