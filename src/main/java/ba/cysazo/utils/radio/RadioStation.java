package ba.cysazo.utils.radio;

/**
 * The seven stations. The index is the position of the station's button in MainActivity (and the
 * widget), the id is what PrefsHelper saves and what the radio server knows the station by.
 */
public enum RadioStation {
    BIG1(1, 0),
    BIG2(2, 1),
    BIG3(3, 2),
    BIG_DOMACA(4, 3),
    BIG_ROCK(5, 4),
    BIG_BALADE(6, 5),
    BIG_FOLK(7, 6);

    /**
     * Public and non-final, so every address reads its current value. Paths are appended
     * directly, so the value has to end with a slash.
     */
    public static String baseUrl = "http://radio.example/";

    private final int id;
    private final int index;

    RadioStation(int id, int index) {
        this.id = id;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Null for an id that no station has.
     */
    public static RadioStation fromId(int id) {
        for (RadioStation station : values()) {
            if (station.id == id) {
                return station;
            }
        }
        return null;
    }

    /**
     * Null for an index that no station has.
     */
    public static RadioStation fromIndex(int index) {
        for (RadioStation station : values()) {
            if (station.index == index) {
                return station;
            }
        }
        return null;
    }

    public String getStreamUrl() {
        return baseUrl + "stream/" + id;
    }

    /**
     * The server answers the title of the song now playing as plain text.
     */
    public String getCurrentSongUrl() {
        return baseUrl + "current-song?station=" + id;
    }
}
