/*
 * Runs as a foreground service that posts the ongoing playback notification naming the saved
 * station. Its Stop action is a PendingIntent that starts this same service with STOP_ACTION. That
 * start stops RadioPlayback and ends the service instead of posting anything.
 */
package ba.cysazo.utils.radio.centralRadioHandler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import ba.cysazo.common.PrefsHelper;

import radio.big.bitlab.bigradio.R;

/**
 * Shows the playback notification while the radio plays. Its "Stop" action comes back here as
 * STOP_ACTION and stops playback and the service.
 */
public class NotificationService extends Service {

    public static final String STOP_ACTION = "com.marothiatechs.customnotification.action.stop";

    private static final String CHANNEL_ID = "radio_playback";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is handled as an ordinary start.
        if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            RadioPlayback.stop(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Notification channels exist only from Android O, and creating a channel that already
        // exists leaves it in place, so repeating this on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.radio_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Intent stopIntent = new Intent(this, NotificationService.class);
        stopIntent.setAction(STOP_ACTION);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        // The station's index picks its name from radio_station_names, so that array must list the
        // stations in RadioStation index order.
        String station = getResources().getStringArray(R.array.radio_station_names)[PrefsHelper.getCurrentStation(this).getIndex()];
        // startForeground shows the notification and puts the service in the foreground, which a
        // service started with startForegroundService, as RadioPlayback starts it, must do soon
        // after it starts.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_radio_notification)
                .setContentTitle(getString(R.string.radio_notification_title, station))
                .setOngoing(true)
                .addAction(0, getString(R.string.radio_notification_stop), stopPendingIntent)
                .build());
        // The system does not recreate the service after killing it; playback starting again
        // starts it anew.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
