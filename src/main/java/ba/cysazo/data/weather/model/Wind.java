/*
 * A Gson model of the "wind" block, of which only speed is read.
 */
package ba.cysazo.data.weather.model;

import com.google.gson.annotations.SerializedName;

public class Wind {
    @SerializedName("speed")
    float speed;

    public float getSpeed() {
        return speed;
    }
}
