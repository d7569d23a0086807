/*
 * Drives a small home-screen widget with only play and pause controls. Clicks come back to this
 * provider as PLAY or PAUSE broadcasts and go to RadioPlayback; the provider registers itself with
 * RadioPlayback under its class name on every broadcast and update. Any playback callback,
 * including a change in loading state, broadcasts ACTION_APPWIDGET_UPDATE for all small widgets,
 * and onUpdate rebuilds the views and shows the pause control only while playing.
 */
package app.cysazo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import ba.cysazo.utils.radio.centralRadioHandler.RadioPlayback;

import radio.big.bitlab.bigradio.R;

public class WidgetProviderSmall extends AppWidgetProvider implements RadioPlayback.RadioHandlerListener {

    private static String PLAY_ACTION = "PLAY";
    private static String PAUSE_ACTION = "PAUSE";

    /**
     * Kept from the latest onReceive or onUpdate so the playback callbacks can build the update
     * broadcast.
     */
    private Context context;

    private void requestWidgetUpdate() {
        Intent intent = new Intent(context, WidgetProviderSmall.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context.getApplicationContext()).
                getAppWidgetIds(new ComponentName(context.getApplicationContext(), WidgetProviderSmall.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    private void updatePauseVisibility(RemoteViews remoteViews) {
        // The pause view is shown only while RadioPlayback reports playing.
        remoteViews.setViewVisibility(R.id.bg_2_pause,
                RadioPlayback.isPlaying() ? View.VISIBLE : View.GONE);
    }

    protected PendingIntent createPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, WidgetProviderSmall.class);
        intent.setAction(action);
        // Both buttons share request code 0; the differing actions keep their PendingIntents
        // apart.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onPlayerStarted() {
        requestWidgetUpdate();
    }

    @Override
    public void onPlayerPaused() {
        requestWidgetUpdate();
    }

    @Override
    public void onPlayerStopped() {
        requestWidgetUpdate();
    }

    @Override
    public void onTrackChanged() {
        requestWidgetUpdate();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Also redraws when loading starts or ends.
        requestWidgetUpdate();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Update broadcasts reach onUpdate through the base class and match neither action here.
        super.onReceive(context, intent);
        this.context = context;
        RadioPlayback.register(WidgetProviderSmall.class.getCanonicalName(), this);
        if (PLAY_ACTION.equals(intent.getAction())) {
            RadioPlayback.play(context);
        } else if (PAUSE_ACTION.equals(intent.getAction())) {
            RadioPlayback.pause(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int N = appWidgetIds.length;
        this.context = context;
        RadioPlayback.register(WidgetProviderSmall.class.getCanonicalName(), this);
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Each id gets freshly inflated views with both click intents bound again.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_small);
            remoteViews.setOnClickPendingIntent(R.id.bg_1_play, createPendingIntent(context, PLAY_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_2_pause, createPendingIntent(context, PAUSE_ACTION));
            updatePauseVisibility(remoteViews);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
