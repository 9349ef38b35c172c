/*
 * Checks Plugins' locale, country and version lookups, toasts from both the direct call and the
 * TOAST message, and the text forms CustomActivity uses for messages to Unity.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.CustomActivity.MESSAGE.PING;
import static com.evvolia.plugins.CustomActivity.MESSAGE.TOAST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	private CustomActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
	}

	@Test
	public void languageCodeTellsTheChineseScriptsApart() {
		// The default locale is shared by the whole process, so finally restores it to keep other
		// tests unaffected.
		Locale saved = Locale.getDefault();
		try {
			// Simplified Chinese gives zhc, whether it comes from the zh-CN locale or the Hans
			// script tag; traditional gives zht, and other languages give their plain code.
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			assertEquals("zhc", Plugins.Instance().GetLanguageCode());
			Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
			assertEquals("zhc", Plugins.Instance().GetLanguageCode());
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			assertEquals("zht", Plugins.Instance().GetLanguageCode());
			Locale.setDefault(Locale.KOREA);
			assertEquals("ko", Plugins.Instance().GetLanguageCode());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void nationalCodeAndVersionNameComeFromTheDevice() {
		TelephonyManager telephony = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The national code is the network country ISO, set here on the shadow telephony service.
		shadowOf(telephony).setNetworkCountryIso("kr");
		assertEquals("kr", Plugins.Instance().GetNationalCode());
		assertEquals("1.0", Plugins.Instance().getVersionName());
	}

	@Test
	public void toastsReachTheScreen() {
		Plugins.Instance().ToastMessage("from unity");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("from unity", ShadowToast.getTextOfLatestToast());

		activity.send(TOAST.ordinal(), "hello");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outgoingFormats() {
		// receiveInt joins id and value with '|'; receiveByteArray joins the bytes with '|' as
		// unsigned values, so {1, -1} gives 1|255; gamestart writes 1 for true, then each array's
		// bytes signed and comma-joined.
		CustomActivity.SendMessageInt(PING.ordinal(), 12);
		CustomActivity.SendMessageByteArray(new byte[] { 1, -1 });
		activity.GameStart(true, new byte[] { 1, -1 }, new byte[] { 2 });
		assertTrue(UnityHost.unity().contains("Adapter receiveInt 1|12"));
		assertTrue(UnityHost.unity().contains("Adapter receiveByteArray 1|255"));
		assertTrue(UnityHost.unity().contains("Adapter gamestart 1|1,-1|2"));
	}
}
