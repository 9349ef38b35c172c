/*
 * Callbacks GPGSMultiplay raises during a real-time match: connection and ping state, raw data
 * received, peers joining or leaving, the match start with both players' data, a request for this
 * player's data, and invitations.
 */
package com.evvolia.plugins;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

/**
 * What GPGSMultiplay tells the game about a real-time match; CustomActivity passes it on to Unity.
 */
public interface GPGSMultiListener {
	void showToast(GPGSMultiplay.TOAST_TYPE toastType);

	void touchRestore();

	void pingDisconnectTime(int time);

	void onRealTimeReceieve(byte[] data);

	void onPeersDisconnected(Room room, List<String> participants);

	void onPeerLeft(Room room, List<String> participants);

	void onPeerJoined(Room room, List<String> participants);

	void gameStart(boolean isMyfirst, byte[] myData, byte[] enemyData);

	void needMyInfo();

	void onLeftRoom(int statusCode, String roomId);

	void onInvitationReceived(Invitation invitation);
}
