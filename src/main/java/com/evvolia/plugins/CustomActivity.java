/*
 * Connects a Unity game to Android-side services in both directions. Callers pass a MESSAGE
 * ordinal, with an optional int, string or byte payload, to a send overload. The overload packs it
 * into a Bundle and posts it to InnerHandler, whose handleMessage turns the ordinal back into a
 * MESSAGE constant and calls Play Games, multiplayer, AdMob, billing or store and share intents.
 * Results go back through the static SendMessage helpers, which call UnityPlayer.UnitySendMessage
 * with the ordinal and value joined by '|'. onCreate must run first, because it sets the static
 * Instance that the handler and helpers read and builds every service except billing, which
 * INAPP_INIT creates.
 */
package com.evvolia.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.evvolia.googleinapp.GoogleInapp;
import com.evvolia.googleinapp.GooglePurchaseCallback;
import com.evvolia.util.CrossManager;
import com.evvolia.util.MoreManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomActivity extends UnityPlayerActivity 
{
	/**
	 * Set in onCreate; InnerHandler, ShowToast and the static helpers all go through it rather
	 * than through a passed-in activity.
	 */
	public static CustomActivity Instance = null;
	/**
	 * When false, the private Log method writes nothing.
	 */
	public static boolean DEBUG = false;
	
	/**
	 * Built in onCreate with no looper given, so it is bound to the main thread, and messages
	 * posted through send are handled there whatever thread calls send.
	 */
	public InnerHandler sendHandler;
	
	public GooglePlayService _gpgs = null;
	public GPGSMultiplay _gpgsMulti = null;
	public Admob _admob = null;
	
	public final String ADMOB_MIDDLE_ID = "ca-app-pub-0000000000000000/1111111111";
	public final String ADMOB_INTER_ID = "ca-app-pub-0000000000000000/2222222222";
	
	/**
	 * The ordinals are the integer codes used both ways, e.g. SYNCHRO is 0 and DATA is 3.
	 * Inserting or reordering a constant shifts every later code, so the receiving side must
	 * change with it. END_OF_ENUM bounds the handler's search.
	 */
	public enum MESSAGE {
		SYNCHRO,
		PING,
		READY_FOR_START,
		
		DATA,
		GIVEUP,
		REMATCH,
		
		GAMECLEAR,
		GAMEOVER,
		ENEMY_NATIONAL,
		ENEMY_WINCOUNT,
		ENEMY_LOSECOUNT,
		
		SOCIAL_MESSAGE,
		
		USE_ITEM,
		BALL_CHANGED,
		
		MULTIPLAY,
		TOUCH_RESTORE,
		REQUEST_MATCHINFO,
		ENEMY_LEFT,
		RECEIVED_INVITE,
		
		SIGNIN,
		SIGNIN_ACHI,
		SIGNIN_LEADER,
		SIGNIN_MULTI,
		SIGNIN_INVITE,
		SIGNIN_INVITATION,
		SIGNOUT,
		
		SAVE_SAVEDGAME,
		LOAD_SAVEDGAME,
		
		NONE,
		
		SHOW_ACHIEVEMENTS,
		SHOW_LEADERBOARDS,
		SHOW_INVITE,
		SHOW_INVITATION,
		MOREGAMES_DEV,
		MOREGAMES_MORE,
		MOREGAMES_GAME,
	    SHOW_FACEBOOK,
	    REWARD,
	    SHARE,
	    SHOW_YOUTUBE,
	    ENEMY_MISSING,
	    SEND_MYINFO,
	    ACHI_UNLOCK,
	    ACHI_STEP,
	    LEADER_UPLOAD,
	    
	    INAPP_INIT,
	    INAPP_PURCHASE,
	    
	    LEFT_ROOM,
	    ANALYTICS_SCREEN,
	    ANALYTICS_BTN_EVENT,
	    ENEMY_NAME,
	    MY_NAME,
	    SHOW_ADMOB_BANNER,
	    HIDE_ADMOB_BANNER,
	    SHOW_ADMOB_MIDDLE,
	    HIDE_ADMOB_MIDDLE,
	    SHOW_ADMOB_INTER,
	    TOAST,
	    END_OF_ENUM,
	};

	/**
	 * Instance is assigned before anything that takes it. _gpgs is built before _gpgsMulti, which
	 * receives it. The middle and full-screen ad units are created once here and later only shown
	 * or hidden.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Instance = this;
		sendHandler = new InnerHandler(Instance);
		
		_gpgs = new GooglePlayService(Instance);
		_gpgsMulti = new GPGSMultiplay(Instance, _gpgs, _gpgsmListener);
		
		_crossManager = new CrossManager();
	    _crossManager.init(Instance, "AOS_PACKAGE", "png", "720", 1);
	    
	    _moreManager = new MoreManager();
	    _moreManager.init(Instance, "AOS_PACKAGE", "png", 1);
	    
		_admob = new Admob(Instance);
		_admob.createMiddleAd(AdSize.MEDIUM_RECTANGLE, Gravity.TOP | Gravity.CENTER_HORIZONTAL, ADMOB_MIDDLE_ID, null);
		_admob.createFullAd(ADMOB_INTER_ID);
	}
	
	@Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

        // Each result is passed to both Play Games objects, which sort out their own request
        // codes. _inapp is null until an INAPP_INIT message arrives.
        _gpgs.onActivityResult(request, response, data);
        _gpgsMulti.onActivityResult(request, response, data);
        
        if (_inapp != null)
        	_inapp.onActivityResult(request, response, data);
    }
	
    @Override
    protected void onPause()
    {
    	super.onPause();
    	if (_admob != null)
    		_admob.pause();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	if (_admob != null)
    		_admob.resume();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		
		// Guards against a lifecycle call arriving before onCreate has built the service.
		if(_gpgs != null)
			_gpgs.onStart(Instance);
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        
        if(_gpgs != null)
			_gpgs.onStop();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (_admob != null)
    		_admob.destroy();
		
		if (_inapp != null)
			_inapp.onDestroy();
	}
	
	/**
	 * Dispatches the coded messages posted by the send overloads, on the thread that created it.
	 */
	static class InnerHandler extends Handler
	{
		private final WeakReference<CustomActivity> _activity;
		
		InnerHandler(CustomActivity activity) {
			_activity = new WeakReference<CustomActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			// Finds the constant by a linear scan of ordinals below END_OF_ENUM, e.g. msg.what 3
			// stops at i = 3 and gives DATA.
			MESSAGE[] type = MESSAGE.values();
			MESSAGE ntype = null;
			for(int i=0;i<MESSAGE.END_OF_ENUM.ordinal();i++)
			{
				if(msg.what == type[i].ordinal())
				{
					ntype = type[i];
					break;
				}
			}
			
			// Keys that were never put read as defaults: getInt gives 0, and getString and
			// getByteArray give null. So a payload-less send(int) yields int0 = 0.
			Bundle bd = msg.getData();
			int int0 = bd.getInt(Instance.KEY_INT_0);
			String str0 = bd.getString(Instance.KEY_STRING_0);
			String str1 = bd.getString(Instance.KEY_STRING_1);
			String str2 = bd.getString(Instance.KEY_STRING_2);
			byte[] bytearray0 = bd.getByteArray(Instance.KEY_BYTE_ARRAY_0);
			
			// Constants with no case here, such as SYNCHRO or GAMEOVER, fall to default and are
			// ignored.
			switch (ntype) {
				case SIGNIN:
					Instance._gpgs.signIn(int0, bytearray0);
					break;
					
				case SIGNOUT:
					Instance._gpgs.signOut();
					break;
					
				case MULTIPLAY:
					Instance._gpgsMulti.startQuickGame(bytearray0);
					break;
					
				case REMATCH:
					Instance._gpgsMulti.rematch(bytearray0);
					break;

				case SHOW_ACHIEVEMENTS:
					Instance._gpgs.showAchievements();
					break;
					
				case SHOW_LEADERBOARDS:
					Instance._gpgs.showLeaderboards();
					break;
				
				case SHOW_INVITE:
					Instance._gpgsMulti.showInvite(bytearray0);
					break;
					
				case SHOW_INVITATION:
					Instance._gpgsMulti.showInviteInbox(bytearray0);
					break;
					
				case MOREGAMES_DEV:
					Instance.startActivity(callShop.shopDeveloperSiteGoogle(Instance));
					break;
				
				case MOREGAMES_MORE:
					Instance.startActivity(callShop.shopSearchGoogle("exampledev"));
					break;
					
				case MOREGAMES_GAME:
					Instance.startActivity(callShop.shopProductGoogle(str0));
					break;
					
				case SHOW_FACEBOOK:
					Instance.startActivity(FacebookPage.openFacebookPage(true));
					break;
					
				case REWARD:
					Reward.checkReward(Instance, str0);	
					break;
					
				case SHARE:
					// The app name comes from resources, and the store link is built from this
					// app's package name.
					String appName = Instance.getResources().getString(R.string.app_name);
					Instance.startActivity(Share.showShareList(appName, "https://play.google.com/store/apps/details?id=" + Instance.getPackageName()));
					break;
					
				case SHOW_YOUTUBE:
					YoutubePage.openYoutubePage(Instance);
					break;
					
				case DATA:
					Instance._gpgsMulti.sendData(bytearray0);
					break;
					
				case SEND_MYINFO:
					Instance._gpgsMulti.sendMyInfoWithPush(bytearray0);
					break;
					
				case ACHI_UNLOCK:
					Instance._gpgs.unlockAchievement(str0);
					break;
					
				case ACHI_STEP:
					Instance._gpgs.setStepsAchievement(str0, int0);
					break;
					
				case LEADER_UPLOAD:
					Instance._gpgs.submitLeaderboard(str0, int0);
					break;
					
				case INAPP_INIT:
					// Each INAPP_INIT builds a new billing object, replacing any earlier one.
					// Price info comes back later through _inappCallback.
					Instance._inapp = new GoogleInapp(Instance, Instance.GAMEID, Instance.GAMETYPE, Instance.pids, Instance._inappCallback);
					break;
					
				case INAPP_PURCHASE:
					if(Instance._inapp != null)
					{
						// int0 is the value passed to purchase; a message without an int payload
						// reads as 0.
						Instance.Log("purchase : " + int0);
						Instance._inapp.purchase(int0);
					} else {
						Instance.Log("inapp is null");
					}
					break;
					
				case LEFT_ROOM:
					Instance._gpgsMulti.leftGame();
					break;
					
				case SHOW_ADMOB_MIDDLE:
					if(Instance._admob != null)
					{
						Instance._admob.middleOnlyView(true);
					}
					
					break;
					
				case HIDE_ADMOB_MIDDLE:
					if(Instance._admob != null)
					{
						Instance._admob.middleOnlyView(false);
					}
					
					break;
					
				case SHOW_ADMOB_INTER:
					if(Instance._admob != null)
					{
						Instance._admob.fullOnlyView();
					}
					
					break;
					
				case SAVE_SAVEDGAME:
					if(Instance._gpgs != null)
					{
						Instance._gpgs.saveSnapshot(str0);
					}
					
					break;
					
				case LOAD_SAVEDGAME:
					if(Instance._gpgs != null)
					{
						// The load ignores the message payload and is always called with null.
						Instance._gpgs.loadFromSnapshot(null);
					}
					
					break;
					
				case TOAST:
					ShowToast(str0);
					break;

				default:
					break;
			}
		}
		
	}
	
	/**
	 * Bundle keys shared by the send overloads, which write them, and handleMessage, which reads
	 * them; renaming one side alone makes the value read as a default.
	 */
	public final String KEY_INT_0 = "int0";
	public final String KEY_STRING_0 = "str0";
	public final String KEY_STRING_1 = "str1";
	public final String KEY_STRING_2 = "str2";
	public final String KEY_BYTE_ARRAY_0 = "bytearray0";

	/**
	 * Every overload builds a fresh Message with what set to the MESSAGE ordinal and queues it, so
	 * handling happens later on the handler's thread, not inside this call.
	 */
	public void send(int message)
	{
		Message msg = new Message();
		msg.what = message;
		sendHandler.sendMessage(msg);
	}
	
	public void send(int message, int num)
	{
		Message msg = new Message();
		msg.what = message;
		Bundle b = new Bundle();
		b.putInt(KEY_INT_0, num);
		msg.setData(b);
		sendHandler.sendMessage(msg);
	}
	
	public void send(int message, String text)
	{
		Message msg = new Message();
		msg.what = message;
		Bundle b = new Bundle();
		b.putString(KEY_STRING_0, text);
		msg.setData(b);
		sendHandler.sendMessage(msg);
	}
	
	public void send(int message, String text, int num)
	{
		Message msg = new Message();
		msg.what = message;
		Bundle b = new Bundle();
		b.putString(KEY_STRING_0, text);
		b.putInt(KEY_INT_0, num);
		msg.setData(b);
		sendHandler.sendMessage(msg);
	}
	
	public void send(int message, byte[] data)
	{
		Message msg = new Message();
		msg.what = message;
		Bundle b = new Bundle();
		b.putByteArray(KEY_BYTE_ARRAY_0, data);
		msg.setData(b);
		sendHandler.sendMessage(msg);
	}
	
	/**
	 * Used for messages such as SIGNIN that need both an int and a byte array.
	 */
	public void send(int message, int num, byte[] data)
	{
		Message msg = new Message();
		msg.what = message;
		Bundle b = new Bundle();
		b.putInt(KEY_INT_0, num);
		b.putByteArray(KEY_BYTE_ARRAY_0, data);
		msg.setData(b);
		sendHandler.sendMessage(msg);
	}
	
	/**
	 * Fills all three string keys.
	 */
	public void send(int message, String text1, String text2, String text3)
	{
		Message msg = new Message();
		msg.what = message;
		Bundle b = new Bundle();
		b.putString(KEY_STRING_0, text1);
		b.putString(KEY_STRING_1, text2);
		b.putString(KEY_STRING_2, text3);
		msg.setData(b);
		sendHandler.sendMessage(msg);
	}
	
	/**
	 * Uses the static Instance as context, so it needs onCreate to have run.
	 */
	public static void ShowToast(String text)
	{
		Toast.makeText(Instance, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sends only the ordinal as text, e.g. TOUCH_RESTORE sends "15".
	 */
	public static void SendMessage(int msg)
	{
		UnityPlayer.UnitySendMessage("Adapter", "receive", "" + msg);
	}
	
	/**
	 * Joins ordinal and value with '|', e.g. a ping of 35 seconds sends "1|35".
	 */
	public static void SendMessageInt(int msg, int retValue)
	{
		UnityPlayer.UnitySendMessage("Adapter", "receiveInt", msg + "|" + retValue);
	}
	
	public static void SendMessageString(int msg, String retValue)
	{
		UnityPlayer.UnitySendMessage("Adapter", "receiveString", msg + "|" + retValue);
	}
	
	/**
	 * The "& 0xFF" turns each signed byte into 0 to 255, e.g. byte -1 becomes "255". Values are
	 * joined by '|' with no leading ordinal, so the receiving method alone identifies this data.
	 */
	public static void SendMessageByteArray(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<data.length; i++)
		{
			if(i>0) sb.append('|');
			sb.append(data[i] & 0xFF);
		}
		
		UnityPlayer.UnitySendMessage("Adapter", "receiveByteArray", sb.toString());
	}
	
	/**
	 * Three parts are joined by '|', with bytes inside a part joined by ',' and left signed. For
	 * example, true, {1,2} and {-3} give "1|1,2|-3".
	 */
	public void GameStart(boolean isMyfirst, byte[] myData, byte[] enemyData) {
		StringBuilder sb = new StringBuilder();
		sb.append(isMyfirst ? 1:0);
		sb.append("|");
		for(int i=0; i<myData.length; i++) {
			if(i > 0) {
				sb.append(",");
			}
			sb.append(myData[i]);
		}
		sb.append("|");
		for(int j=0; j<enemyData.length; j++) {
			if(j > 0) {
				sb.append(",");
			}
			sb.append(enemyData[j]);
		}
		UnityPlayer.UnitySendMessage("Adapter", "gamestart", sb.toString());
	}
	
	/**
	 * Turns multiplayer events into messages for the Unity side; some events also end the game
	 * through _gpgsMulti.leftGame().
	 */
	GPGSMultiListener _gpgsmListener = new GPGSMultiListener() {
		
		@Override
		public void showToast(GPGSMultiplay.TOAST_TYPE toastType) {
			SendMessageString(MESSAGE.TOAST.ordinal(), toastType.name());
		}
		
		@Override
		public void touchRestore() {
			SendMessage(MESSAGE.TOUCH_RESTORE.ordinal());
		}
		
		// Each report is forwarded. Above 30 the opponent is reported missing and the game is
		// left, e.g. 31 sends both messages and 30 sends only the ping.
		@Override
		public void pingDisconnectTime(int time) {
			SendMessageInt(MESSAGE.PING.ordinal(), time);
			if (time > 30) {
				SendMessage(MESSAGE.ENEMY_MISSING.ordinal());
				_gpgsMulti.leftGame();
			}
		}
		
		@Override
		public void onRealTimeReceieve(byte[] data) {
			SendMessageByteArray(data);
		}
		
		@Override
		public void onPeersDisconnected(Room room, List<String> participants) {
			// Any disconnection or departure of a peer ends the game from this side.
			_gpgsMulti.leftGame();
		}
		
		@Override
		public void onPeerLeft(Room room, List<String> participants) {
			_gpgsMulti.leftGame();
		}
		
		@Override
		public void onPeerJoined(Room room, List<String> participants) {
			// Reads the display name of the first listed participant only.
			String name = room.getParticipant(participants.get(0)).getDisplayName();
			Log("enemy name : " + name);
			SendMessageString(MESSAGE.ENEMY_NAME.ordinal(), name);
		}

		@Override
		public void gameStart(boolean isMyfirst, byte[] myData, byte[] enemyData) {
			GameStart(isMyfirst, myData, enemyData);
		}
		
		@Override
		public void needMyInfo() {
			SendMessage(MESSAGE.SEND_MYINFO.ordinal());
		}
		
		@Override
		public void onLeftRoom(int statusCode, String roomId) {
			// Leaving the room is reported to the game with the same ENEMY_MISSING code used for a
			// ping timeout.
			Log("onLeftRoom");
			SendMessage(MESSAGE.ENEMY_MISSING.ordinal());
		}
		
		@Override public void onInvitationReceived(Invitation invitation) {
			SendMessageString(MESSAGE.RECEIVED_INVITE.ordinal(), invitation.getInviter().getDisplayName());
		}
	};
	
	/**
	 * Billing events are reported with reused codes: a consumed purchase with the INAPP_PURCHASE
	 * ordinal and its index, and price info with the INAPP_INIT ordinal. purchaseFinished sends
	 * nothing.
	 */
	private GooglePurchaseCallback _inappCallback = new GooglePurchaseCallback() {
		
		@Override
		public void purchaseFinished(int idx) {
		}
		
		@Override
		public void purchaseConsumed(int idx) {
			SendMessageInt(MESSAGE.INAPP_PURCHASE.ordinal(), idx);
		}
		
		@Override
		public void inappPriceInfo(String info) {
			SendMessageString(MESSAGE.INAPP_INIT.ordinal(), info);
		}
	};	
	
	/**
	 * Inside this method, Log.d resolves to android.util.Log because the call is qualified by the
	 * class name.
	 */
	private void Log(String text)
	{
		if(DEBUG) Log.d("CustomActivity", text);
	}
	
	/**
	 * These values and pids are passed to the billing object when INAPP_INIT arrives.
	 */
	public final String GAMEID = "1250";
	public final String GAMETYPE = "0";
	public final String[] pids = { "bowling_dia_3000", "bowling_dia_5000", "bowling_dia_10000", "bowling_dia_30000", "bowling_dia_50000", "bowling_dia_100000", "bowling_conpack_10000", "bowling_conpack_30000", "bowling_conpack_50000" };
	
	public GoogleInapp _inapp = null;
	//-------------------------------------------------------------
    // cross manager part
    //-------------------------------------------------------------
	private CrossManager _crossManager = null;
    
    /**
     * Joins all seven fields with '|' in parameter order and sends them to the Unity object named
     * "CrossManager".
     */
    public void NativeCrossSet(String _os, String _imgext, String _size, int _kind, String _aid, String _url, int _orient)
    {
        UnityPlayer.UnitySendMessage("CrossManager", "NativeCrossSet", _os + "|" + _imgext + "|" + _size + "|" + _kind + "|" + _aid + "|" + _url + "|" + _orient);
    }
    
    //-------------------------------------------------------------
    // more manager part
    //-------------------------------------------------------------
    private MoreManager _moreManager = null;
    
    /**
     * Same pattern as NativeCrossSet, sent to the "MoreManager" Unity object.
     */
    public void NativeMoreSet(String _os, String _imgext, String _country, String _aid, String _url, int _screen, int _pushstart)
    {
    	UnityPlayer.UnitySendMessage("MoreManager", "NativeMoreSet", _os + "|" + _imgext + "|" + _country + "|" + _aid + "|" + _url + "|" + _screen + "|" + _pushstart);
    }
    
    public void NativeInstallPackage(String _package)
    {
    	UnityPlayer.UnitySendMessage("MoreManager", "NativeInstallPackage", _package);
    }
    
	/**
	 * Reports the given string to the game with the ACHI_UNLOCK ordinal, through the same '|'
	 * format as other string results.
	 */
	public static void callbackAchievement(String string) {
		SendMessageString(MESSAGE.ACHI_UNLOCK.ordinal(), string);
	}
}
