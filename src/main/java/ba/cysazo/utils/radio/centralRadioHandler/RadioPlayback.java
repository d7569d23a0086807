package ba.cysazo.utils.radio.centralRadioHandler;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ba.cysazo.common.CallStateListener;
import ba.cysazo.common.PrefsHelper;
import ba.cysazo.utils.radio.RadioStation;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The one player of the app, shared by the screens, the widgets, the notification and the call
 * listener. Call it on the main thread; listener events arrive there too.
 */
public class RadioPlayback {

    /**
     * Playback events. Every registered listener gets every event.
     */
    public interface RadioHandlerListener {
        void onPlayerStarted();

        void onPlayerPaused();

        void onPlayerStopped();

        void onTrackChanged();

        void onLoadingChanged(boolean isLoading);
    }

    private static MediaPlayer player;
    /**
     * The station that player was made for.
     */
    private static RadioStation playerStation;
    private static boolean preparing, prepared;
    /**
     * One listener per key, so a screen or widget registering again replaces its old listener.
     */
    private static HashMap<String, RadioHandlerListener> listeners = new HashMap<>();
    /**
     * The application a CallStateListener was registered for on the first start: once per
     * process.
     */
    private static Context callStateContext;

    public static void register(String key, RadioHandlerListener listener) {
        listeners.put(key, listener);
    }

    private static ArrayList<RadioHandlerListener> listeners() {
        // A copy, so a listener may register while the event is handed out.
        return new ArrayList<>(listeners.values());
    }

    /**
     * Plays the saved station. Nothing changes when that station is already playing or loading;
     * a player of another station is released and replaced.
     */
    public static void start(Context context) {
        final Context appContext = context.getApplicationContext();
        RadioStation station = PrefsHelper.getCurrentStation(appContext);
        if (player != null && station == playerStation && (preparing || isPlaying())) {
            return;
        }
        boolean stationChanged = player != null && station != playerStation;
        release();
        playerStation = station;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> {
            if (mp != player) return;
            preparing = false;
            prepared = true;
            fireLoadingChanged(false);
            mp.start();
            onStarted(appContext);
            registerCallStateListener(appContext);
        });
        // A stream that cannot be opened or breaks off shows as stopped.
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == player) {
                stop(appContext);
            }
            return true;
        });
        if (stationChanged) {
            for (RadioHandlerListener listener : listeners()) {
                listener.onTrackChanged();
            }
        }
        preparing = true;
        fireLoadingChanged(true);
        try {
            player.setDataSource(station.getStreamUrl());
        } catch (IOException e) {
            stop(appContext);
            return;
        }
        player.prepareAsync();
    }

    /**
     * Resumes a paused player of the saved station, or else starts that station.
     */
    public static void play(Context context) {
        if (player != null && prepared && !player.isPlaying()
                && playerStation == PrefsHelper.getCurrentStation(context)) {
            player.start();
            onStarted(context.getApplicationContext());
        } else {
            start(context);
        }
    }

    /**
     * Pauses a playing player and takes the notification away.
     */
    public static void pause(Context context) {
        if (!isPlaying()) return;
        player.pause();
        for (RadioHandlerListener listener : listeners()) {
            listener.onPlayerPaused();
        }
        context.stopService(new Intent(context, NotificationService.class));
    }

    /**
     * Stops and releases the player (if any) and ends the notification. A load in progress ends
     * with it.
     */
    public static void stop(Context context) {
        boolean wasLoading = preparing;
        release();
        if (wasLoading) {
            fireLoadingChanged(false);
        }
        for (RadioHandlerListener listener : listeners()) {
            listener.onPlayerStopped();
        }
        context.stopService(new Intent(context, NotificationService.class));
    }

    public static boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * The current player, or null when stopped. The visualizer reads its audio session.
     */
    public static MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Asks the server for the song now playing on the saved station and shows it in textView.
     */
    public static void bindCurrentSong(Context context, final TextView textView) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(PrefsHelper.getCurrentStation(context).getCurrentSongUrl(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                textView.setText(new String(body, StandardCharsets.UTF_8).trim());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {

            }
        });
    }

    private static void release() {
        if (player != null) {
            if (prepared) {
                player.stop();
            }
            player.release();
        }
        player = null;
        playerStation = null;
        preparing = false;
        prepared = false;
    }

    /**
     * Tells the listeners that the player plays and shows the notification.
     */
    private static void onStarted(Context appContext) {
        for (RadioHandlerListener listener : listeners()) {
            listener.onPlayerStarted();
        }
        ContextCompat.startForegroundService(appContext, new Intent(appContext, NotificationService.class));
    }

    private static void fireLoadingChanged(boolean isLoading) {
        for (RadioHandlerListener listener : listeners()) {
            listener.onLoadingChanged(isLoading);
        }
    }

    private static void registerCallStateListener(Context context) {
        if (context == callStateContext) return;
        callStateContext = context;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new CallStateListener(context), PhoneStateListener.LISTEN_CALL_STATE);
    }
}
