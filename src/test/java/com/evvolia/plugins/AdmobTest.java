/*
 * Checks through CustomActivity's messages that the middle banner starts hidden and follows the
 * show and hide messages, and that two interstitial requests both show because each show loads the
 * next.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.CustomActivity.MESSAGE.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
	@Test
	public void middleAdShowsAndHidesAndInterstitialShowsEachTime() {
		CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Finds the AdView among the content's children; it must have been created during setup,
		// or the next assertion fails on null.
		View ad = null;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof AdView)
				ad = content.getChildAt(i);
		assertEquals(View.GONE, ad.getVisibility());

		activity.send(SHOW_ADMOB_MIDDLE.ordinal());
		// Messages are handled on the main looper, so it is idled before each visibility check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
		activity.send(HIDE_ADMOB_MIDDLE.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ad.getVisibility());

		// A new interstitial is loaded after each one shown, so the second shows too.
		activity.send(SHOW_ADMOB_INTER.ordinal());
		activity.send(SHOW_ADMOB_INTER.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		// Each interstitial shown writes one entry under InterstitialAd.TAG, so two entries mean
		// both requests showed.
		assertEquals(2, ShadowLog.getLogsForTag(InterstitialAd.TAG).size());
	}
}
