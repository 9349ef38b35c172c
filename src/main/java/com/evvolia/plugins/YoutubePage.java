/*
 * Starts a view of the YouTube user page named by callShop.DEVELOPER directly on the given
 * activity.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The developer's YouTube page.
 */
public class YoutubePage {

	public static void openYoutubePage(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/" + callShop.DEVELOPER)));
	}
}
