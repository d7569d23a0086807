/*
 * Runs the app's launch sequence. It logs device and app details, then takes one of two paths. On
 * the first path, while the stored flag says so, it asks for microphone and phone-state
 * permissions and waits for the answer. On the second path (Lollipop and later, online, radio
 * idle), it stops the notification service and asks Play for an update, forcing one when the
 * installed build is far behind. Every path that goes on ends in startIfConnected. That loads the
 * subcategories of each menu category, stores the results on the application object and finishes
 * this activity, while MainActivity is started on its own timer.
 */
package ba.cysazo.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.cysazo.BigApplication;
import ba.cysazo.common.AnalyticsEvents;
import ba.cysazo.common.PrefsHelper;
import ba.cysazo.model.Category;
import ba.cysazo.network.NewsRepository;
import ba.cysazo.utils.radio.centralRadioHandler.NotificationService;
import ba.cysazo.utils.radio.centralRadioHandler.RadioPlayback;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import radio.big.bitlab.bigradio.R;

public class SplashActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;

    /**
     * When offline, the toast is shown and the activity closes two seconds later, so the message
     * stays visible before the splash disappears.
     */
    private void startIfConnected() {
        if (NewsRepository.isOnline(this)) {
            loadMenu();
        } else {
            Toast.makeText(this, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(this::finish, 2000);
        }
    }

    /**
     * Holds the number of categories whose subcategory load has not reported yet. It is read and
     * decremented only under the activity's monitor.
     */
    int pendingCount;

    private void loadMenu() {
        ArrayList<Category> categories = NewsRepository.buildMenu(this);
        final HashMap<Category, ArrayList<Category>> subcategoriesByCategory = new HashMap<>();
        // The count is set before any load starts, so a callback that fires early cannot see zero
        // while other loads are still pending.
        pendingCount = categories.size();

        for (Category category: categories) {
            NewsRepository.loadCategories(category, new NewsRepository.CategoryCallback() {
                @Override
                public void onCategoriesLoaded(Category parent, ArrayList<Category> subcategories) {
                    // Locking on the activity keeps each decrement and map insert atomic if
                    // callbacks arrive on different threads.
                    synchronized (SplashActivity.this) {
                        subcategoriesByCategory.put(parent, subcategories);
                        pendingCount--;
                        // Only the last callback to report publishes both collections to the
                        // application object and schedules the finish. For example, with 3
                        // categories the count goes 2, 1, 0, and only the third callback enters
                        // here.
                        if (pendingCount == 0) {
                            ((BigApplication)getApplication()).categories = categories;
                            ((BigApplication)getApplication()).subcategoriesByCategory = subcategoriesByCategory;
                            new Handler().postDelayed(SplashActivity.this::finish, 500);
                        }
                    }
                }

                // A failed category counts down like one without subcategories, so the store and
                // finish above are still reached.
                @Override
                public void onFailure(String message) {
                    onCategoriesLoaded(category, new ArrayList<>());
                }
            });
        }

        // MainActivity is launched on a fixed 500 ms timer that does not wait for the subcategory
        // loads. This activity finishes only after every load has reported.
        new Handler().postDelayed(() -> startActivity(new Intent(this, MainActivity.class)), 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 matches the request code passed to startUpdateFlowForResult. A successful result
        // starts nothing here.
        if (requestCode == 2) {
            // The immediate update flow was cancelled or failed, continue with the app
            if (resultCode != RESULT_OK) {
                startIfConnected();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        analytics = FirebaseAnalytics.getInstance(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.colorTextBlack));
        }

        try {
            Bundle params = new Bundle();
            params.putString(AnalyticsEvents.sdkVersion, String.valueOf(Build.VERSION.SDK_INT));
            params.putString(AnalyticsEvents.deviceModel, Build.MANUFACTURER + " " + Build.MODEL);
            // Holds the version name and code as fixed text, the same values as in the
            // update-failure event.
            params.putString(AnalyticsEvents.appVersion, "4.5.4 196");
            analytics.logEvent(AnalyticsEvents.splashScreen, params);
        } catch (Exception ignoredException) {
        }

        // While the flag is set, any missing permissions are requested with code 1 and onCreate
        // returns, so startup resumes in onRequestPermissionsResult. If both permissions are
        // already granted, the code falls through to startIfConnected and skips the update check.
        if (PrefsHelper.getAskPermissions(this)) {
            ArrayList<String> requestedPermissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestedPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestedPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (requestedPermissions.size() > 0) {
                // Copies the list into the String[] that requestPermissions requires.
                String[] permissions = new String[requestedPermissions.size()];
                for (int i = 0; i < requestedPermissions.size(); i++) {
                    permissions[i] = requestedPermissions.get(i);
                }
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs the update check only when online and nothing is playing. Otherwise the code
            // goes straight to startIfConnected.
            if (NewsRepository.isOnline(this) && !RadioPlayback.isPlaying()) {
                try {
                    // Sends the stop action to NotificationService through a PendingIntent. Any
                    // exception is ignored so startup continues.
                    Intent intent = new Intent(this, NotificationService.class);
                    intent.setAction("com.marothiatechs.customnotification.action.stop");
                    PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
                    pendingIntent.send();
                } catch (Exception exception) {

                }

                // The update check is asynchronous. Each listener either starts the update flow or
                // calls startIfConnected, and the return further down keeps onCreate from
                // continuing as well.
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
                Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                appUpdateInfoTask.addOnFailureListener(exception -> {
                    try {
                        Bundle params = new Bundle();
                        params.putString(AnalyticsEvents.automaticUpdateFailureSdkVersion, String.valueOf(Build.VERSION.SDK_INT));
                        params.putString(AnalyticsEvents.automaticUpdateFailureDeviceModel, Build.MANUFACTURER + " " + Build.MODEL);
                        params.putString(AnalyticsEvents.automaticUpdateFailureAppVersion, "4.5.4 196");
                        analytics.logEvent(AnalyticsEvents.automaticUpdateFailure, params);
                    } catch (Exception ignored) {
                    }
                    startIfConnected();
                });
                appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            // Force the update only when the installed version code 196 is more than 4 behind
                            if (appUpdateInfo.availableVersionCode() - 196 > 4) {
                                try {
                                    Bundle params = new Bundle();
                                    params.putString(AnalyticsEvents.oldVersionCode, String.valueOf(196));
                                    params.putString(AnalyticsEvents.newVersionCode, String.valueOf(appUpdateInfo.availableVersionCode()));
                                    analytics.logEvent(AnalyticsEvents.automaticUpdate, params);
                                } catch (Exception ignored) {
                                }
                                try {
                                    // Returning skips startIfConnected, because the outcome
                                    // arrives in onActivityResult. If a SendIntentException
                                    // occurs, the code falls through to startIfConnected.
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 2);
                                    return;
                                } catch (IntentSender.SendIntentException ignored) {
                                }
                            }
                        }
                    }
                    startIfConnected();
                });
                return;
            }
        }
        startIfConnected();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Clearing the flag means permissions are requested only once. Later launches take
                // the update-check path instead.
                PrefsHelper.setAskPermissions(this, false);

                // Walks the parallel permission and result arrays, showing one toast per denied
                // permission.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, R.string.microphone_permission_denied_message, Toast.LENGTH_LONG).show();
                    } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, R.string.phone_permission_denied_message, Toast.LENGTH_LONG).show();
                    }
                }
                // Startup continues whether or not the permissions were granted.
                startIfConnected();

                break;
            }
        }
    }
}
