/*
 * Robolectric tests of SplashActivity's start-up paths. With permissions granted, it fills
 * BigApplication with the menu categories and their subcategories, finishes, and starts
 * MainActivity. When the news API can't be reached, it still stores empty subcategory lists and
 * finishes. Offline, it shows a toast and closes without starting anything. The first-run test
 * answers the permission request by hand. The later-run test sees a stop intent sent to a service
 * before MainActivity starts. Asynchronous results are awaited through Host.waitFor.
 */
package ba.cysazo.activities;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import app.cysazo.BigApplication;
import ba.cysazo.common.PrefsHelper;
import ba.cysazo.network.WordPressApi;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent waitForStartedActivity(SplashActivity splash) {
        // The permission request is an activity of its own: skip it.
        Intent[] next = new Intent[1];
        // Each evaluation of the condition takes one more intent off the queue, so intents without
        // a component are dropped and the first explicit one is kept. The one-element array lets
        // the lambda store it, since a lambda can't assign a local variable.
        Host.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    @Test
    public void launchLoadsTheMenuAndStartsMain() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BigApplication big = (BigApplication) app;

        // Both conditions are awaited together, so the size checks below see the complete menu,
        // not a partly filled one.
        assertTrue(Host.waitFor(() -> big.subcategoriesByCategory != null && splash.isFinishing()));
        // Every one of the 13 categories gets a map entry, even when it has no subcategories.
        assertEquals(13, big.categories.size());
        assertEquals(13, big.subcategoriesByCategory.size());
        // Vijesti (26) has subcategories on the news server; the home entry has none.
        assertFalse(big.subcategoriesByCategory.get(big.categories.get(1)).isEmpty());
        assertTrue(big.subcategoriesByCategory.get(big.categories.get(0)).isEmpty());
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(splash).getComponent().getClassName());
    }

    @Test
    public void failedSubcategoryRequestsStillStoreTheMenuAndFinish() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE);
        // Points the API at an address where no server answers, so the subcategory requests fail.
        // The menu must still be stored with all 13 entries, and the news category gets an empty
        // list.
        WordPressApi.baseUrl = "http://127.0.0.1:1/wp-json/wp/v2/";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BigApplication big = (BigApplication) app;

        assertTrue(Host.waitFor(() -> big.subcategoriesByCategory != null && splash.isFinishing()));
        assertEquals(13, big.subcategoriesByCategory.size());
        assertTrue(big.subcategoriesByCategory.get(big.categories.get(1)).isEmpty());
    }

    @Test
    public void offlineShowsToastAndCloses() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE);
        // A null active network makes the app see no connection. The toast is checked at once,
        // while finishing is awaited.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(app.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(splash::isFinishing));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstRunAsksPermissionsAndToastsADeniedOne() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The request uses code 1 and names two permissions. The test then delivers the result
        // directly instead of through a system dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        // The microphone is denied and phone state is granted. The denial must give a toast,
        // switch the ask-permissions preference off, and still lead on to MainActivity.
        splash.onRequestPermissionsResult(1, new String[]{RECORD_AUDIO, READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertEquals(app.getString(R.string.microphone_permission_denied_message), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsHelper.getAskPermissions(app));
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(splash).getComponent().getClassName());
    }

    @Test
    public void laterRunStopsTheNotificationAndGoesOnAfterTheUpdateCheck() {
        // Marking the permissions as already asked sends the splash down the later-run path: a
        // stop action to a service, then the update check, then MainActivity.
        PrefsHelper.setAskPermissions(app, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("com.marothiatechs.customnotification.action.stop", shadowOf(app).getNextStartedService().getAction());
        // No store on this host: the update request ends in its failure listener, which goes on.
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(splash).getComponent().getClassName());
    }
}
