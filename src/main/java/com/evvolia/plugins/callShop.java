/*
 * Builds view intents for Google Play's developer page, an app search and an app's details page;
 * callers start them, and DEVELOPER also names the Facebook and YouTube pages.
 */
package com.evvolia.plugins;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents for the developer's pages on Google Play.
 */
public class callShop {

	public static final String DEVELOPER = "exampledev";

	public static Intent shopDeveloperSiteGoogle(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + Uri.encode(DEVELOPER)));
	}

	public static Intent shopSearchGoogle(String words) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?c=apps&q=" + Uri.encode(words)));
	}

	public static Intent shopProductGoogle(String packageName) {
		// Unlike the other two addresses, the package name goes in without Uri.encode.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
	}
}
