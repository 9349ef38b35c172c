/*
 * Checks the settings CrossManager and MoreManager send to Unity when the activity starts, and
 * that a package-added broadcast is passed on as the package name.
 */
package com.evvolia.plugins;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
	@Test
	public void startHandsUnityTheSettingsAndThenEachPackageInstalled() {
		CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
		// The tail both lines share: the package name, its Play details address and the current
		// orientation, joined by '|'.
		String app = "com.evvolia.plugins|https://play.google.com/store/apps/details?id=com.evvolia.plugins|"
				+ activity.getResources().getConfiguration().orientation;
		assertTrue(UnityHost.unity().contains("CrossManager NativeCrossSet AOS_PACKAGE|png|720|1|" + app));
		assertTrue(UnityHost.unity().contains("MoreManager NativeMoreSet AOS_PACKAGE|png|" + Plugins.Instance().GetNationalCode() + "|" + app + "|1"));

		// The broadcast's package: URI must reach Unity as the bare package name.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UnityHost.unity().contains("MoreManager NativeInstallPackage com.example.other"));
	}
}
