/*
 * Exercises GooglePlayService through CustomActivity's messages: the sign-in and sign-out notices
 * to Unity, the screen a sign-in was asked for, what achievements, events, scores and saved games
 * send to Play Games, and the sign-out that follows when a screen reports that a reconnect is
 * required.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.CustomActivity.MESSAGE.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServiceTest {
	private CustomActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
	}

	/** What reached the Play Games stand-in, without the player's id. */
	private static List<String> service() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Games.TAG))
			calls.add(item.msg.substring(item.msg.indexOf(' ') + 1));
		return calls;
	}

	private void signIn(CustomActivity.MESSAGE type) throws InterruptedException {
		// A null type sends 0 for a plain sign-in; otherwise it sends the ordinal of the screen
		// message to open once signed in.
		activity.send(SIGNIN.ordinal(), type == null ? 0 : type.ordinal());
		assertTrue(UnityHost.awaitUnity("Adapter receive " + SIGNIN.ordinal()));
	}

	@Test
	public void signInTellsUnityAndOpensTheScreenItWasFor() throws Exception {
		signIn(null);
		List<String> sent = UnityHost.unity();
		// TOUCH_RESTORE must reach Unity immediately before the SIGNIN notice, and a plain sign-in
		// opens no screen.
		assertEquals(sent.indexOf("Adapter receive " + SIGNIN.ordinal()) - 1, sent.indexOf("Adapter receive " + TOUCH_RESTORE.ordinal()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Signing in for SIGNIN_ACHI must open the achievements screen afterwards.
		signIn(SIGNIN_ACHI);
		assertEquals("com.google.android.gms.games.ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());

		activity.send(SIGNOUT.ordinal());
		assertTrue(UnityHost.awaitUnity("Adapter receive " + SIGNOUT.ordinal()));
	}

	@Test
	public void achievementsAndScoresNeedSignInAndKeepWhatTheyShould() throws Exception {
		activity.send(ACHI_UNLOCK.ordinal(), "a1");
		activity._gpgs.submitEvent("e1", 1);
		UnityHost.settle();
		// Before sign-in the unlock neither reaches the service nor is confirmed to Unity.
		assertFalse(service().contains("unlockImmediate a1"));
		assertFalse(UnityHost.unity().contains("Adapter receiveString " + ACHI_UNLOCK.ordinal() + "|a1"));

		signIn(null);
		activity.send(ACHI_UNLOCK.ordinal(), "a1");
		assertTrue(UnityHost.awaitUnity("Adapter receiveString " + ACHI_UNLOCK.ordinal() + "|a1"));

		activity.send(ACHI_STEP.ordinal(), "a2", 0);
		activity.send(ACHI_STEP.ordinal(), "a3", 4);
		activity.send(LEADER_UPLOAD.ordinal(), "board", 300);
		activity.send(LEADER_UPLOAD.ordinal(), "board", 200);
		activity._gpgs.submitEvent("e1", 2);
		UnityHost.settle();
		// The service should get the post-sign-in event increment of 2, no step call for 0 on a2
		// but one for 4 on a3, and the later, lower score 200 logged with the best 300.
		assertTrue(service().contains("increment e1 2 count 2"));
		assertFalse(service().contains("setStepsImmediate a2 0"));
		assertTrue(service().contains("setStepsImmediate a3 4"));
		assertTrue(service().contains("submitScore board 200 best 300"));
	}

	@Test
	public void savedGameLoadsWhatWasSaved() throws Exception {
		signIn(null);
		activity.send(SAVE_SAVEDGAME.ordinal(), "{\"x\":1}");
		assertTrue(UnityHost.awaitUnity("Adapter receive " + SAVE_SAVEDGAME.ordinal()));
		activity.send(LOAD_SAVEDGAME.ordinal());
		assertTrue(UnityHost.awaitUnity("Adapter receiveString " + LOAD_SAVEDGAME.ordinal() + "|{\"x\":1}"));
	}

	@Test
	public void screenAskingToReconnectSignsOut() throws Exception {
		signIn(null);
		activity.send(SHOW_ACHIEVEMENTS.ordinal());
		UnityHost.settle();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// RESULT_RECONNECT_REQUIRED from the achievements screen must sign the player out and
		// leave the connection down.
		shadowOf(activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertTrue(UnityHost.awaitUnity("Adapter receive " + SIGNOUT.ordinal()));
		assertFalse(activity._gpgs.checkConnect());
	}
}
