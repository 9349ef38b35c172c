/*
 * Wraps a GameHelper sign-in session to drive Google Play Games achievements, leaderboards, events
 * and saved-game snapshots for the host activity, and reports outcomes back through CustomActivity
 * messages. signIn records a pending action in _signin_type and _gameData, and the listener
 * registered in the constructor replays that action once sign-in succeeds. Every action first
 * calls checkConnect, so nothing reaches the API until the client is connected and the listener
 * has confirmed sign-in. Saving stores the text in _json, opens a snapshot on a background task,
 * then commits it in writeSnapshot. Loading opens a snapshot, resolves conflicts through
 * processSnapshotOpenResult and forwards the text.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Random;

public class GooglePlayService {

	private final String TAG = "GooglePlayService"; 
	/**
	 * Writes to logcat only when CustomActivity.DEBUG is set, so logging is silent otherwise.
	 */
	private void Log(String message) {
		if( CustomActivity.DEBUG) {
			Log.d(TAG, message);
		}
	}
	
	private void debugToast(String message) {
		if( CustomActivity.DEBUG) {
			toast(message);
		}
	}
	
	/**
	 * Needs _activity to be set and must run on a thread with a Looper, normally the UI thread,
	 * because Toast requires one.
	 */
	private void toast(String message) {
		Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
	}
	
	public GameHelper _gameHelper = null;
	Activity _activity = null;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
	 * saved-games picker apart from the achievement and leaderboard screens.
	 */
	private final int RC_ACHIEVEMENT = 1;
	private final int RC_LEADERBOARD = 2;
	private final int RC_LEADERBOARDS = 3;
	private final int RC_SAVEDGAMES = 4;
	
	/**
	 * Snapshot name used whenever a save or load has no metadata; onActivityResult replaces it
	 * with the name picked or generated in the saved-games screen.
	 */
	public String currentSaveName = "snapshotTemp";
	
	/**
	 * Set only by the sign-in listener and cleared on failure or in setDisconnect; checkConnect
	 * requires it as well as a connected client.
	 */
	private boolean _isConnect = false;
	
	public GooglePlayService(Activity activity) {
		_activity = activity;

		// Requests both the games and snapshot clients, because this class calls the Games and
		// Snapshots APIs.
		_gameHelper = new GameHelper(activity, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_SNAPSHOT);
		
		_gameHelper.setShowErrorDialogs(true);
		_gameHelper.enableDebugLog(false);
		
		GameHelper.GameHelperListener game_helper_listener = new GameHelper.GameHelperListener() 
		{ 
			// TOUCH_RESTORE and SIGNIN go out first; then _signin_type picks the action that
			// triggered sign-in and is reset to 0, so a later automatic sign-in replays nothing.
			@Override public void onSignInSucceeded() 
			{ 
				_isConnect = true;
				CustomActivity.SendMessage(CustomActivity.MESSAGE.TOUCH_RESTORE.ordinal());
				CustomActivity.SendMessage(CustomActivity.MESSAGE.SIGNIN.ordinal());
				CustomActivity.Instance._gpgsMulti.onSigninSuccess();
				if(_signin_type == CustomActivity.MESSAGE.SIGNIN_ACHI.ordinal())
					showAchievements();
				else if(_signin_type == CustomActivity.MESSAGE.SIGNIN_LEADER.ordinal())
					showLeaderboards();
				else if(_signin_type == CustomActivity.MESSAGE.SIGNIN_MULTI.ordinal()) {
					// The quick-game payload is consumed once and cleared, so a repeated success
					// does not start a second game.
					if(_gameData != null) {
						CustomActivity.Instance._gpgsMulti.startQuickGame(_gameData);
						_gameData = null;
					}
				}
				else if(_signin_type == CustomActivity.MESSAGE.SIGNIN_INVITE.ordinal()) {
					CustomActivity.Instance._gpgsMulti.showInvite(_gameData);
				}
				else if(_signin_type == CustomActivity.MESSAGE.SIGNIN_INVITATION.ordinal()) {
					CustomActivity.Instance._gpgsMulti.showInviteInbox(_gameData);
				}
				_signin_type = 0;				
			} 
			// Clears both the connection flag and the pending action, so a failed attempt is never
			// replayed by a later success.
			@Override public void onSignInFailed() 
			{
				CustomActivity.SendMessage(CustomActivity.MESSAGE.TOUCH_RESTORE.ordinal());
				CustomActivity.SendMessage(CustomActivity.MESSAGE.SIGNOUT.ordinal());
				_isConnect = false;
				_signin_type = 0;
			}
		}; 
		
		// Registers the listener; the sign-in callbacks above fire only after this call.
		_gameHelper.setup(game_helper_listener); 
	}

	
	public void onStop() 
	{ 
		if (_gameHelper != null) 
			_gameHelper.onStop(); 
	}

    public void onStart(Activity activity) 
    {
    	if( _gameHelper != null && activity != null) _gameHelper.onStart(activity); 
    }
	
	/**
	 * The helper sees every result first so it can finish its own flow; then RC_SAVEDGAMES chooses
	 * the snapshot name and the display screens check for a forced reconnect.
	 */
	public void onActivityResult(int request, int response, Intent data)
	{ 
		if (_gameHelper != null) _gameHelper.onActivityResult(request, response, data); 
		
		if(request == RC_SAVEDGAMES) {
			if(data != null) {
				if(data.hasExtra( Snapshots.EXTRA_SNAPSHOT_METADATA)) {
					// The user picked an existing save, so later saves and loads target its unique
					// name.
					SnapshotMetadata snapshotMetadata = data.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
					currentSaveName = snapshotMetadata.getUniqueName();
				}
				else if(data.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
					// The user asked for a new save: a random 281-bit number written in base 13 is
					// appended to the prefix, so the next save creates a separate snapshot.
					BigInteger next = new BigInteger(281, new Random());
					String randomName = next.toString(13);
					currentSaveName = "snapshotTemp-" + randomName;
				}
			}
		}
		else if(request == RC_LEADERBOARD || request == RC_ACHIEVEMENT || request == RC_LEADERBOARDS) {
			// The Games screen reports that the client must reconnect, so the local state is
			// dropped and SIGNOUT is sent.
			if(response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				setDisconnect();
				
			}
		}
	} 
	
	/**
	 * Stores the pending action and payload before sign-in starts so onSignInSucceeded can replay
	 * them; the sign-in itself is posted to the UI thread, so callers may use any thread.
	 */
	public void signIn(int signin_type, byte[] gameData) {
		_signin_type = signin_type;
		_gameData = gameData;
		_activity.runOnUiThread(new Runnable() 
		{ 
			public void run() 
			{
				_gameHelper.beginUserInitiatedSignIn(); 
			} 
		});
	}   

	/**
	 * SIGNOUT is sent right away rather than from a listener callback.
	 */
	public void signOut() {
		_gameHelper.signOut();
		CustomActivity.SendMessage(CustomActivity.MESSAGE.SIGNOUT.ordinal());
	}
	
	public void setDisconnect() {
		_isConnect = false;
		_gameHelper.getApiClient().disconnect();
		CustomActivity.SendMessage(CustomActivity.MESSAGE.SIGNOUT.ordinal());
	}
	
	/**
	 * Both must hold: the client may be connected before the listener has run, and _isConnect may
	 * still be true after the client drops.
	 */
	public boolean checkConnect() {
		return _gameHelper.getApiClient().isConnected() && _isConnect;
	}
	
	public void showAchievements() {
		if(!checkConnect())
			return;

		_activity.startActivityForResult(Games.Achievements.getAchievementsIntent(_gameHelper.getApiClient()), RC_ACHIEVEMENT);
	}

	/**
	 * STATUS_OK and STATUS_ACHIEVEMENT_UNLOCKED are different codes, so callbackAchievement runs
	 * at most once per result.
	 */
	public void unlockAchievement(final String achiID) {
		if(!checkConnect())
			return;
		
		Games.Achievements.unlockImmediate(_gameHelper.getApiClient(), achiID)
		.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
			public void onResult(Achievements.UpdateAchievementResult result) {
				if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
					CustomActivity.callbackAchievement(achiID);
				}
				if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
					CustomActivity.callbackAchievement(achiID);
			}
		});
	}

	/**
	 * Non-positive step counts return before any API call; only a result reporting the achievement
	 * as unlocked triggers callbackAchievement.
	 */
	public void setStepsAchievement(final String achiID, int steps) {
		if(steps <= 0)
			return;
		if(!checkConnect())
			return;
		
		 
		Games.Achievements.setStepsImmediate(_gameHelper.getApiClient(), achiID, steps)
		.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
			public void onResult(Achievements.UpdateAchievementResult result) {
				if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
					CustomActivity.callbackAchievement(achiID);
				}
			}
		});
	}
	
	/**
	 * Pending action set by signIn and compared against CustomActivity.MESSAGE ordinals; 0 matches
	 * none of the branches.
	 */
	private int _signin_type = 0;
	private byte[] _gameData = null;
	
	public void showLeaderboard(String leaderBoardID) {
		if(!checkConnect())
			return;
		

		_activity.startActivityForResult( Games.Leaderboards.getLeaderboardIntent(_gameHelper.getApiClient(), leaderBoardID),RC_LEADERBOARD);
	}
	
	public void showLeaderboards() {
		if(!checkConnect())
			return;
		
		
		_activity.startActivityForResult( Games.Leaderboards.getAllLeaderboardsIntent(_gameHelper.getApiClient()), RC_LEADERBOARDS);
	}
	
	public void submitLeaderboard(String leaderID, long score) {
		if(!checkConnect())
			return;
		

		// Fire-and-forget submission: no result callback is attached, so failures are not
		// reported.
		Games.Leaderboards.submitScore(_gameHelper.getApiClient(), leaderID, score);
	}
	
	public void showQuest() {
		if(!checkConnect())
			return;
		

	}


	public void submitEvent(String eventID, int score) {
		if(!checkConnect())
			return;

		Games.Events.increment(_gameHelper.getApiClient(), eventID, score);
	}
	
	/**
	 * Null data and a disconnected client are ignored; the text waits in _json until writeSnapshot
	 * commits it, and passing null metadata makes the open use currentSaveName.
	 */
	public void saveSnapshot(String data) {
		if(data == null)
			return;
		if(!checkConnect())
			return;

		_json = data;
		
		saveSnapshotMeta(null);
	}
	
	/**
	 * await blocks, so the open runs in doInBackground; processing and writing happen in
	 * onPostExecute on the UI thread.
	 */
	public void saveSnapshotMeta(final SnapshotMetadata snapshotMetadata) {
		AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> task = new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
			@Override
			protected Snapshots.OpenSnapshotResult doInBackground(Void... params) {
				Snapshots.OpenSnapshotResult result = null;
				
				if(snapshotMetadata == null) {
					try {
						// createIfNotFound is true, so a missing snapshot with this name is
						// created.
						result = Games.Snapshots.open(_gameHelper.getApiClient(), currentSaveName, true).await();
						Log("Calling open with " + currentSaveName);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				else {			
					try {
						result = Games.Snapshots.open(_gameHelper.getApiClient(), snapshotMetadata).await();
						Log("Calling open with " + snapshotMetadata);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(Snapshots.OpenSnapshotResult result) {
				// Null means the open threw and the exception was printed; nothing is written and
				// no message is sent.
				if(result == null) {
					Log("Error snapshot open result is null");
					return;
				}
				// A conflict is resolved by taking the newer snapshot; any status that yields null
				// is only logged.
				Snapshot toWrite = processSnapshotOpenResult( RC_SAVEDGAMES, result, 0);
				if(toWrite != null) {
					String jsonData = writeSnapshot(toWrite);
					Log(jsonData);
				}
				else {
					Log("Error opening shnapshot: " + result.toString());
				}
			}
		};
		
		task.execute();
	}
	
	private String _json = null;
	/**
	 * Replaces the snapshot contents with _json encoded in the platform default charset, sets the
	 * description to the current time and commits. SAVE_SAVEDGAME is sent only when the commit
	 * reports STATUS_OK, and the return value is the snapshot's toString, not the saved text.
	 */
	public String writeSnapshot(Snapshot snapshot)
	{
		// Nothing was queued by saveSnapshot, so there is nothing to write.
		if(_json == null) return "";
		
		if (snapshot == null)
			return "";    

		Log("write snapshot : " + _json);
		snapshot.getSnapshotContents().writeBytes(_json.getBytes());

		SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
		.setDescription("Modified data at: " + Calendar.getInstance().getTime())
		.build();
		
		try{
			PendingResult<Snapshots.CommitSnapshotResult> result = 
				Games.Snapshots.commitAndClose( _gameHelper.getApiClient(), snapshot, metadataChange);
			result.setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
				public void onResult(Snapshots.CommitSnapshotResult result)  {
					Log("commit result : " + result.getStatus().getStatusCode());
					if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						CustomActivity.SendMessage(CustomActivity.MESSAGE.SAVE_SAVEDGAME.ordinal());
					}
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Return a description of the snapshot.
		return snapshot.toString();
	}
	
	/**
	 * Opens the given snapshot, or currentSaveName (created if missing), on a background thread
	 * and sends one LOAD_SAVEDGAME message: the read text, or an empty string when no snapshot was
	 * obtained or reading failed.
	 */
	void loadFromSnapshot(final SnapshotMetadata snapshotMetadata) {
		if(!checkConnect())
		{
			Log("loadFromSnapshot disconnect gamehelper");
			return;
		}
		
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Snapshots.OpenSnapshotResult result=null;
				// Metadata without a unique name falls back to currentSaveName.
				if(snapshotMetadata != null && snapshotMetadata.getUniqueName() != null)
					result = Games.Snapshots.open(_gameHelper.getApiClient(), snapshotMetadata).await();
				else
					result = Games.Snapshots.open(_gameHelper.getApiClient(), currentSaveName, true).await();

				int status = result.getStatus().getStatusCode();

				Snapshot snapshot = null;

				if (status == GamesStatusCodes.STATUS_OK) {
					snapshot = result.getSnapshot();
				} else if (status ==  GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					// Try to pick one of the conflicting snapshots.
					snapshot = processSnapshotOpenResult( RC_SAVEDGAMES, result,0);
					if(snapshot != null)
						status = GamesStatusCodes.STATUS_OK;
					else
						Log("Conflict was not resolved automatically");
				}
				else {
					Log("Error while loading: " + status);
				}

				if (snapshot != null) {
					// Extract the raw data from the snapshot.
					try {
						readSavedGame(snapshot);
					} catch (IOException e) {
						CustomActivity.SendMessageString(CustomActivity.MESSAGE.LOAD_SAVEDGAME.ordinal(), "");
						Log("Error while reading snapshot contents: " + e.getMessage());
					}
					// discardAndClose releases the opened snapshot without committing, so loading
					// never changes the stored data.
					Games.Snapshots.discardAndClose(_gameHelper.getApiClient(), snapshot);
				}
				else
					CustomActivity.SendMessageString(CustomActivity.MESSAGE.LOAD_SAVEDGAME.ordinal(), "");

				// The status returned here only selects the log line in onPostExecute.
				return status;
			}
			
			@Override
			protected void onPostExecute(Integer status) {
				if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
					Log("Error: snapshot not found");
				} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
					Log("Error: Snapshot contents unvailable");
				} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE) {
					Log("Error: Snapshot folder unvaliable");
				}				
			}
		};

		task.execute();
	}

	/**
	 * Decodes with the platform default charset, the same one writeSnapshot encodes with, and
	 * forwards the text as LOAD_SAVEDGAME.
	 */
	private void readSavedGame(Snapshot snapshot) throws IOException {
		byte[] data = snapshot.getSnapshotContents().readFully();
		String json = new String( data);
		Log("Read data: " +json);
		
		CustomActivity.SendMessageString(CustomActivity.MESSAGE.LOAD_SAVEDGAME.ordinal(), json);
	}

	/**
	 * STATUS_OK and STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE both return the opened snapshot. A
	 * conflict returns whichever snapshot has the later last-modified timestamp, or the opened one
	 * on a tie. Any other status returns null, and requestCode and retryCount do not change the
	 * outcome.
	 */
	Snapshot processSnapshotOpenResult(int requestCode, Snapshots.OpenSnapshotResult result, int retryCount) {
		retryCount++;

		int status = result.getStatus().getStatusCode();
		Log("Save Result status: " + status);
		Snapshot snapshot = null;
	
		if (status == GamesStatusCodes.STATUS_OK) {
			return result.getSnapshot();

		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
			return result.getSnapshot();

		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			Log("Conflict !!");
			Snapshot mSnapshot = result.getSnapshot();
			Snapshot mConflictSnapshot = result.getConflictingSnapshot();
			if (mSnapshot.getMetadata().getLastModifiedTimestamp() < mConflictSnapshot
					.getMetadata().getLastModifiedTimestamp()) {
				// The conflicting snapshot was modified more recently.
				return mConflictSnapshot; 
			}
			return mSnapshot;
		}

		// Fail, return null.
		return snapshot;
	}

	/**
	 * Exposes the helper's client to callers outside this class.
	 */
	public GoogleApiClient getApiClient() {
		return _gameHelper.getApiClient();
	}
	
	public String getInvitationId() {
		return _gameHelper.getInvitationId();
	}
}
