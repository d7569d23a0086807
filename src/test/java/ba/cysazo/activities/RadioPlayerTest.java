/*
 * Tests MainActivity's radio controls against RadioPlayback and the stub servers Host starts.
 * setUp grants RECORD_AUDIO and builds the activity through a controller so a test can pause and
 * resume it. tearDown stops the playback that all tests share. assertPlaying checks the player and
 * both play buttons together. step drives the station-button animation one main-looper task at a
 * time, and songsOf reads the expected playlists from the stub data file.
 */
package ba.cysazo.activities;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import ba.cysazo.common.PrefsHelper;
import ba.cysazo.utils.radio.RadioStation;
import ba.cysazo.utils.radio.centralRadioHandler.RadioPlayback;
import host.Host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {

    /**
     * The seven station buttons revealed by the more button; shownStations counts how many of them
     * are visible.
     */
    private static final int[] ROW = {R.id.btn_big_1, R.id.btn_big_2, R.id.btn_big_3, R.id.btn_big_4,
            R.id.btn_big_rock, R.id.btn_big_balade, R.id.btn_big_folk};

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        RadioPlayback.stop(app);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private void assertPlaying(boolean playing) {
        assertEquals(playing, RadioPlayback.isPlaying());
        // Both play buttons show the playing state through isSelected.
        assertEquals(playing, view(R.id.bg_radio_play).isSelected());
        assertEquals(playing, view(R.id.btn_play_full).isSelected());
    }

    private int shownStations() {
        int n = 0;
        for (int id : ROW) n += view(id).getVisibility() == View.VISIBLE ? 1 : 0;
        return n;
    }

    /**
     * Runs the main looper task by task until a station button shows or hides. Its clock is not
     * advanced by time: background threads of the libraries may move it.
     */
    private int step() {
        int shown = shownStations();
        // Stops at the first task that changes the visible count, or after 1000 tasks. If the
        // animation stalls, the count comes back unchanged and the caller's assertion fails.
        for (int i = 0; i < 1000 && shownStations() == shown; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return shownStations();
    }

    /** The song server's playlist of a station (stubs/data/playlists.txt). */
    private static String songsOf(RadioStation station) throws Exception {
        String all = new String(Files.readAllBytes(Paths.get("stubs/data/playlists.txt")), StandardCharsets.UTF_8);
        // The file is split into sections headed by [id]. Splitting on the station's header and
        // taking part 1, then cutting at the next [, leaves only that station's songs.
        return all.split("\\[" + station.getId() + "]")[1].split("\\[")[0];
    }

    @Test
    public void aStationButtonSavesMarksAndPlaysIt() {
        view(R.id.btn_big_3).performClick();
        assertEquals(RadioStation.BIG3, PrefsHelper.getCurrentStation(app));
        // Of the seven buttons, only the tapped one is selected.
        for (int id : ROW) assertEquals(id == R.id.btn_big_3, view(id).isSelected());
        assertTrue(Host.waitFor(RadioPlayback::isPlaying));
        assertPlaying(true);
    }

    @Test
    public void playTogglesAndTheButtonsFollowPlaybackFromElsewhere() {
        view(R.id.bg_radio_play).performClick();
        assertTrue(Host.waitFor(RadioPlayback::isPlaying));
        assertPlaying(true);
        assertEquals(View.VISIBLE, view(R.id.visualizer).getVisibility());

        RadioPlayback.pause(app);
        // The buttons are checked right after each RadioPlayback call, with no waiting, so they
        // must already reflect it.
        assertPlaying(false);
        RadioPlayback.play(app);
        assertPlaying(true);
        view(R.id.bg_radio_play).performClick();
        assertPlaying(false);

        // A second screen takes over the listener; this one resyncs when it comes back.
        controller.pause();
        Robolectric.buildActivity(MainActivity.class).setup();
        // RECORD_AUDIO is denied before this screen resumes, so after resume the visualizer is
        // gone.
        shadowOf(app).denyPermissions(RECORD_AUDIO);
        PrefsHelper.setCurrentStation(app, RadioStation.BIG_ROCK);
        RadioPlayback.start(app);
        assertTrue(Host.waitFor(RadioPlayback::isPlaying));
        // While this screen is paused its play button still shows stopped, even though playback is
        // running.
        assertFalse(view(R.id.bg_radio_play).isSelected());
        controller.resume();
        assertPlaying(true);
        // After resume the saved station is marked on both btn_big_rock and btn_big_rock_main.
        assertTrue(view(R.id.btn_big_rock).isSelected() && view(R.id.btn_big_rock_main).isSelected());
        assertFalse(view(R.id.btn_big_1).isSelected() || view(R.id.btn_big_1_main).isSelected());
        assertEquals(View.GONE, view(R.id.visualizer).getVisibility());
    }

    @Test
    public void moreShowsTheStationsOneByOneAndHidesThem() {
        View more = view(R.id.bg_radio_more);
        more.performClick();
        // The first tap shows a single button.
        assertEquals(1, step());
        assertEquals(View.VISIBLE, view(R.id.btn_big_1).getVisibility());
        // The saved station is marked; taps while the buttons move are ignored.
        assertTrue(view(R.id.btn_big_1).isSelected());
        more.performClick();
        for (int n = 2; n <= 7; n++) {
            long before = SystemClock.uptimeMillis();
            // Each further button appears at least 30 ms of looper time after the one before it.
            assertEquals(n, step());
            assertTrue(SystemClock.uptimeMillis() - before >= 30);
        }
        assertTrue(more.isSelected());

        // Idling 50 ms lets the last step finish, so the tap below is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        more.performClick();
        // Hiding runs in reverse: the first step removes btn_big_folk, the last button shown,
        // which leaves six.
        assertEquals(6, step());
        assertEquals(View.GONE, view(R.id.btn_big_folk).getVisibility());
        more.performClick();
        // The remaining buttons hide until none is visible, and the more button ends up
        // unselected.
        assertTrue(Host.waitFor(() -> shownStations() == 0));
        assertFalse(more.isSelected());
    }

    @Test
    public void fullscreenPlayerShowsTheSongAndBackClosesItThenTheApp() throws Exception {
        // Opening the full-screen player starts playing the saved station, BIG1, and marks its
        // button in the player's row.
        view(R.id.bg_radio_full).performClick();
        View player = view(R.id.layout_player_full);
        TextView song = (TextView) view(R.id.text_current_song);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(view(R.id.btn_big_1_main).isSelected());
        assertTrue(Host.waitFor(() -> RadioPlayback.isPlaying() && song.length() > 0));
        // The song shown must be one of that station's entries in the playlist file.
        assertTrue(songsOf(RadioStation.BIG1).contains(song.getText()));

        // Its own station row switches the station and the song.
        view(R.id.btn_big_folk_main).performClick();
        assertEquals(RadioStation.BIG_FOLK, PrefsHelper.getCurrentStation(app));
        assertTrue(Host.waitFor(() -> RadioPlayback.isPlaying() && song.length() > 0));
        assertTrue(songsOf(RadioStation.BIG_FOLK).contains(song.getText()));
        assertTrue(view(R.id.btn_big_folk_main).isSelected() && !view(R.id.btn_big_1_main).isSelected());
        view(R.id.btn_play_full).performClick();
        assertPlaying(false);

        // btn_back closes only the player. The next back press finishes the activity.
        view(R.id.btn_back).performClick();
        assertTrue(Host.waitFor(() -> player.getVisibility() == View.GONE));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
