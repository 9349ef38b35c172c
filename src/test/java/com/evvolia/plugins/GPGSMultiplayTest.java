/*
 * Plays a real-time match between two signed-in players in one Robolectric run: the program's side
 * is sent messages and its output is read from UnityHost, while the other side's listener records
 * its calls in heard. Results arrive asynchronously, so the waits poll the main looper, and each
 * test ends with both sides leaving so that the next one starts fresh.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.CustomActivity.MESSAGE.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program's player is driven through CustomActivity.send; the other player is a second
 * GooglePlayService and GPGSMultiplay, whose listener stands for the other device.
 */
@RunWith(RobolectricTestRunner.class)
public class GPGSMultiplayTest {
	private CustomActivity activity;
	private Activity otherActivity;
	private GooglePlayService other;
	private GPGSMultiplay otherMulti;
	/** The arguments of the other device's last call of each listener method. */
	private final Map<String, Object[]> heard = new ConcurrentHashMap<>();

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
		activity.send(SIGNIN.ordinal(), 0);
		otherActivity = Robolectric.buildActivity(Activity.class).setup().get();
		other = new GooglePlayService(otherActivity);
		other.signIn(0, null);
		// A dynamic proxy implements every listener method at once: it records the latest
		// arguments under the method's name, with an empty array for calls without arguments, and
		// returns null, which suits methods that all return void.
		GPGSMultiListener device = (GPGSMultiListener) Proxy.newProxyInstance(GPGSMultiListener.class.getClassLoader(),
				new Class<?>[] { GPGSMultiListener.class }, (proxy, method, args) -> {
					heard.put(method.getName(), args == null ? new Object[0] : args);
					return null;
				});
		otherMulti = new GPGSMultiplay(otherActivity, other, device);
		UnityHost.settle();
		assertTrue(activity._gpgs.checkConnect() && other.checkConnect());
	}

	@After
	public void leave() throws Exception {
		// Both sides leave so that no room survives into the next test.
		activity.send(LEFT_ROOM.ordinal());
		otherMulti.leftGame();
		UnityHost.settle();
	}

	private Object[] await(String call) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each time so
		// queued callbacks run; a call still absent then fails with its name as the message.
		for (int i = 0; i < 500 && !heard.containsKey(call); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(call, heard.containsKey(call));
		return heard.get(call);
	}

	/**
	 * Answers both waiting rooms with RESULT_OK, the program's first. Robolectric keeps one queue
	 * of started activities for both, and the two waiting rooms' intents are alike.
	 */
	private void bothWaitingRoomsAnswerOk() {
		// The order of these two reads matters; equal roomId extras confirm that both intents are
		// for the same room.
		IntentForResult room = shadowOf(activity).getNextStartedActivityForResult();
		IntentForResult otherRoom = shadowOf(otherActivity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.WAITING_ROOM", room.intent.getAction());
		assertEquals(room.intent.getStringExtra("roomId"), otherRoom.intent.getStringExtra("roomId"));
		// The program's result goes through the shadow so that the activity's own onActivityResult
		// dispatches it, while the other side's goes straight to its GPGSMultiplay.
		shadowOf(activity).receiveResult(room.intent, Activity.RESULT_OK, null);
		otherMulti.onActivityResult(otherRoom.requestCode, Activity.RESULT_OK, null);
	}

	private String gameStart() throws InterruptedException {
		// Uses the same ten-second polling as await, but over the lines sent to Unity, and returns
		// the first gamestart line.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String sent : UnityHost.unity())
				if (sent.startsWith("Adapter gamestart "))
					return sent;
			Thread.sleep(20);
		}
		throw new AssertionError("no gamestart");
	}

	@Test
	public void quickGameStartsTradesDataReplaysAndEnds() throws Exception {
		// The program's side offers {1, 2} and the other side {3}; a gamestart line reads
		// first-flag|mine|enemy, so the expected tail is 1,2|3.
		activity.send(MULTIPLAY.ordinal(), new byte[] { 1, 2 });
		UnityHost.settle();
		otherMulti.startQuickGame(new byte[] { 3 });
		UnityHost.settle();
		// Joining reports the opponent's display name to Unity under ENEMY_NAME.
		assertTrue(UnityHost.unity().contains("Adapter receiveString " + ENEMY_NAME.ordinal() + "|" + other.getApiClient().displayName));

		bothWaitingRoomsAnswerOk();
		String start = gameStart();
		Object[] theirStart = await("gameStart");
		// Which side goes first is not fixed, so either order passes as long as the sides
		// disagree: the program's flag 1 or 0 must differ from the boolean the other listener got.
		boolean mineFirst = start.equals("Adapter gamestart 1|1,2|3");
		assertTrue(start, mineFirst || start.equals("Adapter gamestart 0|1,2|3"));
		assertNotEquals(mineFirst, theirStart[0]);
		assertArrayEquals(new byte[] { 3 }, (byte[]) theirStart[1]);
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) theirStart[2]);

		// Data sent from the program's side must arrive unchanged at the other listener.
		activity.send(DATA.ordinal(), new byte[] { 7, 8 });
		assertArrayEquals(new byte[] { 7, 8 }, (byte[]) await("onRealTimeReceieve")[0]);

		// Replaying the start from the cache must resend the earlier gamestart line as the newest
		// output.
		activity._gpgsMulti.StartGameWithCache();
		List<String> sent = UnityHost.unity();
		assertEquals(start, sent.get(sent.size() - 1));

		// A SYNCHRO packet without its 5-byte header is dropped.
		Room room = (Room) await("onPeerJoined")[0];
		String me = ((List<?>) await("onPeerJoined")[1]).get(0).toString();
		Games.RealTimeMultiplayer.sendReliableMessage(other.getApiClient(), null, new byte[] { 0, 1 }, room.getRoomId(), me);
		assertFalse(UnityHost.unity().stream().anyMatch(s -> s.startsWith("Adapter receiveByteArray")));

		activity.send(LEFT_ROOM.ordinal());
		await("onPeerLeft");
		// Leaving brings onPeerLeft on the other side and an ENEMY_MISSING message to Unity.
		assertTrue(UnityHost.awaitUnity("Adapter receive " + ENEMY_MISSING.ordinal()));
	}

	@Test
	public void invitationReachesUnityAndAcceptingStartsTheMatch() throws Exception {
		// The other side invites the program's player by answering its picker with that player's
		// id in the players extra.
		otherMulti.showInvite(new byte[] { 3 });
		IntentForResult picker = shadowOf(otherActivity).getNextStartedActivityForResult();
		Intent chosen = new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(activity._gpgs.getApiClient().playerId)));
		otherMulti.onActivityResult(picker.requestCode, Activity.RESULT_OK, chosen);
		assertTrue(UnityHost.awaitUnity("Adapter receiveString " + RECEIVED_INVITE.ordinal() + "|" + other.getApiClient().displayName));

		// Taken before acceptInvite so that it is not confused with the program's waiting room,
		// which is started next.
		IntentForResult theirs = shadowOf(otherActivity).getNextStartedActivityForResult();
		activity._gpgsMulti.acceptInvite();
		UnityHost.settle();
		IntentForResult mine = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(mine.intent, Activity.RESULT_OK, null);
		otherMulti.onActivityResult(theirs.requestCode, Activity.RESULT_OK, null);
		UnityHost.settle();
		// The program's side has no data yet, so Unity is asked for it.
		assertTrue(UnityHost.unity().contains("Adapter receive " + SEND_MYINFO.ordinal()));
		activity.send(SEND_MYINFO.ordinal(), new byte[] { 1 });
		// The program's data {1} and the inviter's {3} end the gamestart line as |1|3.
		assertTrue(gameStart().endsWith("|1|3"));

		// During the match a new invitation only brings a toast.
		otherMulti.showInvite(new byte[] { 3 });
		picker = shadowOf(otherActivity).getNextStartedActivityForResult();
		otherMulti.onActivityResult(picker.requestCode, Activity.RESULT_OK, chosen);
		assertTrue(UnityHost.awaitUnity("Adapter receiveString " + TOAST.ordinal() + "|" + GPGSMultiplay.TOAST_TYPE.INVITED_FRIEND));
	}

	@Test
	public void showInvitePickerInvitesTheChosenPlayer() throws Exception {
		otherMulti.onSigninSuccess();
		activity.send(SHOW_INVITE.ordinal(), new byte[] { 1 });
		UnityHost.settle();
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		Intent chosen = new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(other.getApiClient().playerId)));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
		Invitation invitation = (Invitation) await("onInvitationReceived")[0];
		// The invitation the other side receives must name the program's player as the inviter.
		assertEquals(activity._gpgs.getApiClient().displayName, invitation.getInviter().getDisplayName());
	}
}
