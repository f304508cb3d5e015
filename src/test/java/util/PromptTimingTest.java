/*
 * Stores times in the preferences that AppHelper reads, each a whole number of days before the
 * time taken in setUp, and checks shouldPromptRate and shouldPromptSettings against them. The
 * offsets sit a day either side of the limits the test names give: 2 and 4 days for the rate
 * prompt, 6 and 8 for the premium prompt. Whole-day margins keep the few milliseconds between
 * setUp and each check from changing a result.
 */
package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.AppSettings;
import strings.StringDecoder;

/**
 * When Back on the main screen offers the rate and premium prompts, from the times that the
 * prompts and the menu store under their own keys.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptTimingTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private SharedPreferences prefs;
    private long now;

    @Before
    public void setUp() {
        try {
            // Takes the application context, then stops at the database's hidden SQL.
            AppSettings.init(RuntimeEnvironment.getApplication());
        } catch (RuntimeException stop) {
        }
        prefs = AppHelper.getPreferences();
        // commit writes at once, unlike apply, so the cleared state holds before any check runs.
        prefs.edit().clear().commit();
        now = System.currentTimeMillis();
    }

    /**
     * The key is decoded from the long, and the time is committed at once for the same reason as
     * the clear.
     */
    private void put(long key, long time) {
        prefs.edit().putLong(StringDecoder.decode(key), time).commit();
    }

    @Test
    public void theRatePromptWaitsThreeDaysAfterItWasPutOffAndNeverReturnsOnceRated() {
        put(-4145960803591861488L, now - 2 * DAY); // "later" on RatePromptDialog
        // Two days back (now minus 172,800,000 ms) is too recent, and four days back (345,600,000
        // ms) is old enough, so the limit lies between them.
        assertFalse(AppHelper.shouldPromptRate());
        put(-4145960803591861488L, now - 4 * DAY);
        assertTrue(AppHelper.shouldPromptRate());
        // A Back time one day old keeps the prompt off, although the put-off time is four days
        // old.
        put(-4145960043382650096L, now - DAY); // Back on the prompt (RatePromptDialog.onBackPressed)
        assertFalse(AppHelper.shouldPromptRate());
        // Both times are now four days old, so only the rated flag can explain the false below.
        put(-4145960043382650096L, now - 4 * DAY);
        prefs.edit().putBoolean(StringDecoder.decode(-4145853755826975984L), true).commit(); // rated from the menu (BaseActivity.rateApp)
        assertFalse(AppHelper.shouldPromptRate());
    }

    @Test
    public void thePremiumPromptWaitsSevenDaysAfterItWasShownOrThePremiumScreenOpened() {
        put(-4145960910966043888L, now - 6 * DAY); // shown (SettingsPromptDialog.onCreate)
        assertFalse(AppHelper.shouldPromptSettings());
        put(-4145960910966043888L, now - 8 * DAY);
        assertTrue(AppHelper.shouldPromptSettings());
        // An opening one day ago keeps the prompt off, although the shown time is eight days old.
        put(-4145853699992401136L, now - DAY); // premium screen opened (BaseActivity.openPremium)
        assertFalse(AppHelper.shouldPromptSettings());
    }
}
