/*
 * Exercises the two home-screen widget providers against the shared RadioPlayback player. setUp
 * registers both providers' listeners with the current application. place creates one widget and
 * unregisters the other provider. tap and shown act on the widget's rendered views through the
 * shadow AppWidgetManager. tearDown stops playback after each test.
 */
package app.cysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import ba.cysazo.activities.SplashActivity;
import ba.cysazo.common.PrefsHelper;
import ba.cysazo.utils.radio.RadioStation;
import ba.cysazo.utils.radio.centralRadioHandler.RadioPlayback;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    /**
     * Looked up by RadioStation.getIndex(), so the order here must match those indexes.
     */
    private static final int[] MARKERS = {R.id.bg_3_big1_selected, R.id.bg_7_big2_selected,
            R.id.bg_11_big3_selected, R.id.bg_13_big4_selected, R.id.bg_17_big_rock_selected,
            R.id.bg_18_big_balade_selected, R.id.bg_15_big_folk_selected};

    private Application app;
    private AppWidgetManager manager;
    private int widget;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // Listeners outlive a test: both providers register again with this test's application.
        new WidgetProvider().onReceive(app, new Intent());
        new WidgetProviderSmall().onReceive(app, new Intent());
    }

    @After
    public void tearDown() {
        // Playback is static state shared across tests, so it is stopped after each one.
        RadioPlayback.stop(app);
    }

    /**
     * Places one widget of the provider. The other provider stops receiving: Robolectric would
     * hand it this one's explicit update broadcasts too, Android does not.
     */
    private void place(Class<? extends AppWidgetProvider> provider, int layout) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Only AppWidgetProvider subclasses other than the one under test are removed, so its
            // own receiver stays registered.
            if (w.broadcastReceiver instanceof AppWidgetProvider && w.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        // The id of the new widget is kept for tap and shown.
        widget = shadowOf(manager).createWidget(provider, layout);
    }

    /** Taps a view of the widget: its PendingIntent sends the broadcast. */
    private void tap(int id) {
        // The view is fetched on every call rather than kept, so each tap uses whatever getViewFor
        // returns at that moment.
        shadowOf(manager).getViewFor(widget).findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return shadowOf(manager).getViewFor(widget).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void assertMarked(RadioStation station) {
        for (RadioStation s : RadioStation.values()) {
            // Each station's marker must be visible exactly when it is the given station, so
            // exactly one marker shows.
            assertEquals(s == station, shown(MARKERS[s.getIndex()]));
        }
    }

    @Test
    public void largeWidgetPlaysPausesSwitchesStationsAndOpensTheApp() {
        place(WidgetProvider.class, R.layout.widget_layout);
        assertFalse(shown(R.id.bg_10_pause));
        // Before any tap the pause button is hidden and BIG1 is marked.
        assertMarked(RadioStation.BIG1);

        tap(R.id.bg_10_play);
        assertTrue(Host.waitFor(() -> RadioPlayback.isPlaying() && shown(R.id.bg_10_pause)));
        tap(R.id.bg_10_pause);
        assertTrue(Host.waitFor(() -> !shown(R.id.bg_10_pause)));
        assertFalse(RadioPlayback.isPlaying());

        // A station button both saves the new station and starts playing it.
        tap(R.id.bg_18_big_balade);
        assertTrue(Host.waitFor(() -> RadioPlayback.isPlaying() && shown(R.id.bg_10_pause)));
        assertEquals(RadioStation.BIG_BALADE, PrefsHelper.getCurrentStation(app));
        assertMarked(RadioStation.BIG_BALADE);

        tap(R.id.bg_9);
        // Idling the main looper lets the tap's intent be handled before the started activity is
        // read. Opening the app leaves playback running.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(RadioPlayback.isPlaying());
    }

    @Test
    public void smallWidgetPlaysAndPausesAndRedrawsOnLoading() {
        place(WidgetProviderSmall.class, R.layout.widget_layout_small);
        assertFalse(shown(R.id.bg_2_pause));
        // Earlier broadcasts are cleared, so only the update broadcasts caused by the play tap are
        // counted below.
        shadowOf(app).clearBroadcastIntents();

        tap(R.id.bg_1_play);
        assertTrue(Host.waitFor(() -> RadioPlayback.isPlaying() && shown(R.id.bg_2_pause)));
        // The start of loading, its end and the start of playback each asked for a redraw.
        assertEquals(3, shadowOf(app).getBroadcastIntents().stream().filter(i ->
                AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())
                        && i.getComponent().getClassName().equals(WidgetProviderSmall.class.getName())).count());

        tap(R.id.bg_2_pause);
        assertTrue(Host.waitFor(() -> !shown(R.id.bg_2_pause)));
        assertFalse(RadioPlayback.isPlaying());
    }
}
