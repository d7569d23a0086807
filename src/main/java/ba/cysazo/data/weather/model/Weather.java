/*
 * A Gson model of one weather condition, holding its description text and icon code.
 */
package ba.cysazo.data.weather.model;

import com.google.gson.annotations.SerializedName;

public class Weather {
    @SerializedName("description")
    String description;

    @SerializedName("icon")
    String icon;

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
