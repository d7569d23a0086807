/*
 * Tests NotificationService together with RadioPlayback. Starting playback starts the service,
 * pausing stops it, and playing again restarts it. The service is built from the first start
 * intent and shows a foreground notification titled with the station. Its first action sends
 * STOP_ACTION back to the service, which stops playback and then stops itself.
 */
package ba.cysazo.utils.radio.centralRadioHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import ba.cysazo.common.PrefsHelper;
import ba.cysazo.utils.radio.RadioStation;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        RadioPlayback.stop(app);
    }

    private static void assertService(Intent intent) {
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void shownWhilePlayingOnlyAndItsStopActionStopsPlayback() throws Exception {
        // The station is set first so the title can be compared with the BIG_ROCK name string.
        PrefsHelper.setCurrentStation(app, RadioStation.BIG_ROCK);
        RadioPlayback.start(app);
        assertTrue(Host.waitFor(RadioPlayback::isPlaying));
        // The first start intent is kept to build the service below.
        Intent start = shadowOf(app).getNextStartedService();
        assertService(start);
        RadioPlayback.pause(app);
        assertService(shadowOf(app).getNextStoppedService());
        RadioPlayback.play(app);
        assertService(shadowOf(app).getNextStartedService());

        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.radio_notification_title, app.getString(R.string.radio_station_big_rock)),
                shadowOf(shown).getContentTitle());
        Notification.Action stop = shown.actions[0];
        assertEquals(app.getString(R.string.radio_notification_stop), stop.title);

        // Sending the PendingIntent only records a service start here. The test hands that intent
        // back to the service itself with start id 2.
        stop.actionIntent.send();
        Intent stopIntent = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.STOP_ACTION, stopIntent.getAction());
        service.withIntent(stopIntent).startCommand(0, 2);
        assertFalse(RadioPlayback.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
