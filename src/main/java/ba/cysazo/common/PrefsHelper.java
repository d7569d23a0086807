/*
 * Reads and writes app settings in one private SharedPreferences file: a resume-radio-after-call
 * flag, the current station id, the permission-prompt flag, text size, and per-city weather and
 * forecast JSON that expires after a fixed time. Each setter writes synchronously with commit.
 * Each getter supplies its own default when the key is absent.
 */
package ba.cysazo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import ba.cysazo.utils.radio.RadioStation;

public class PrefsHelper {

    /**
     * Cache lifetime: 30 * 60 * 1000 = 1,800,000 ms, that is thirty minutes.
     */
    private static long CACHE_DURATION_MS = 30 * 60 * 1000;

    public static void setStartRadioAfterCall(Context context, boolean startRadioAfterCall) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        // This key string must match the one in getStartRadioAfterCall exactly, since both methods
        // write and read the same spelling.
        ed.putBoolean("satrtRadioAfterCall", startRadioAfterCall);
        ed.commit();
    }

    public static boolean getStartRadioAfterCall(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("satrtRadioAfterCall", false);
    }

    public static void setCurrentStation(Context context, RadioStation station) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        ed.putInt("currentStation", station.getId());
        ed.commit();
    }

    public static RadioStation getCurrentStation(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        // With no stored station, id 1 is passed to RadioStation.fromId.
        return RadioStation.fromId(prefs.getInt("currentStation", 1));
    }
    
    public static void setAskPermissions(Context context, boolean askPermissions) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        ed.putBoolean("askPermissions", askPermissions);
        ed.commit();
    }
    
    public static boolean getAskPermissions(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        // Defaults to true, so permissions are asked until something stores false.
        return prefs.getBoolean("askPermissions", true);
    }

    public static void setTextSize(Context context, int size) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        ed.putInt("textSize", size);
        ed.commit();
    }

    public static int getTextSize(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        // Defaults to 100 when no size has been saved.
        return prefs.getInt("textSize", 100);
    }

    public static void saveWeatherData(Context context, String cityId, String data) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        // The body key and the timestamp key both end with the city id, so each city keeps its own
        // cache entry and save time. The two are written in one commit.
        ed.putString("weatherData" + cityId, data);
        ed.putLong("weatherDataTimestamp" + cityId, System.currentTimeMillis());
        ed.commit();
    }

    public static String getWeatherData(Context context, String cityId) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        // A timestamp of -1 means nothing was ever saved for this city.
        long timestamp = prefs.getLong("weatherDataTimestamp" + cityId, -1);
        // The comparison is strict less-than: data saved at time t is returned at t + 29 minutes,
        // but null is returned from t + 30 minutes onward.
        if (timestamp != -1 && System.currentTimeMillis() - timestamp < CACHE_DURATION_MS) {
            return prefs.getString("weatherData" + cityId, null);
        } else {
            return null;
        }
    }

    public static void saveForecastData(Context context, String cityId, String data) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        ed.putString("forecastData" + cityId, data);
        ed.putLong("forecastDataTimestamp" + cityId, System.currentTimeMillis());
        ed.commit();
    }

    public static String getForecastData(Context context, String cityId) {

        SharedPreferences prefs = context.getSharedPreferences("bigRadioSharedPrefs", Context.MODE_PRIVATE);
        long timestamp = prefs.getLong("forecastDataTimestamp" + cityId, -1);
        // Same freshness rule as getWeatherData, applied to the forecast's own timestamp, so the
        // two entries can expire at different times.
        if (timestamp != -1 && System.currentTimeMillis() - timestamp < CACHE_DURATION_MS) {
            return prefs.getString("forecastData" + cityId, null);
        } else {
            return null;
        }
    }
}
