/*
 * Tests of the visitor screens: SelectActivity's three buttons, RateActivity's currency list,
 * currency picker and menu, WeatherActivity's data from the server, and ConvertActivity's
 * temperature conversion. Values in RecyclerViews are read from bound child rows, so the list is
 * measured and laid out first.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.application.mps.util.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VisitorTest extends AppTest {
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void layout(RecyclerView list) {
        // The list has no bound children until it is measured and laid out. A fixed 1080 by 4000
        // pass binds the rows to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The row of a currency in the list: "code|rate|amount". */
    static String row(RecyclerView list, String code) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) list.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(code)) {
                return code + "|" + ((TextView) row.getChildAt(1)).getText() + "|" + ((TextView) row.getChildAt(2)).getText();
            }
        }
        return null;
    }

    @Test
    public void selectOpensTheThreeScreens() {
        SelectActivity activity = Robolectric.setupActivity(SelectActivity.class);
        activity.findViewById(R.id.weather).performClick();
        assertEquals(WeatherActivity.class.getName(), next(activity));
        activity.findViewById(R.id.rate).performClick();
        assertEquals(RateActivity.class.getName(), next(activity));
        activity.findViewById(R.id.conversion).performClick();
        assertEquals(ConvertActivity.class.getName(), next(activity));
    }

    @Test
    public void ratesAreListedAgainstTheChosenCurrency() throws Exception {
        // Clears the cached currency list, so the rates have to come from the server.
        Utility.setCurrencyInfoList(null);
        ActivityController<RateActivity> rate = Robolectric.buildActivity(RateActivity.class).create();
        // A confirm click while the rates have not yet arrived must not crash the screen.
        rate.get().findViewById(R.id.confirm_btn).performClick(); // before the rates arrive
        RateActivity activity = rate.start().resume().visible().get();
        RecyclerView list = activity.findViewById(R.id.currency_view);
        waitFor(() -> list.getAdapter() != null);
        // Eight currencies in the list.
        assertEquals(8, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.input_edit)).setText("10");
        // With USD as base and 10 entered, the MYR rate 4.7 gives 47, and the KHR rate 4,100 gives
        // 41,000, printed with a grouping comma.
        assertEquals("MYR|1 USD = 4.7|47", row(list, "MYR"));
        assertEquals("KHR|1 USD = 4,100|41,000", row(list, "KHR"));

        activity.findViewById(R.id.currency_btn).performClick();
        View select = activity.findViewById(R.id.select_layout);
        assertTrue(select.isShown());
        RecyclerView grid = activity.findViewById(R.id.currency_btn_view);
        layout(grid);
        // Records the second cell's normal background color; clicking it must change that color to
        // mark it chosen.
        int normal = ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor();
        grid.getChildAt(1).performClick();
        layout(grid);
        assertTrue(normal != ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
        // Confirm hides the picker and puts the chosen currency's symbol on the button.
        activity.findViewById(R.id.confirm_btn).performClick();
        assertFalse(select.isShown());
        assertEquals(activity.getString(R.string.myr_symbol), ((Button) activity.findViewById(R.id.currency_btn)).getText().toString());
        // With MYR as base, the USD rate is 1 / 4.7 = 0.212766…, shown to four places as 0.2128.
        // The amount is 10 / 4.7 = 2.1277, shown to two places as 2.13.
        assertEquals("USD|1 MYR = 0.2128|2.13", row(list, "USD"));
        ((EditText) activity.findViewById(R.id.input_edit)).setText("");
        // Empty input and a lone "." both count as 0.
        assertEquals("USD|1 MYR = 0.2128|0", row(list, "USD"));
        ((EditText) activity.findViewById(R.id.input_edit)).setText(".");
        assertEquals("USD|1 MYR = 0.2128|0", row(list, "USD"));
    }

    @Test
    public void rateMenuButtons() {
        RateActivity activity = Robolectric.setupActivity(RateActivity.class);
        View menu = activity.findViewById(R.id.menu_layout);
        activity.findViewById(R.id.menu_btn).performClick();
        assertTrue(menu.isShown());
        activity.findViewById(R.id.menu_btn).performClick();
        assertFalse(menu.isShown());
        activity.findViewById(R.id.logout).performClick();
        assertEquals(MainActivity.class.getName(), next(activity));
        // The home button only finishes the screen.
        activity.findViewById(R.id.home_btn).performClick();
        assertTrue(activity.isFinishing());

        int[] buttons = {R.id.weather, R.id.conversion};
        Class<?>[] screens = {WeatherActivity.class, ConvertActivity.class};
        // A new RateActivity each round, because the weather and conversion buttons finish the one
        // they are on after starting their screen.
        for (int i = 0; i < 2; i++) {
            activity = Robolectric.setupActivity(RateActivity.class);
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(activity));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void weatherShowsCurrentAndTheWeekBefore() throws Exception {
        Utility.setApiServer(app, "http://www1.example");
        WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
        TextView history = activity.findViewById(R.id.weather_history);
        // The history is filled last, from the server's answer, so the test waits for it.
        waitFor(() -> history.getText().length() > 0);
        assertEquals("2026-12-14 Sun with clouds 31°C 89% 16 km/h", ((TextView) activity.findViewById(R.id.current_weather)).getText().toString());
        String[] days = history.getText().toString().split("\n");
        // The history has seven lines, one day each, in the same "date description temperature
        // humidity wind" format as the current weather.
        assertEquals(7, days.length);
        assertEquals("2026-12-08 Fog 24°C 69% 4 km/h", days[0]);
    }

    @Test
    public void temperatureIsConverted() {
        ConvertActivity activity = Robolectric.setupActivity(ConvertActivity.class);
        TextView result = activity.findViewById(R.id.temp_result);
        ((EditText) activity.findViewById(R.id.temp_input)).setText("212");
        // Starting from 212 °F: (212 − 32) × 5/9 = 100 °C, then 100 + 273.15 = 373.15 K, and 212 +
        // 459.67 = 671.67 °R.
        assertEquals("100 °C\n373.15 K\n671.67 °R", result.getText().toString());
        ((RadioGroup) activity.findViewById(R.id.temp_unit)).check(R.id.temp_k);
        // Starting from 212 K: 212 × 9/5 − 459.67 = −78.07 °F, 212 − 273.15 = −61.15 °C, and 212 ×
        // 1.8 = 381.6 °R.
        assertEquals("-78.07 °F\n-61.15 °C\n381.6 °R", result.getText().toString());
    }
}
