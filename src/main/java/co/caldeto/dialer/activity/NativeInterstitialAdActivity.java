/*
 * Shows a cached native ad full-screen inside a centred box sized from the screen, with a
 * five-second countdown before it can be closed. onCreate picks the theme, builds the box, binds
 * views through initViews, resizes the image in landscape, tints the controls, then calls showAd.
 * showAd reads the id from the intent, loads the cached AdEntry, starts the countdown, records an
 * impression and renders either the NativeAd or the MaxAd variant. remainingMillis is shared by
 * the countdown ticks and closeAd, which refuses to close until it reaches zero; closing drops the
 * id from both AdCache maps and finishes.
 */
package co.caldeto.dialer.activity;

import G2.AdCache;
import util.AppHelper;
import util.AppUtils;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.ThemeRes;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import d.AdTracker;

import strings.StringDecoder;

import data.AdEntry;
import settings.AppSettings;

import model.ThemeMode;

public class NativeInterstitialAdActivity extends BaseActivity {

	/**
	 * Key into both AdCache.entries() and AdCache.payloads(). It is set in showAd from the intent
	 * and used again by closeAd.
	 */
	int adId;
	NativeAd nativeAd;
	MaxAd maxAd;
	MaxNativeAdView maxNativeAdView;
	ImageView closeIcon;
	TextView countdownText;
	/**
	 * Countdown budget in milliseconds. It only ever decreases, and closeAd does nothing while it
	 * is above zero.
	 */
	long remainingMillis = 5000L;
	ViewGroup adContent;
	TextView adTitle;
	ImageView adImage;
	Button ctaButton;
	FrameLayout adFrame;
	/**
	 * Container whose first child is the close icon. It carries the click listener that calls
	 * closeAd.
	 */
	ViewGroup closeButton;
	ImageView adMediaIcon;
	
	@Override
	protected void initViews() {
		// Must run after setContentView, otherwise every lookup here returns null. The close icon
		// is taken by position as child 0 of the container.
		closeButton = findViewById(IdRes.AD_CONTAINER2);
		closeIcon = (ImageView) closeButton.getChildAt(0);
		countdownText = findViewById(IdRes.COUNTDOWN_TEXT);
		adContent = findViewById(IdRes.AD_CONTENT);
		adTitle = findViewById(IdRes.AD_TITLE);
		adMediaIcon = findViewById(IdRes.AD_MEDIA_ICON);
		adImage = findViewById(IdRes.AD_IMAGE);
		ctaButton = findViewById(IdRes.CTA_BUTTON);
		adFrame = findViewById(IdRes.AD_FRAME);
	}
	
	private void closeAd() {		
		// The ad cannot be closed while the countdown is still running
		if(remainingMillis > 0)
			return;
		// The entry and its tracking payload are both removed under the same key that showAd read
		// them with.
		AdCache.entries().remove(Integer.valueOf(adId));
		AdCache.payloads().remove(Integer.valueOf(adId));
		finish();
	}

