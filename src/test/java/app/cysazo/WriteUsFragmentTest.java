/*
 * Tests the write-us form that MainActivity opens from its send_message button, sending through
 * MailSender to the mail server Host exposes as Host.mail. setUp empties every mailbox, launches
 * the activity and waits for WriteUsFragment. It then keeps that fragment's view as form, so each
 * test starts with an empty form and no received mail.
 */
package app.cysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import ba.cysazo.activities.MainActivity;
import ba.cysazo.common.mail.MailSender;
import host.Host;

import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class WriteUsFragmentTest {

    private MainActivity main;
    private View form;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.mail.purgeEmailFromAllMailboxes();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.send_message).performClick();
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof WriteUsFragment);
        form = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }

    @Test
    public void sendMailsTheChosenStudioAndClearsTheForm() throws Exception {
        ((Spinner) form.findViewById(R.id.recipient)).setSelection(2);
        field(R.id.edit_title).setText("Pozdrav");
        field(R.id.edit_message).setText("Pustite nam nesto lijepo.");
        form.findViewById(R.id.btn_send).performClick();

        // The send finishes later than the click, so the test waits for the first toast before
        // reading it.
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > 0));
        assertEquals(main.getString(R.string.write_us_sent), ShadowToast.getTextOfLatestToast());
        // A successful send clears the title field, while a failed send keeps it.
        assertEquals("", field(R.id.edit_title).getText().toString());
        assertEquals(1, Host.mail.getReceivedMessages().length);
        MimeMessage mail = Host.mail.getReceivedMessages()[0];
        assertEquals("Pozdrav", mail.getSubject());
        assertEquals("studio3@station.example", mail.getAllRecipients()[0].toString());
        assertEquals("sender@station.example", mail.getFrom()[0].toString());
        assertEquals("Pustite nam nesto lijepo.", GreenMailUtil.getBody(mail).trim());
    }

    @Test
    public void aFailedSendKeepsTheMessageAndSaysSo() {
        // MailSender.port is static. With port 1 the send is expected to fail, which the
        // check_internet_connection toast confirms.
        MailSender.port = 1;
        field(R.id.edit_title).setText("Pozdrav");
        field(R.id.edit_message).setText("Pustite nam nesto lijepo.");
        form.findViewById(R.id.btn_send).performClick();

        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > 0));
        assertEquals(main.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("Pozdrav", field(R.id.edit_title).getText().toString());
    }

    @Test
    public void anEmptyFieldToastsAndSendsNothing() {
        field(R.id.edit_title).setText("Pozdrav");
        form.findViewById(R.id.btn_send).performClick();

        // The empty-field check runs on the click itself, so the toast is already there without
        // waiting.
        assertEquals(main.getString(R.string.write_us_fill_in_fields), ShadowToast.getTextOfLatestToast());
        // Running the main looper for a second gives any send the time to reach the server before
        // the mailbox is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, Host.mail.getReceivedMessages().length);
    }
}
