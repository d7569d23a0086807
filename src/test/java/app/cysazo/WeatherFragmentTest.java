/*
 * Checks the weather screen that MainActivity opens from its weather tab, with forecasts served by
 * the stub servers Host starts. setUp pins the default time zone to UTC before it launches the
 * activity. tearDown restores that zone and the static city id. openWeather taps the tab and
 * returns WeatherFragment's view once it fills content_main.
 */
package app.cysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.cysazo.activities.MainActivity;
import ba.cysazo.weather.WeatherRepository;
import host.Host;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {

    private MainActivity main;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Days are grouped in the device's zone; UTC makes the count of complete days fixed.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // defaultCityId is static and outlives a test, so it is set back to this fixed id after
        // aFailedAnswerShowsTheToast replaces it.
        WeatherRepository.defaultCityId = "3204541";
    }

    private View openWeather() {
        main.findViewById(R.id.menu_weather).performClick();
        // The fragment is read only after the wait sees a WeatherFragment in content_main.
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof WeatherFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherTabShowsNowTheNextHoursAndTheCompleteDays() {
        View root = openWeather();
        ViewGroup hours = root.findViewById(R.id.hourly_forecast);
        // The hourly strip fills in only after the forecast answer arrives, so the test waits for
        // its seven children.
        assertTrue(Host.waitFor(() -> hours.getChildCount() == 7));

        // Temperature is a whole number, possibly negative. Pressure, humidity and wind each add
        // digits and a unit to their localized label.
        assertTrue(text(root, R.id.temperature).matches("-?\\d+"));
        assertTrue(text(root, R.id.pressure).matches(main.getString(R.string.weather_preassure) + "\\d+ hPa"));
        assertTrue(text(root, R.id.humidity).matches(main.getString(R.string.weather_humidity) + "\\d+ %"));
        assertTrue(text(root, R.id.wind).matches(main.getString(R.string.weather_wind) + "\\d+ m/s"));
        assertTrue(Character.isUpperCase(text(root, R.id.weather_explanation).charAt(0)));
        assertEquals(main.getString(R.string.main_tab_weather), ((TextView) main.findViewById(R.id.txt_vrijeme)).getText().toString());

        // 40 entries from the next full three hours: today and the incomplete fifth day are dropped.
        ViewGroup days = root.findViewById(R.id.layout_forecast);
        // Worked example: at 10:15 UTC the first of the 40 three-hour entries is at 12:00. Today
        // gets 4 entries, the next four days get 32, and the fifth day gets 4. Dropping the two
        // partial days leaves 4 cards.
        assertEquals(4, days.getChildCount());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        View card = days.getChildAt(0);
        // The first card is tomorrow in dd.MM form, worked out in the same UTC default zone the
        // app groups by.
        assertEquals(new SimpleDateFormat("dd.MM").format(tomorrow.getTime()), text(card, R.id.date));
        for (int i = 0; i < days.getChildCount(); i++) {
            // Each card holds all eight three-hour slots of its day.
            assertEquals(8, ((ViewGroup) days.getChildAt(i).findViewById(R.id.weather_hourly)).getChildCount());
        }

        // A tap flips the card to its hours and back.
        card.performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.weather_hourly).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.weather_day).getVisibility());
        card.performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.weather_day).getVisibility());

        // The attribution link starts an ACTION_VIEW intent for weather_url.
        root.findViewById(R.id.txt_open_weather_map_url).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(main.getString(R.string.weather_url), link.getDataString());
    }

    @Test
    public void aFailedAnswerShowsTheToast() {
        // With this city id the forecast request is expected to fail, and the screen reports
        // loading_failed in a toast.
        WeatherRepository.defaultCityId = "1";
        openWeather();
        assertTrue(Host.waitFor(() -> main.getString(R.string.loading_failed).equals(ShadowToast.getTextOfLatestToast())));
    }
}