	/**
	 * Each tick calls this method again, so startTime is captured anew every second. elapsed is
	 * therefore the real delay of that single post, not of the whole countdown.
	 */
	private void startCountdown() {
        if (remainingMillis <= 0) {
            closeIcon.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.INVISIBLE);
            return;
        }
        final long startTime = System.currentTimeMillis();
        // Ticks once per second until the remaining time runs out
        closeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - startTime;
                // The measured delay is subtracted instead of a flat 1000, so late ticks still
                // count correctly. For example, from 5000 a tick that lands after 1003 ms leaves
                // 3997, and ceil(3.997) shows 4.
                remainingMillis -= elapsed;
                if (remainingMillis <= 0) {
                    closeIcon.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.INVISIBLE);
                } else {
                    // Rounding up keeps the label at 1 until the last millisecond is gone, so it
                    // never reads 0 while closing is still blocked.
                    long seconds = (long) Math.ceil(remainingMillis / 1000.0);
                    countdownText.setText(StringDecoder.decode(-4145847493764658416L) + seconds);
                    startCountdown();
                }
            }
        }, 1000);
    }
	
	@Override
	public void onBackPressed() {
		// super is not called, so back only closes through closeAd and is ignored while the
		// countdown runs.
		closeAd();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any theme setting other than LIGHT or DARK leaves the default theme in place.
		if(ThemeMode.LIGHT.value().equals(AppSettings.getSettings().themeMode)) {
			setTheme(ThemeRes.LIGHT);
		} else if (ThemeMode.DARK.value().equals(AppSettings.getSettings().themeMode)) {
			setTheme(ThemeRes.DARK);
		}
				
		ViewGroup contentView = new RelativeLayout(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent so that its size comes only from adParams below.
		View layoutAdInterstitial = inflater.inflate(LayoutRes.AD_INTERSTITIAL , null);
		
		int screenWidthPx = AppUtils.getDisplayMetrics().widthPixels;
		int screenHeightPx = AppUtils.getDisplayMetrics().heightPixels;
		
		int adHeight = 0;
		int adWidth = 0;
		// Landscape uses 99% of the height and 61.8% of the width; portrait swaps the two. For
		// example, a portrait 1080×2340 px screen gives a box 1069 px wide and 1446 px tall.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			adHeight = (int)(0.99 * screenHeightPx);
			adWidth = (int)(0.618 * screenWidthPx);
		} else {
			adHeight = (int)(0.618 * screenHeightPx);
			adWidth = (int)(0.99 * screenWidthPx);
		}
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.addView(layoutAdInterstitial, adParams);
		setContentView(contentView);
		
		initViews();
		
		// In landscape the box is short, so the image gets whatever remains after the fixed 64, 14
		// and 16 dp gaps, the 48 dp icon row, and the measured title and button heights.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			
			// The image takes whatever height is left by the other ad views
			adMediaIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int adMediaIconHeight = (int)AppUtils.dpToPx(48, this);
			ctaButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			adTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int adTitleHeight = (int)adTitle.getMeasuredHeight();
			int ctaButtonHeight = (int)ctaButton.getMeasuredHeight();
			
			// At density 3 with adHeight 1069, this is 1069 − 192 − 144 − 42 − 48 = 643 px, minus
			// the title and button heights. The height is changed in place before the first layout
			// pass, so it is picked up there.
			int adFrameHeight = (int)(adHeight - AppUtils.dpToPx(64, this) - adMediaIconHeight - adTitleHeight - AppUtils.dpToPx(14, this) - ctaButtonHeight - AppUtils.dpToPx(16, this));
			ViewGroup.LayoutParams params = adImage.getLayoutParams();
			params.height = adFrameHeight;
		}
		
		// Light mode also tints the call-to-action text with the accent colour; dark mode only
		// tints the close icon.
		if(ThemeMode.LIGHT.value().equals(AppSettings.getSettings().themeMode)) {
			closeIcon.setColorFilter(ContextCompat.getColor(this, ColorRes.ICON_LIGHT), PorterDuff.Mode.SRC_ATOP);
			ctaButton.setTextColor(AppHelper.getAccentColor(AppSettings.getColorTheme(), this));
		} else if (ThemeMode.DARK.value().equals(AppSettings.getSettings().themeMode)) {
			closeIcon.setColorFilter(ContextCompat.getColor(this, ColorRes.ICON_DARK), PorterDuff.Mode.SRC_ATOP);
		}
		showAd();
	}
	
	/** Shows the cached ad under the intent's id, with the countdown and the close control. */
	void showAd() {
		// A missing extra yields -1.
		adId = getIntent().getIntExtra(StringDecoder.decode(-4145848335578248432L), -1);
		AdEntry entry = (AdEntry) AdCache.entries().get(adId);
		// With no cached entry, or an entry holding neither ad, the screen closes at once, with no
		// countdown and no impression.
		if (entry == null) { finish(); return; }
		this.maxAd = entry.maxAd;
		this.nativeAd = entry.nativeAd;
		
		if(nativeAd == null && maxAd == null){
			finish();
			return;
		}
		
		this.maxNativeAdView = entry.view;
		startCountdown();
		AdTracker.trackImpression(AdCache.payloads().get(adId));
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeAd();
			}
		});
		
		// When both ads are set, the NativeAd wins. The MaxAd is rendered with the view stored in
		// the same entry.
		if(nativeAd != null)
			AppUtils.showNativeAd(nativeAd, adContent);
		else if(maxAd != null)
			AppUtils.showMaxAd(maxAd, maxNativeAdView, adContent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
