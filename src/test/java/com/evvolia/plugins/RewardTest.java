/*
 * Checks the device id Reward derives and keeps, and the REWARD message against a local
 * RewardServer reached through the reward.url system property: a waiting reward arrives once and
 * then 0, and an unreachable server gives -1.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.CustomActivity.MESSAGE.REWARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import rewardserver.RewardServer;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
	private CustomActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
	}

	@After
	public void forgetServer() {
		// Cleared so that later tests do not use a server that has already stopped.
		System.clearProperty("reward.url");
	}

	@Test
	public void deviceUuidComesFromAndroidIdAndIsKept() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		String uuid = Reward.getDeviceUuid(activity);
		// The id is the name-based UUID of the ANDROID_ID's UTF-8 bytes.
		assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes(StandardCharsets.UTF_8)).toString(), uuid);

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ffff");
		// Once derived, the id is kept in device_id.xml, so a changed ANDROID_ID no longer alters
		// it.
		assertEquals(uuid, Reward.getDeviceUuid(activity));
		assertEquals(uuid, activity.getSharedPreferences("device_id.xml", 0).getString("device_id", null));
	}

	@Test
	public void waitingRewardIsGivenOnce() throws Exception {
		// Port 0 lets the server pick a free port; uuid-1 has a reward of 5 waiting.
		RewardServer server = new RewardServer(0, Map.of("uuid-1", 5));
		try {
			System.setProperty("reward.url", "http://127.0.0.1:" + server.getPort() + "/GameData/GameReward.aspx");
			activity.send(REWARD.ordinal(), "uuid-1");
			assertTrue(UnityHost.awaitUnity("Adapter receiveInt " + REWARD.ordinal() + "|5"));
			UnityHost.settle();
			assertEquals("Success", ShadowToast.getTextOfLatestToast());

			activity.send(REWARD.ordinal(), "uuid-1");
			assertTrue(UnityHost.awaitUnity("Adapter receiveInt " + REWARD.ordinal() + "|0"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void noServerGivesMinusOne() throws Exception {
		int port;
		// Opening and closing a socket yields a port with nothing listening, so the request cannot
		// connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty("reward.url", "http://127.0.0.1:" + port + "/GameData/GameReward.aspx");
		activity.send(REWARD.ordinal(), "uuid-1");
		assertTrue(UnityHost.awaitUnity("Adapter receiveInt " + REWARD.ordinal() + "|-1"));
	}
}
