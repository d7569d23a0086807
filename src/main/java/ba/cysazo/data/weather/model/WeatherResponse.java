/*
 * A Gson model of one weather entry, combining the conditions list, main readings, wind and the
 * time text for the entry.
 */
package ba.cysazo.data.weather.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class WeatherResponse {
    @SerializedName("weather")
    ArrayList<Weather> weather;

    @SerializedName("main")
    MainWeather main;

    @SerializedName("wind")
    Wind wind;

    @SerializedName("dt_txt")
    String dtTxt;

    public MainWeather getMain() {
        return main;
    }

    /**
     * Parses dtTxt as GMT and returns a Calendar in the default time zone. For example, 00:00:00
     * GMT reads as 01:00 in a GMT+1 zone. A null or unparsable value yields the current time. A
     * new SimpleDateFormat is built on each call because that class is not thread-safe.
     */
    public Calendar getDateTime() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date;
            if (dtTxt != null) {
                date = sdf.parse(dtTxt);
            } else {
                date = new Date(System.currentTimeMillis());
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c;
        } catch (ParseException ignored) {
            return Calendar.getInstance();
        }
    }

    public ArrayList<Weather> getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }

}
