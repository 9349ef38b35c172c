/*
 * Builds a view intent for PAGE, wrapped in the fb scheme when inApp so that the Facebook app
 * opens it.
 */
package com.evvolia.plugins;

import android.content.Intent;
import android.net.Uri;

/**
 * The developer's Facebook page, in the Facebook app or on the web.
 */
public class FacebookPage {

	public static final String PAGE = "https://www.facebook.com/" + callShop.DEVELOPER;

	public static Intent openFacebookPage(boolean inApp) {
		String address = inApp ? "fb://facewebmodal/f?href=" + PAGE : PAGE;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(address));
	}
}
