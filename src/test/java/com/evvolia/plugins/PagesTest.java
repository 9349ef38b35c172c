/*
 * Sends each page message to CustomActivity and checks the view intent it starts, then checks the
 * share message's chooser and the send intent inside it.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.CustomActivity.MESSAGE.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	@Test
	public void eachPageMessageStartsItsIntent() {
		CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
		// Each row holds the message, its string argument or null, and the expected data address;
		// only MOREGAMES_GAME takes an argument, the package whose page is shown.
		Object[][] pages = {
				{ MOREGAMES_DEV, null, "https://play.google.com/store/apps/developer?id=exampledev" },
				{ MOREGAMES_MORE, null, "https://play.google.com/store/search?c=apps&q=exampledev" },
				{ MOREGAMES_GAME, "com.example.game", "https://play.google.com/store/apps/details?id=com.example.game" },
				{ SHOW_FACEBOOK, null, "fb://facewebmodal/f?href=https://www.facebook.com/exampledev" },
				{ SHOW_YOUTUBE, null, "https://www.youtube.com/user/exampledev" } };
		for (Object[] page : pages) {
			activity.send(((CustomActivity.MESSAGE) page[0]).ordinal(), (String) page[1]);
			// Idled so that the message is handled before the started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(page[2], started.getDataString());
		}

		activity.send(SHARE.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent itself as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The subject and text are what the activity supplies: "Plugins" and this package's Play
		// details address.
		assertEquals("Plugins", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=com.evvolia.plugins", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
