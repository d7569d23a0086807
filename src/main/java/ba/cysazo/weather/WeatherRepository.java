/*
 * Fetches current weather and a forecast for a city and hands both to a callback as one
 * ForecastResponse. load first tries the cached JSON in PrefsHelper and delivers at once when both
 * parts are present and fresh. Otherwise it starts two asynchronous requests. Each successful
 * response is cached and then re-runs the cache check, so delivery waits until both parts are
 * stored and fresh. Request failures go straight to onFailure with the error message.
 */
package ba.cysazo.weather;

import android.content.Context;

import ba.cysazo.common.PrefsHelper;
import ba.cysazo.data.weather.model.ForecastResponse;
import ba.cysazo.data.weather.model.WeatherResponse;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class WeatherRepository {

    /**
     * Both URLs end with id=, so the city id is appended as the last query value. Metric units and
     * the hr language are fixed in the query.
     */
    public static String forecastUrl = "http://api.openweathermap.org/data/2.5/forecast?units=metric&lang=hr&appid=YOUR_OPENWEATHERMAP_APP_ID&id=";
    public static String currentWeatherUrl = "http://api.openweathermap.org/data/2.5/weather?units=metric&lang=hr&appid=YOUR_OPENWEATHERMAP_APP_ID&id=";

    /**
     * City id for callers that have none of their own; it is used verbatim in URLs and cache keys.
     */
    public static String defaultCityId = "3204541";

    public interface WeatherCallback {

        void onSuccess(ForecastResponse response);

        void onFailure(String message);
    }

    public static void load(Context context, String cityId, WeatherCallback callback) {

        if (!loadFromCache(context, cityId , callback)) {
            // The two requests run in parallel with no ordering. Whichever finishes second
            // normally finds both parts cached and triggers onSuccess.
            loadForecast(context, cityId, callback);
            loadCurrentWeather(context, cityId, callback);
        }
    }

    private static boolean loadFromCache(Context context, String cityId, WeatherCallback callback) {

        try {

            String weatherData = PrefsHelper.getWeatherData(context, cityId);
            String forecastData = PrefsHelper.getForecastData(context, cityId);

            // If only one part is cached and fresh, this returns false without calling the
            // callback, so a first network response on its own produces no callback.
            if (weatherData != null && forecastData != null) {
                // current weather first, followed by the forecast entries
                ArrayList entries = new ArrayList<>();
                WeatherResponse weatherResponse = new Gson().fromJson(weatherData, WeatherResponse.class);
                entries.add(weatherResponse);
                ForecastResponse forecastResponse = new Gson().fromJson(forecastData, ForecastResponse.class);
                entries.addAll(forecastResponse.getForecasts());
                // The forecast list is replaced by the combined list, so the delivered response
                // holds one more entry than the raw forecast JSON.
                forecastResponse.setForecasts(entries);
                callback.onSuccess(forecastResponse);
                return true;
            }
        } catch (Exception ex) {
            callback.onFailure(ex.getMessage());
        }

        // A JSON parse error, or an exception thrown from onSuccess, is reported to onFailure and
        // also lands here as a miss. After it, load starts network requests anyway.
        return false;
    }

    private static void loadForecast(final Context context, final String cityId, final WeatherCallback callback) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        asyncHttpClient.get(forecastUrl + cityId,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onRetry(int statusCode) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                        String response = new String(responseBytes);
                        // Saving must come before re-reading, because loadFromCache only sees what
                        // PrefsHelper has stored, under a new timestamp.
                        PrefsHelper.saveForecastData(context, cityId, response);
                        // If the current-weather entry is still fresh from an earlier load, this
                        // call alone completes the pair. In that case each of the two responses
                        // can produce its own onSuccess.
                        loadFromCache(context, cityId, callback);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                        // Each request reports its own failure, so one load can call onFailure
                        // twice.
                        callback.onFailure(error.getMessage());
                    }
                }
        );
    }

    private static void loadCurrentWeather(final Context context, final String cityId, final WeatherCallback callback) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        asyncHttpClient.get(currentWeatherUrl + cityId,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onRetry(int statusCode) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                        String response = new String(responseBytes);
                        PrefsHelper.saveWeatherData(context, cityId, response);
                        loadFromCache(context, cityId, callback);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                        callback.onFailure(error.getMessage());
                    }
                }
        );
    }
}
