/*
 * Shows the welcome layout, records in the default shared preferences that the dialog has been
 * seen, and closes when the OK button is pressed.
 */
package dialog;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import co.caldeto.dialer.R;
import co.caldeto.dialer.activity.MainActivity;

import strings.StringDecoder;

/**
 * First-run greeting of the main screen. Showing it marks the app as introduced, so MainActivity
 * does not show it again.
 */
public class WelcomeDialog extends BaseDialog {

    MainActivity activity;
    Button okButton;

    public WelcomeDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void bindViews() {
        okButton = (Button) findViewById(R.id.bt_accept);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is written in onCreate, which runs when the dialog is first shown. The welcome
        // therefore counts as seen even if it is closed with Back rather than OK.
        initialize(savedInstanceState, R.layout.dialog_welcome);
        // The key MainActivity reads at start to skip this dialog.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(StringDecoder.decode(-4145847145872307440L), true).apply();
        // OK only closes the dialog. The flag has already been saved.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
