/*
 * Gathers this app's package name, its Play details address and the screen orientation, and passes
 * them with the caller's settings to NativeCrossSet; the activity must be a CustomActivity.
 */
package com.evvolia.util;

import android.app.Activity;

import com.evvolia.plugins.CustomActivity;
import com.evvolia.plugins.callShop;

/**
 * Hands Unity's CrossManager the settings of the cross-promotion.
 */
public class CrossManager {

	public void init(Activity activity, String os, String imgext, String size, int kind) {
		String aid = activity.getPackageName();
		String url = callShop.shopProductGoogle(aid).getDataString();
		int orient = activity.getResources().getConfiguration().orientation;
		((CustomActivity) activity).NativeCrossSet(os, imgext, size, kind, aid, url, orient);
	}
}
