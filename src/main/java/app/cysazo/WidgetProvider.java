/*
 * Drives a home-screen radio widget with play, pause, open-app and seven station buttons. Each
 * button fires a broadcast back to this provider carrying one of the action strings; onReceive
 * turns it into play, pause, a launch of SplashActivity, or storing a station and playing it.
 * Every onReceive and onUpdate registers the instance with RadioPlayback under the class name, and
 * its playback callbacks broadcast ACTION_APPWIDGET_UPDATE for all widget ids, which comes back
 * through onUpdate to redraw the play state and the highlighted station.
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

import ba.cysazo.activities.SplashActivity;
import ba.cysazo.common.PrefsHelper;
import ba.cysazo.utils.radio.RadioStation;
import ba.cysazo.utils.radio.centralRadioHandler.RadioPlayback;

import radio.big.bitlab.bigradio.R;

public class WidgetProvider extends AppWidgetProvider implements RadioPlayback.RadioHandlerListener {

    private static String PLAY_ACTION = "PLAY";
    private static String PAUSE_ACTION = "PAUSE";
    private static String START_APP_ACTION = "START_APP";
    private static String BIG1_ACTION = "BIG1";
    private static String BIG2_ACTION = "BIG2";
    private static String BIG3_ACTION = "BIG3";
    private static String BIG4_ACTION = "BIG4";
    private static String BIG_ROCK_ACTION = "BIG_ROCK";
    private static String BIG_BALADE_ACTION = "BIG_BALADE";
    private static String BIG_FOLK_ACTION = "BIG_FOLK";

    /**
     * Last context seen by onReceive or onUpdate; requestWidgetUpdate needs it, and both set it
     * before registering the listener.
     */
    private Context context;

    /**
     * Targets every placed instance of this provider, not a single widget id.
     */
    private void requestWidgetUpdate() {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context.getApplicationContext()).
                getAppWidgetIds(new ComponentName(context.getApplicationContext(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Every selection overlay is hidden before one is shown, so at most one station appears
     * selected; a station without a matching case leaves none highlighted.
     */
    private void refreshViews(Context context, RemoteViews remoteViews) {
        // The pause control is shown only while RadioPlayback reports playing.
        if (RadioPlayback.isPlaying()) {
            remoteViews.setViewVisibility(R.id.bg_10_pause, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.bg_10_pause, View.GONE);
        }
        remoteViews.setViewVisibility(R.id.bg_3_big1_selected, View.GONE);
        remoteViews.setViewVisibility(R.id.bg_7_big2_selected, View.GONE);
        remoteViews.setViewVisibility(R.id.bg_11_big3_selected, View.GONE);
        remoteViews.setViewVisibility(R.id.bg_13_big4_selected, View.GONE);
        remoteViews.setViewVisibility(R.id.bg_17_big_rock_selected, View.GONE);
        remoteViews.setViewVisibility(R.id.bg_18_big_balade_selected, View.GONE);
        remoteViews.setViewVisibility(R.id.bg_15_big_folk_selected, View.GONE);
        switch (PrefsHelper.getCurrentStation(context)) {
            case BIG2:
                remoteViews.setViewVisibility(R.id.bg_7_big2_selected, View.VISIBLE);
                break;
            case BIG1:
                remoteViews.setViewVisibility(R.id.bg_3_big1_selected, View.VISIBLE);
                break;
            case BIG3:
                remoteViews.setViewVisibility(R.id.bg_11_big3_selected, View.VISIBLE);
                break;
            // BIG_DOMACA is drawn with the big4 view, matching BIG4_ACTION in onReceive.
            case BIG_DOMACA:
                remoteViews.setViewVisibility(R.id.bg_13_big4_selected, View.VISIBLE);
                break;
            case BIG_ROCK:
                remoteViews.setViewVisibility(R.id.bg_17_big_rock_selected, View.VISIBLE);
                break;
            case BIG_BALADE:
                remoteViews.setViewVisibility(R.id.bg_18_big_balade_selected, View.VISIBLE);
                break;
            case BIG_FOLK:
                remoteViews.setViewVisibility(R.id.bg_15_big_folk_selected, View.VISIBLE);
                break;
        }
    }

    /**
     * All buttons share request code 0, but each gets its own PendingIntent because the actions
     * differ and the action takes part in intent matching.
     */
    protected PendingIntent createPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(action);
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

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches ACTION_APPWIDGET_UPDATE to onUpdate; that action then matches
        // no button action below and ends at the return in the station branch.
        super.onReceive(context, intent);
        this.context = context;
        // Registration is repeated on each broadcast, keyed by the class name.
        RadioPlayback.register(WidgetProvider.class.getCanonicalName(), this);
        if (PLAY_ACTION.equals(intent.getAction())) {
            RadioPlayback.play(context);
        } else if (PAUSE_ACTION.equals(intent.getAction())) {
            RadioPlayback.pause(context);
        } else if (START_APP_ACTION.equals(intent.getAction())) {
            Intent startIntent = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed because the activity is started from a broadcast receiver
            // context.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } else {
            RadioStation radioStation;

            // BIG4_ACTION selects RadioStation.BIG_DOMACA; all other station actions map to the
            // station of the same name.
            if (BIG1_ACTION.equals(intent.getAction())) {
                radioStation = RadioStation.BIG1;
            } else if (BIG2_ACTION.equals(intent.getAction())) {
                radioStation = RadioStation.BIG2;
            } else if (BIG3_ACTION.equals(intent.getAction())) {
                radioStation = RadioStation.BIG3;
            } else if (BIG4_ACTION.equals(intent.getAction())) {
                radioStation = RadioStation.BIG_DOMACA;
            } else if (BIG_ROCK_ACTION.equals(intent.getAction())) {
                radioStation = RadioStation.BIG_ROCK;
            } else if (BIG_BALADE_ACTION.equals(intent.getAction())) {
                radioStation = RadioStation.BIG_BALADE;
            } else if (BIG_FOLK_ACTION.equals(intent.getAction())) {
                radioStation = RadioStation.BIG_FOLK;
            } else {
                return;
            }
            // The station is saved before playback starts, and refreshViews reads the same
            // preference to pick the highlight.
            PrefsHelper.setCurrentStation(context, radioStation);
            RadioPlayback.play(context);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // All ids get identical views, so every instance shows the same state.
        int N = appWidgetIds.length;
        this.context = context;
        RadioPlayback.register(WidgetProvider.class.getCanonicalName(), this);
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Views are rebuilt from the layout each time and every click intent is bound again,
            // so one update fully describes the widget.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setOnClickPendingIntent(R.id.bg_10_play, createPendingIntent(context, PLAY_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_10_pause, createPendingIntent(context, PAUSE_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_9, createPendingIntent(context, START_APP_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_3_big1, createPendingIntent(context, BIG1_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_7_big2, createPendingIntent(context, BIG2_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_11_big3, createPendingIntent(context, BIG3_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_13_big4, createPendingIntent(context, BIG4_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_17_big_rock, createPendingIntent(context, BIG_ROCK_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_18_big_balade, createPendingIntent(context, BIG_BALADE_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.bg_15_big_folk, createPendingIntent(context, BIG_FOLK_ACTION));
            refreshViews(context, remoteViews);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
