/*
 * A Gson model of a forecast reply, whose "list" array becomes the WeatherResponse entries.
 */
package ba.cysazo.data.weather.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ForecastResponse {
    @SerializedName("list")
    ArrayList<WeatherResponse> forecasts;

    public ArrayList<WeatherResponse> getForecasts() {
        return forecasts;
    }

    public void setForecasts(ArrayList<WeatherResponse> forecasts) {
        this.forecasts = forecasts;
    }
}
