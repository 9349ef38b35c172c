/*
 * Holds at most one banner and one interstitial for an activity. The create methods must run
 * before the others, which otherwise do nothing because each checks its field for null. The banner
 * joins the activity's content on creation and is only switched between VISIBLE and GONE after
 * that.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The middle ad, shown over the game's content, and the full-screen interstitial.
 */
public class Admob {

	private final Activity _activity;
	/**
	 * Null until createMiddleAd; calling it again replaces the reference, so later calls act only
	 * on the newest view.
	 */
	private AdView _middleAd = null;
	private InterstitialAd _fullAd = null;

	public Admob(Activity activity) {
		_activity = activity;
	}

	/**
	 * Places the ad over the activity's content at the given gravity, loaded and hidden until
	 * middleOnlyView(true). A null request loads a plain one.
	 */
	public void createMiddleAd(AdSize size, int gravity, String adUnitId, AdRequest request) {
		_middleAd = new AdView(_activity);
		_middleAd.setAdSize(size);
		_middleAd.setAdUnitId(adUnitId);
		// GONE rather than INVISIBLE, so the hidden ad takes no layout space.
		_middleAd.setVisibility(View.GONE);
		_activity.addContentView(_middleAd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		_middleAd.loadAd(request != null ? request : new AdRequest.Builder().build());
	}

	public void createFullAd(String adUnitId) {
		_fullAd = new InterstitialAd(_activity);
		_fullAd.setAdUnitId(adUnitId);
		_fullAd.loadAd(new AdRequest.Builder().build());
	}

	public void middleOnlyView(boolean show) {
		if (_middleAd != null)
			_middleAd.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Shows the interstitial if it has loaded, then loads the next one. */
	public void fullOnlyView() {
		// isLoaded guards the show, so a call made before loading finishes is skipped and starts
		// no further load.
		if (_fullAd != null && _fullAd.isLoaded()) {
			_fullAd.show();
			_fullAd.loadAd(new AdRequest.Builder().build());
		}
	}

	public void pause() {
		if (_middleAd != null)
			_middleAd.pause();
	}

	public void resume() {
		if (_middleAd != null)
			_middleAd.resume();
	}

	public void destroy() {
		if (_middleAd != null)
			_middleAd.destroy();
	}
}
