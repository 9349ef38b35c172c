/*
 * Sends NativeMoreSet the caller's settings plus the country code, package name, Play address and
 * orientation, then registers a receiver that reports each package added from then on.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvolia.plugins.CustomActivity;
import com.evvolia.plugins.Plugins;
import com.evvolia.plugins.callShop;

/**
 * Hands Unity's MoreManager the settings of the more-games page, and then each package installed
 * while the game runs.
 */
public class MoreManager {

	public void init(Activity activity, String os, String imgext, int pushstart) {
		final CustomActivity game = (CustomActivity) activity;
		String aid = activity.getPackageName();
		String url = callShop.shopProductGoogle(aid).getDataString();
		int screen = activity.getResources().getConfiguration().orientation;
		game.NativeMoreSet(os, imgext, Plugins.Instance().GetNationalCode(), aid, url, screen, pushstart);

		// The package scheme is needed for the filter to match ACTION_PACKAGE_ADDED, whose data is
		// a package: URI; getSchemeSpecificPart then yields the bare name, such as
		// com.example.other.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				game.NativeInstallPackage(intent.getData().getSchemeSpecificPart());
			}
		}, filter);
	}
}
