/*
 * Checks with Robolectric that each contact, social and policy button of SettingsActivity starts
 * the expected intent, that the version label shows the expected text, and that the back button
 * finishes the screen. setUp calls Host.start before the activity is built, so the privacy link
 * can be taken from Host.news. The click helper taps a view, takes the next started intent and
 * compares its action and data. It returns the intent so callers can check extras as well.
 */
package ba.cysazo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        Host.start();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The helper fails when a tap starts nothing: getNextStartedActivity then gives null, as the
     * checks below show, and the getAction call throws.
     */
    private Intent click(String action, String data, int id) {
        settings.findViewById(id).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    @Test
    public void buttonsDialMailAndOpenPages() throws Exception {
        // Without a dialer app nothing starts; with one, the number goes to it.
        settings.findViewById(R.id.btn_tel_1).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The filter matches ACTION_DIAL with the default category and the tel scheme, which is
        // what the dial intents carry, so the shadow package manager can resolve them to this
        // component.
        ComponentName dialer = new ComponentName("dialer.example", "dialer.example.Dial");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        click(Intent.ACTION_DIAL, "tel:+387 00 000 001", R.id.btn_tel_1);
        click(Intent.ACTION_DIAL, "tel:+387 00 000 002", R.id.btn_tel_2);
        // The fax button also dials, with its own number.
        click(Intent.ACTION_DIAL, "tel:+387 00 000 003", R.id.btn_fax);

        // Without a mail app nothing starts; with one, the mail goes to it.
        settings.findViewById(R.id.btn_email).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        // The mail app is registered for a bare mailto: SENDTO intent, the same data the buttons
        // send. The recipients travel in EXTRA_EMAIL, not in the URI, as the two checks below
        // show.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        assertArrayEquals(new String[]{"info@station.example"},
                click(Intent.ACTION_SENDTO, "mailto:", R.id.btn_email).getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"developer@mail.example"},
                click(Intent.ACTION_SENDTO, "mailto:", R.id.btn_author).getStringArrayExtra(Intent.EXTRA_EMAIL));

        click(Intent.ACTION_VIEW, "https://www.facebook.com/exampleradio/", R.id.btn_facebook);
        click(Intent.ACTION_VIEW, "https://twitter.com/exampleradio", R.id.btn_twitter);
        click(Intent.ACTION_VIEW, "https://www.instagram.com/exampleradio/", R.id.btn_instagram);
        // The privacy link comes from the news stub's API root with the wp-json/wp/v2/ suffix
        // swapped for privacy-policy/, so it follows the stub's address instead of a fixed one.
        click(Intent.ACTION_VIEW, Host.news.baseUrl().replace("wp-json/wp/v2/", "privacy-policy/"), R.id.btn_privacy_policy);

        // This literal has to change whenever the shown version text changes.
        assertEquals("4.5.4", ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());
        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
