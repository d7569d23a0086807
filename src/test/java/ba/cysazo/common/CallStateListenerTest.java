/*
 * Tests CallStateListener with real RadioPlayback. A ringing or off-hook call stops playing radio
 * and stores a restart flag in PrefsHelper. The next idle state restarts playback and clears the
 * flag, so a second idle does nothing. A call while nothing plays leaves the flag false. tearDown
 * stops playback so that no test leaves the radio running for the next.
 */
package ba.cysazo.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import ba.cysazo.utils.radio.centralRadioHandler.RadioPlayback;
import host.Host;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallStateListenerTest {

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

    private void play() {
        RadioPlayback.start(app);
        assertTrue(Host.waitFor(RadioPlayback::isPlaying));
    }

    @Test
    public void aCallStopsThePlayingRadioAndIdleStartsItOnce() {
        play();
        // The playback start registered the listener with the phone's call state.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the shadow's call state notifies the registered listeners, which is how this
        // reaches the listener that playback registered.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(RadioPlayback.isPlaying());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Host.waitFor(RadioPlayback::isPlaying));
        // Once the radio has restarted, the flag is cleared again.
        assertFalse(PrefsHelper.getStartRadioAfterCall(app));
    }

    @Test
    public void offHookStopsAndRepeatedIdleDoesNotRestart() {
        play();
        CallStateListener listener = new CallStateListener(app);
        // Calls a fresh listener directly instead of going through the telephony shadow.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertFalse(RadioPlayback.isPlaying());
        assertTrue(PrefsHelper.getStartRadioAfterCall(app));

        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(Host.waitFor(RadioPlayback::isPlaying));
        RadioPlayback.stop(app);
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        // Runs the main looper a second ahead, so any delayed restart would have happened before
        // playback is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(RadioPlayback.isPlaying());
    }

    @Test
    public void aCallWhileSilentLeavesNoRestart() {
        CallStateListener listener = new CallStateListener(app);
        // With nothing playing, the call must not leave a restart flag.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        assertFalse(PrefsHelper.getStartRadioAfterCall(app));
    }
}
