/*
 * Shows a contact and settings screen whose buttons each open an outside app: the dialer for two
 * phone numbers and a fax number, an email composer for two addresses, and a web viewer for three
 * fixed social pages and the privacy policy page. onCreate logs a screen event, registers the
 * activity as the click listener for every button and writes a fixed version label. onClick then
 * picks a launch helper by the clicked view's id.
 */
package ba.cysazo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import ba.cysazo.common.AnalyticsEvents;
import ba.cysazo.network.WordPressApi;
import radio.big.bitlab.bigradio.R;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and used only there, for the single screen-view event.
     */
    private FirebaseAnalytics analytics;

    /**
     * A bare mailto: URI on ACTION_SENDTO limits matching apps to email clients, with the
     * recipients and subject passed as extras. If no app resolves, nothing starts and the tap has
     * no visible effect.
     */
    private void sendEmail(String[] recipients, String subject) {
        Intent mailClient = new Intent(Intent.ACTION_SENDTO);
        mailClient.setData(Uri.parse("mailto:"));
        mailClient.putExtra(Intent.EXTRA_EMAIL, recipients);
        mailClient.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (mailClient.resolveActivity(getPackageManager()) != null) {
            startActivity(mailClient);
        }
    }

    /**
     * Passes the URL to whichever app handles ACTION_VIEW for it. Unlike dial and sendEmail, it
     * calls startActivity without a resolveActivity check.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * ACTION_DIAL only fills the number into the dialer, so it needs no call permission and the
     * user still places the call. Without a dialer app nothing starts.
     */
    private void dial(String tel) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + tel));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        String url = "";
        // Ids are compared one branch at a time, and an unmatched id does nothing. A new button
        // therefore needs both a branch here and a listener registered in onCreate.
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_tel_1) {
            dial(this.getString(R.string.settings_tel_1_value));
        } else if (view.getId() == R.id.btn_tel_2) {
            dial(this.getString(R.string.settings_tel_2_value));
        } else if (view.getId() == R.id.btn_fax) {
            dial(this.getString(R.string.settings_fax_value));
        } else if (view.getId() == R.id.btn_email) {
            sendEmail(new String[]{this.getString(R.string.settings_email_value)}, "Example Radio");
        } else if (view.getId() == R.id.btn_facebook) {
            url = "https://www.facebook.com/exampleradio/";
            openUrl(url);
        } else if (view.getId() == R.id.btn_twitter) {
            url = "https://twitter.com/exampleradio";
            openUrl(url);
        } else if (view.getId() == R.id.btn_instagram) {
            url = "https://www.instagram.com/exampleradio/";
            openUrl(url);
        } else if (view.getId() == R.id.btn_author) {
            sendEmail(new String[]{"developer@mail.example"}, "Example Android aplikacija");
        } else if (view.getId() == R.id.btn_privacy_policy) {
            // The privacy policy page sits on the same site as the WordPress API root
            url = WordPressApi.baseUrl.replace("wp-json/wp/v2/", "privacy-policy/");
            // If baseUrl lacks the "wp-json/wp/v2/" segment, replace leaves it unchanged and the
            // API root is opened instead.
            openUrl(url);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        analytics = FirebaseAnalytics.getInstance(this);

        // Any analytics exception is swallowed, so logging cannot keep the screen from opening.
        try {
            Bundle params = new Bundle();
            analytics.logEvent(AnalyticsEvents.settingsScreen, params);
        } catch (Exception ignored) {
        }

        // Each id must exist in activity_settings, or findViewById returns null and this call
        // throws.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_tel_1).setOnClickListener(this);
        findViewById(R.id.btn_tel_2).setOnClickListener(this);
        findViewById(R.id.btn_fax).setOnClickListener(this);
        findViewById(R.id.btn_email).setOnClickListener(this);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_twitter).setOnClickListener(this);
        findViewById(R.id.btn_instagram).setOnClickListener(this);
        findViewById(R.id.btn_author).setOnClickListener(this);
        findViewById(R.id.btn_privacy_policy).setOnClickListener(this);

        TextView txtVersion = findViewById(R.id.txt_version);
        // The label is a literal, not read from the package info, so it changes only when this
        // text is edited.
        txtVersion.setText("4.5.4");
    }


}
