/*
 * Tests WeatherRepository's two-part cache. load fetches the current weather and the forecast from
 * the weather stub and stores both per city in PrefsHelper, each with its own timestamp. A later
 * load is served from the cache while both parts are younger than 30 minutes. The age helper
 * backdates one timestamp directly in the preferences file, which lets the tests make a part stale
 * without waiting.
 */
package ba.cysazo.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import ba.cysazo.common.PrefsHelper;
import ba.cysazo.data.weather.model.ForecastResponse;
import ba.cysazo.data.weather.model.WeatherResponse;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherRepositoryTest {

    private static final String CITY = "3191281";
    private Application app;
    /**
     * Set by onSuccess. load clears it first, so an answer delivered before load returns can be
     * told apart from one that arrives later.
     */
    private ForecastResponse answer;
    /**
     * Set by onFailure and never cleared. JUnit builds a fresh test instance for each test method,
     * so it starts false in each one.
     */
    private boolean failed;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private void load() {
        answer = null;
        WeatherRepository.load(app, CITY, new WeatherRepository.WeatherCallback() {
            @Override
            public void onSuccess(ForecastResponse response) {
                answer = response;
            }

            @Override
            public void onFailure(String message) {
                failed = true;
            }
        });
    }

    @Test
    public void aSecondLoadWithinHalfAnHourIsServedFromTheCache() {
        load();
        assertTrue(Host.waitFor(() -> answer != null));
        // The current weather first, then the 40 forecast entries.
        assertEquals(41, answer.getForecasts().size());
        assertTrue(answer.getForecasts().get(0) instanceof WeatherResponse);

        int requests = Host.weather.requestCount();
        load();
        // No wait here: the cached answer arrives before load returns, and the request count stays
        // the same.
        assertNotNull(answer);
        assertEquals(requests, Host.weather.requestCount());
    }

    @Test
    public void oneStalePartRefetchesBoth() {
        load();
        assertTrue(Host.waitFor(() -> answer != null));
        int requests = Host.weather.requestCount();
        // Exactly 30 minutes already counts as stale, as the expiry test shows.
        age("forecastDataTimestamp", 30 * 60 * 1000);

        load();
        // A stale part means no answer arrives before load returns. Two more requests afterwards
        // show that both parts were fetched again.
        assertNull(answer);
        assertTrue(Host.waitFor(() -> answer != null));
        assertEquals(requests + 2, Host.weather.requestCount());
    }

    @Test
    public void anAnswerThatIsNoForecastFails() {
        // The current weather's answer where the forecast is expected.
        WeatherRepository.forecastUrl = WeatherRepository.currentWeatherUrl;
        load();
        assertTrue(Host.waitFor(() -> failed));
        // A failing load must not also deliver a success answer.
        assertNull(answer);
    }

    @Test
    public void cachedDataExpiresAtThirtyMinutesPerCity() {
        PrefsHelper.saveWeatherData(app, CITY, "w");
        PrefsHelper.saveForecastData(app, CITY, "f");
        // Data is kept per city, so another city id finds nothing.
        assertNull(PrefsHelper.getWeatherData(app, "3204541"));

        // One second short of 30 minutes the data is still returned. At exactly 30 minutes it is
        // gone, so the 30-minute bound is exclusive.
        age("weatherDataTimestamp", 30 * 60 * 1000 - 1000);
        assertEquals("w", PrefsHelper.getWeatherData(app, CITY));
        age("weatherDataTimestamp", 30 * 60 * 1000);
        assertNull(PrefsHelper.getWeatherData(app, CITY));
        // Each part has its own timestamp.
        assertEquals("f", PrefsHelper.getForecastData(app, CITY));
    }

    /** Makes a cached part of the city ms old. */
    private void age(String key, long ms) {
        // Timestamps are stored in bigRadioSharedPrefs under the part's key followed by the city
        // id. commit writes synchronously, so the next read sees the new value.
        app.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE).edit()
                .putLong(key + CITY, System.currentTimeMillis() - ms).commit();
    }
}
