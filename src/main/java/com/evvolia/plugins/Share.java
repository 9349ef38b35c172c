/*
 * Wraps a plain-text send intent in a chooser with no title so the user picks the app; the caller
 * starts it.
 */
package com.evvolia.plugins;

import android.content.Intent;

/**
 * The system's share list for a text.
 */
public class Share {

	public static Intent showShareList(String subject, String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, text);
		return Intent.createChooser(send, null);
	}
}
