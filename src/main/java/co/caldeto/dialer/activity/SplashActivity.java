/*
 * onCreate records the splash time, shows the themed layout and, unless the screen is already
 * finishing, schedules returnToCaller on the decor view after DURATION_MS. returnToCaller clears
 * the pending flag, restarts the screen class named in a string extra with a copy of this intent's
 * extras, data and type, and then finishes.
 */
package co.caldeto.dialer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import co.caldeto.dialer.R;
import settings.AppSettings;
import strings.StringDecoder;

/**
 * Shown while an action or route is pending: the app's icon and name for a moment, then the
 * screen that opened it again, with that screen's extras.
 */
public class SplashActivity extends BaseActivity {

    private static final long DURATION_MS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, so that this screen's own start opens no second splash.
        AppSettings.setLastSplashTime(new Date());
        onCreateThemed(savedInstanceState, R.layout.activity_splash, null, null);
        if (!isFinishing()) {
            // Posted on the decor view, so the callback runs on the main thread 1.5 seconds later.
            getWindow().getDecorView().postDelayed(this::returnToCaller, DURATION_MS);
        }
    }

    /** Nothing to bind: the layout shows the icon and the name. */
    @Override
    void initViews() {
    }

    /** Starts the calling screen, named by BaseActivity.showSplashIfNeeded, again, unless Back closed the splash. */
    void returnToCaller() {
        // Cleared before the finishing check, so the flag also drops when Back closed the splash.
        AppSettings.setSplashPending(false);
        if (isFinishing()) {
            return;
        }
        try {
            Intent intent = new Intent(this, Class.forName(getIntent().getStringExtra(StringDecoder.decode(-4145851256156009712L))));
            forwardExtras(getIntent(), intent, this);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            logger.error("No screen to return to", e);
        }
        finish();
    }

    /** Copies the extras, the data and its type of one screen's intent to another. */
    public static void forwardExtras(Intent from, Intent to, Activity activity) {
        to.putExtras(from);
        // resolveType uses the activity's ContentResolver to find the MIME type of content data.
        to.setDataAndType(from.getData(), from.resolveType(activity));
    }
}
