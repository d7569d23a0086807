/*
 * A contact form that sends a subject and message by mail to one of five addresses picked in a
 * spinner. onCreateView wires the buttons, fills the spinner and sets the default recipient.
 * onClick maps the spinner position to an address, checks that both fields are filled, and hands
 * the three strings to SendMailTask. SendMailTask sends through MailSender off the main thread and
 * clears the form on success.
 */
package app.cysazo;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ba.cysazo.common.UiUtils;
import ba.cysazo.common.mail.MailSender;

import radio.big.bitlab.bigradio.R;

public class WriteUsFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private EditText titleET;
    private EditText messageET;
    private Spinner recipient;

    /**
     * Starts as the position-0 address in onCreateView and is overwritten on every send from the
     * spinner position.
     */
    private String recipientEmail;
    /**
     * Passed to MailSender together with senderPassword, and also used as the sender argument of
     * sendMail.
     */
    private String senderEmail = "sender@station.example";
    private String senderPassword = "YOUR_SMTP_PASSWORD";


    public static WriteUsFragment newInstance() {
        Bundle args = new Bundle();
        WriteUsFragment fragment = new WriteUsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not linger after the form leaves the foreground.
        UiUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:

                String subject = titleET.getText().toString();
                String bodyOfMail = messageET.getText().toString();

                // Positions 0 to 4 follow the order of the labels in onCreateView. Reordering one list
                // requires the same change to the other. Any other position keeps the previous
                // recipient.
                switch (recipient.getSelectedItemPosition()) {
                    case 0: recipientEmail = "studio1@station.example";   break;
                    case 1: recipientEmail = "studio2@station.example";   break;
                    case 2: recipientEmail = "studio3@station.example";   break;
                    case 3: recipientEmail = "studio4@station.example";   break;
                    case 4: recipientEmail = "marketing@station.example"; break;
                }

                // Both fields must be non-empty, so a blank field stops the send with a toast.
                // Text made only of spaces is not empty and passes.
                if (subject.isEmpty() || bodyOfMail.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.write_us_fill_in_fields, Toast.LENGTH_SHORT).show();
                    return;
                }

                // params[0] is the subject, params[1] the body and params[2] the recipient chosen
                // now. The task clears the form and confirms once the mail is sent.
                new SendMailTask().execute(subject, bodyOfMail, recipientEmail);
                break;

            case R.id.btn_cancel:

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_write_us, container, false);

        rootView.findViewById(R.id.btn_send).setOnClickListener(WriteUsFragment.this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(WriteUsFragment.this);

        titleET = rootView.findViewById(R.id.edit_title);
        messageET = rootView.findViewById(R.id.edit_message);
        recipient = rootView.findViewById(R.id.recipient);

        // Tints the spinner background with the white colour resource using SRC_ATOP, so only the
        // drawn pixels of the background change colour.
        Drawable drawable = recipient.getBackground();
        drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        String[] emailAdressesFirstOptions = new String[]{
                "STUDIO 1",
                "STUDIO 2",
                "STUDIO 3",
                "STUDIO 4",
                "MARKETING"
        };

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, emailAdressesFirstOptions);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        recipient.setAdapter(spinnerArrayAdapter);
        // Matches position 0 of the label list, so an untouched spinner and this field agree.
        recipientEmail = "studio1@station.example";

        return rootView;
    }


    /**
     * Runs the send off the main thread, where Android refuses network I/O. The class is
     * non-static, so it reads the sender fields of the fragment. On failure the form keeps the
     * message and a toast asks to check the connection.
     */
    private class SendMailTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // A new MailSender is built on every send, from the fragment's sender fields.
            MailSender sender = new MailSender(senderEmail, senderPassword);
            try {
                sender.sendMail(params[0], params[1], senderEmail, params[2]);
            } catch (Exception e) {
                // Any exception from sendMail turns into false, so onPostExecute shows the
                // connection toast instead of crashing the task.
                Log.e("SendMail", e.getMessage(), e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // onPostExecute runs on the main thread, which is why it may touch the EditTexts and
            // show toasts.
            if (sent) {
                titleET.setText("");
                messageET.setText("");
                Toast.makeText(rootView.getContext(), R.string.write_us_sent, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(rootView.getContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
