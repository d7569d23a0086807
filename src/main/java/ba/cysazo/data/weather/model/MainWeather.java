/*
 * A Gson model of the "main" block of a weather entry, holding temperature, pressure and humidity
 * values. Fields absent from the JSON stay 0.
 */
package ba.cysazo.data.weather.model;

import com.google.gson.annotations.SerializedName;

public class MainWeather {
    @SerializedName("temp")
    float temp;

    @SerializedName("pressure")
    float pressure;

    @SerializedName("humidity")
    float humidity;

    @SerializedName("temp_min")
    float tempMin;

    @SerializedName("temp_max")
    float tempMax;

    public float getHumidity() {
        return humidity;
    }

    public float getTempMax() {
        return tempMax;
    }

    public float getTempMin() {
        return tempMin;
    }

    public float getPressure() {
        return pressure;
    }

    public float getTemp() {
        return temp;
    }

}
