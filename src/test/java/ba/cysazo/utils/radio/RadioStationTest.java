package ba.cysazo.utils.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ba.cysazo.common.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadioStationTest {

    @Test
    public void eachButtonPositionAndIdFindsItsStationAndNothingSavedIsBig1() {
        for (int i = 0; i < 7; i++) {
            RadioStation station = RadioStation.fromIndex(i);
            assertEquals(i, station.getIndex());
            assertSame(station, RadioStation.fromId(station.getId()));
        }
        assertNull(RadioStation.fromIndex(7));
        assertNull(RadioStation.fromId(0));
        assertSame(RadioStation.BIG1, PrefsHelper.getCurrentStation(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void addressesFollowTheBaseUrl() {
        String base = RadioStation.baseUrl;
        RadioStation.baseUrl = "http://127.0.0.1:9/";
        try {
            assertEquals("http://127.0.0.1:9/stream/6", RadioStation.BIG_BALADE.getStreamUrl());
            assertEquals("http://127.0.0.1:9/current-song?station=6", RadioStation.BIG_BALADE.getCurrentSongUrl());
        } finally {
            RadioStation.baseUrl = base;
        }
    }
}
