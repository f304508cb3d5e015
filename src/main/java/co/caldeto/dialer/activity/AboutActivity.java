/*
 * Shows the app's version name, read from the package manager, on the themed about screen. Back
 * goes through onBackOrAd.
 */
package co.caldeto.dialer.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import co.caldeto.dialer.R;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    TextView versionText;

    @Override
    void initViews() {
        versionText = findViewById(R.id.about_version);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateThemed(savedInstanceState, R.layout.activity_about, R.string.about_title, R.drawable.ic_info);
        // Nothing more is set up when the activity is already finishing.
        if (isFinishing()) return;
        try {
            versionText.setText(getString(R.string.about_version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so the checked exception
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        onBackOrAd();
    }
}
