/*
 * When started through main, runs its one test, play, under Robolectric and exits with 0 only if
 * that test passed. play builds CustomActivity and then hands each line of standard input to run.
 * run either makes a direct Plugins, Reward or _gpgsMulti call, or sends a CustomActivity.MESSAGE
 * chosen by the shape of its arguments. After each line, settle drains the main looper and print
 * reports only what is new, using the three counter fields as cursors into Robolectric's records.
 */
package com.evvolia.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.BillingService;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start. Unity is the host that starts CustomActivity and calls it; here Robolectric is the
 * Android host and this class plays Unity's part: it starts CustomActivity, then reads commands
 * from standard input, one a line, makes the calls that Unity's scripts make, and prints what came
 * back. It also holds the tests' ways of reading what came back.
 *
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/** The log tags of Unity's and the services' stand-ins. */
	static final List<String> TAGS = Arrays.asList(UnityPlayer.TAG, Games.TAG, GameHelper.TAG, InterstitialAd.TAG, BillingService.TAG);

	public static void main(String[] args) {
		// Set before runClasses because Robolectric reads it when its runner starts; false makes
		// it instrument the Android jars itself instead of using preinstrumented ones.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(UnityHost.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		// Exits explicitly, so threads left running by the activity cannot keep the process alive
		// after the test.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** What reached Unity so far, each as "object method payload". */
	static List<String> unity() {
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			sent.add(item.msg);
		return sent;
	}

	/** Runs the main looper until Unity got the message; false when it did not within ten seconds. */
	static boolean awaitUnity(String message) throws InterruptedException {
		// Polls every 20 ms until a 10000 ms deadline, about 500 passes; each pass first runs the
		// looper, so work posted to the main thread runs before the check.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (unity().contains(message))
				return true;
		}
		return false;
	}

	/**
	 * Runs the main looper until the work started is done, background threads included: until the
	 * log and the looper have stayed quiet for 300 ms, or for at most six seconds.
	 */
	static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 6000;
		int seen = -1;
		// quiet counts passes in a row with an unchanged log size and drops to 0 on any new line;
		// 15 passes of 20 ms make the 300 ms. seen starts at -1, below any size, so the first pass
		// never counts: with sizes 5, 5, 5, quiet goes 0, 1, 2. Only the log's size is watched, so
		// toasts, dialogs and started activities that write no log line do not keep it waiting.
		for (int quiet = 0; quiet < 15 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			int now = ShadowLog.getLogs().size();
			quiet = now == seen ? quiet + 1 : 0;
			seen = now;
		}
	}

	private CustomActivity activity;
	/**
	 * print's cursors: how many log lines, toasts and dialogs it has handled so far; they only
	 * move forward.
	 */
	private int logsShown = 0;
	private int toastsShown = 0;
	private int dialogsShown = 0;

	@Test
	public void play() throws Exception {
		// The device's id, which a real device has and Robolectric leaves unset.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// setup takes the activity through create, start, postCreate, resume and visible before
		// any command is read.
		activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isBlank())
				continue;
			// Catches Exception only, so a failing command is reported and the loop goes on, while
			// an Error still ends the test as a failure.
			try {
				// Trimming before the split keeps a leading space from making an empty first word;
				// the line is not blank, so command[0] always exists.
				if (!run(line.trim().split("\\s+")))
					System.out.println("can't read: " + line);
			} catch (Exception e) {
				System.out.println("failed: " + line + ": " + e);
			}
			settle();
			print();
		}
	}

	/** Makes the call that the command names; false when it names none that it can make. */
	private boolean run(String[] command) {
		String name = command[0];
		String[] args = Arrays.copyOfRange(command, 1, command.length);
		// These names are checked before the MESSAGE lookup, so a MESSAGE constant of the same
		// name would never be reached.
		switch (name) {
			case "GetLanguageCode": System.out.println(Plugins.Instance().GetLanguageCode()); return true;
			case "GetNationalCode": System.out.println(Plugins.Instance().GetNationalCode()); return true;
			case "getVersionName": System.out.println(Plugins.Instance().getVersionName()); return true;
			case "ToastMessage": Plugins.Instance().ToastMessage(String.join(" ", args)); return true;
			case "getDeviceUuid": System.out.println(Reward.getDeviceUuid(activity)); return true;
			case "acceptInvite": CustomActivity.Instance._gpgsMulti.acceptInvite(); return true;
			case "declineInvite": CustomActivity.Instance._gpgsMulti.declineInvite(); return true;
			case "StartGameWithCache": CustomActivity.Instance._gpgsMulti.StartGameWithCache(); return true;
		}
		int message;
		try {
			// valueOf needs the exact, case-sensitive constant name. The number sent is the
			// constant's position in the enum, so reordering MESSAGE changes what each command
			// sends.
			message = CustomActivity.MESSAGE.valueOf(name).ordinal();
		} catch (IllegalArgumentException e) {
			return false;
		}
		String kinds = "";
		for (String arg : args)
			kinds += arg.matches("-?\\d+") ? "i" : arg.matches("\\[(-?\\d+(,-?\\d+)*)?]") ? "b" : "s";
		CustomActivity game = CustomActivity.Instance;
		// Only these seven shapes have a send overload; any other, such as is or ss, makes run
		// return false.
		switch (kinds) {
			case "": game.send(message); return true;
			case "i": game.send(message, Integer.parseInt(args[0])); return true;
			case "s": game.send(message, args[0]); return true;
			case "si": game.send(message, args[0], Integer.parseInt(args[1])); return true;
			case "b": game.send(message, bytes(args[0])); return true;
			case "ib": game.send(message, Integer.parseInt(args[0]), bytes(args[1])); return true;
			case "sss": game.send(message, args[0], args[1], args[2]); return true;
		}
		return false;
	}

	/** "[1,-1]" as bytes. */
	private static byte[] bytes(String list) {
		String inner = list.substring(1, list.length() - 1);
		// An empty list [] gives a zero-length array; split would have given one empty string,
		// which parseByte rejects.
		String[] items = inner.isEmpty() ? new String[0] : inner.split(",");
		byte[] data = new byte[items.length];
		for (int i = 0; i < items.length; i++)
			data[i] = Byte.parseByte(items[i]);
		return data;
	}

	/** Prints what came back since the last print. */
	private void print() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem item = logs.get(logsShown);
			if (TAGS.contains(item.tag))
				System.out.println(item.tag + ": " + item.msg);
		}
		// Only the count is compared and only the latest text is printed, so when several toasts
		// come between two prints, just the last one is shown.
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Robolectric hands the last started first.
		List<Intent> started = new ArrayList<>();
		// getNextStartedActivity removes each intent it hands out, so none repeats; adding at the
		// front restores start order, so A started before B prints A, then B.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
			started.add(0, intent);
		for (Intent intent : started) {
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("activity: " + intent.toUri(0) + (inner != null ? " of " + inner.toUri(0) : ""));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			Dialog dialog = dialogs.get(dialogsShown);
			String message = dialog instanceof ProgressDialog ? " " + shadowOf((ProgressDialog) dialog).getMessage() : "";
			System.out.println("dialog: " + dialog.getClass().getSimpleName() + message);
		}
	}
}
