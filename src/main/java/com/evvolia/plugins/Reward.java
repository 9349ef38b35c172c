/*
 * Supplies a device id that persists across launches and sends it, together with the game id, to a
 * reward server on a worker thread. The granted amount comes back to the game as a REWARD message.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class Reward {

	protected static final String PREFS_DEVICE_ID = "device_id";
	protected static final String PREFS_FILE = "device_id.xml";
	
	/**
	 * Returns the stored UUID when one exists. Otherwise it derives one from ANDROID_ID, then from
	 * the telephony device id, or generates a random one, and stores it so later calls return the
	 * same value.
	 */
	public static String getDeviceUuid(Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
		final String id = prefs.getString(PREFS_DEVICE_ID, null);
		UUID uuid;
		if (id != null) {
			// Use the ids previously computed and stored in the prefs file
			uuid = UUID.fromString(id);

		} else {
			
			final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		
			// Use the Android ID unless it's broken, in which case fallback on deviceId,
			// unless it's not available, then fallback on a random number which we store
			// to a prefs file
			try {
				// This specific ANDROID_ID value is skipped just like null, falling through to the
				// telephony id.
				if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
					// nameUUIDFromBytes is name-based, so the same input always gives the same
					// UUID.
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					final String deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					uuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
				}
			} catch (UnsupportedEncodingException e) {
				// utf8 is a standard charset name, so this wrap only satisfies the checked
				// exception.
				throw new RuntimeException(e);
			}
			
			// Write the value out to the prefs file
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString() ).apply();
		}
		
		return uuid.toString();
	}
	
	/**
	 * Posts idx and gameid form-encoded, reads one reply line as an integer and sends it as
	 * REWARD. Any failure, including a timeout or a non-numeric reply, sends -1 instead.
	 */
	public static void checkReward(final Activity activity, final String uuid) {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection urlConnection = null;
				try {
					
					String strUuid = URLEncoder.encode(uuid, "UTF-8");
					String strGameid = URLEncoder.encode(CustomActivity.Instance.GAMEID, "UTF-8");
					
					String sendMsg = "idx=" + strUuid + "&gameid=" + strGameid;
					
					// The reward.url system property overrides the built-in endpoint.
					URL url = new URL(System.getProperty("reward.url", "http://203.0.113.10:33364/GameData/GameReward.aspx"));
					urlConnection = (HttpURLConnection) url.openConnection();

					// Five-second connect and read limits stop the worker from hanging; a timeout
					// ends in the catch, which reports -1.
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);

					urlConnection.setRequestMethod("POST");
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);

					urlConnection.setUseCaches(false);
					urlConnection.setDefaultUseCaches(false);

					DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
					wr.write(sendMsg.getBytes("UTF-8"));
					wr.flush();


					// getInputStream throws for HTTP error statuses, which also ends in -1.
					BufferedReader br = new BufferedReader( new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
					String strResponse = br.readLine();

					wr.close();
					br.close();
					
					int reward = Integer.parseInt(strResponse);
					
					CustomActivity.SendMessageInt(CustomActivity.MESSAGE.REWARD.ordinal(), reward);
					if(reward > 0) {
						// The toast is posted to the UI thread because this runs on the worker
						// thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (Exception e) {
					CustomActivity.SendMessageInt(CustomActivity.MESSAGE.REWARD.ordinal(), -1);
				} finally {
					// The connection is released on every path, success or failure.
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			}
		});
		
		th.start();
	}
	
	
	
}
