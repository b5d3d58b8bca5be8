/*
 * Collects a feedback message and, on submit, passes it with the feedback URL resource to
 * NetworkTask, shows a "sent" toast and closes the screen 1.2 s later. The launching intent must
 * supply the "currentLanguage" and "landOrSea" extras. "English" selects the English strings and
 * any other value the Japanese ones. A landOrSea value containing "sea" recolours both buttons.
 */
package com.zaldaria.tdl;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

public class activity_feedback extends AppCompatActivity {

    private String language = "";
    private String landOrSea = "";
    private EditText messageEdit;
    private Button submitButton;
    private Button cancelButton;
    /**
     * Static, so one Handler is shared by every instance; here it carries closeRunnable for the
     * delayed close after submit.
     */
    static final Handler handler = new Handler();

    Runnable closeRunnable = new Runnable() {
        @Override public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        TextView headView = (TextView) findViewById(R.id.feedback_head);
        TextView messageView = (TextView)findViewById(R.id.feedback_message);
        messageEdit = (EditText)findViewById(R.id.feedback_edittext);
        submitButton = (Button)findViewById(R.id.feedback_submit);
        cancelButton = (Button)findViewById(R.id.feedback_cancel);

        // Both extras are required: a missing extra is null, and the contains and equals calls
        // below then throw NullPointerException.
        language = getIntent().getStringExtra("currentLanguage");
        landOrSea = getIntent().getStringExtra("landOrSea");

        if (landOrSea.contains("sea")) {
            submitButton.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimaryDarkSea)));
            cancelButton.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimaryDarkSea)));
        } else {
            // Outside sea mode only the cancel button is recoloured; the submit button keeps its
            // layout colour.
            cancelButton.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimaryDark)));
        }

        String heading = "";
        String message = "";
        String send = "";
        String close = "";

        if (language.equals("English")) {
            heading = getString(R.string.feedbackTitleE);
            message = getString(R.string.feedbackMessageE);
            send = getString(R.string.feedbackSendE);
            close = getString(R.string.webviewcloseE);
        } else {
            heading = getString(R.string.feedbackTitleJ);
            message = getString(R.string.feedbackMessageJ);
            send = getString(R.string.feedbackSendJ);
            close = getString(R.string.webviewcloseJ);
        }
        headView.setText(heading);
        messageView.setText(message);
        submitButton.setText(send);
        cancelButton.setText(close);
    }

    // Beta builds carry a "b" in their version name
    boolean isBetaBuild() {
        // The literal "1.20.35" holds no "b", so this returns false and submit sends the message.
        return "1.20.35".contains("b");
    }

    public void on_submit_button(View view) {

        URL feedbackUrl = null;
        try {
            // A malformed resource URL is only logged, and feedbackUrl stays null.
            feedbackUrl = new URL(getString(R.string.urlfeedback));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (!isBetaBuild()) {
            new NetworkTask(messageEdit.getText().toString(), feedbackUrl).execute(feedbackUrl);
        }
        if (language.equals("English")) {
            Toast.makeText(this, getString(R.string.feedbackSentE), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.feedbackSentJ), Toast.LENGTH_SHORT).show();
        }

        // Closing 1200 ms later keeps the screen up while the short toast appears; closeRunnable
        // calls finish().
        handler.postDelayed(closeRunnable, 1200);
    }

    /**
     * Closes without sending anything.
     */
    public void on_cancel_button(View view) {
        finish();
    }

}
