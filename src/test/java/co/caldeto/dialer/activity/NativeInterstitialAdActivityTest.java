/*
 * Runs NativeInterstitialAdActivity past its start by hand. A leaving screen starts it with an ad
 * handed over through AdCache, and open() inflates the layout, wires the views, makes the activity
 * visible and calls showAd. The first test follows one ad from hand-over through its impression
 * count and a countdown that blocks closing, then checks it is removed from both AdCache maps. The
 * second shows that an empty intent, which points at no cached ad, closes the screen at once.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import G2.AdCache;
import co.caldeto.dialer.R;
import data.AdEntry;
import data.AdRecord;
import res.LayoutRes;

/**
 * The full-screen native ad past its start: a screen hands its cached stand-in ad over
 * through AdCache; the ad screen shows it, counts the impression and closes once the countdown ends.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeInterstitialAdActivityTest {

    /** The ad screen for this intent, built as its onCreate builds it past the start, and shown. */
    private static NativeInterstitialAdActivity open(Intent intent) {
        ActivityController<NativeInterstitialAdActivity> controller = Robolectric.buildActivity(NativeInterstitialAdActivity.class, intent);
        NativeInterstitialAdActivity activity = controller.get();
        activity.setContentView(LayoutRes.AD_INTERSTITIAL);
        activity.initViews();
        // Made visible before showAd, so the ad is shown in an attached window.
        controller.visible();
        activity.showAd();
        return activity;
    }

    @Test
    public void aCachedAdIsShownAndClosesAfterTheCountdown() throws Exception {
        // a screen leaving with a loaded native ad and no interstitial hands it over
        PremiumActivity leaving = Robolectric.buildActivity(PremiumActivity.class).get();
        // The hand-over puts the ad in AdCache and starts the ad screen with an intent naming it.
        leaving.startNativeInterstitial(new AdEntry(NativeAd.plain(), System.currentTimeMillis()));
        Intent intent = shadowOf(leaving).getNextStartedActivity();
        assertEquals(NativeInterstitialAdActivity.class.getName(), intent.getComponent().getClassName());

        NativeInterstitialAdActivity activity = open(intent);
        // This id keys both AdCache maps; showing the ad counted one impression on its record.
        int id = activity.adId;
        AdRecord record = (AdRecord) AdCache.payloads().get(id);
        assertEquals(1, record.impressions);
        assertNotNull(activity.adContent.findViewById(R.id.call_button));
        // The close icon stays hidden until the countdown ends.
        assertFalse(activity.closeIcon.getVisibility() == View.VISIBLE);

        // the close control does nothing while the countdown runs
        activity.closeButton.performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // the countdown counts wall-clock time, tick by tick
        for (int i = 0; i < 200 && activity.closeIcon.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, activity.closeIcon.getVisibility());
        assertEquals(View.INVISIBLE, activity.countdownText.getVisibility());
        // Once closable, a click finishes the screen and drops the ad from both maps.
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AdCache.entries().containsKey(id));
        assertFalse(AdCache.payloads().containsKey(id));
    }

    @Test
    public void anIdWithNoCachedAdClosesTheScreen() {
        NativeInterstitialAdActivity activity = open(new Intent());
        // An empty intent names no cached ad, so showAd finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
