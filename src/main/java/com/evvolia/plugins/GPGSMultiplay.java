/*
 * Runs a two-player Google Play Games real-time match. Rooms open by quick match, the opponent
 * picker, the invitation inbox or a pushed invitation, and all of them feed one shared set of
 * flags through the same listeners and activity results. Once the waiting room returns OK, each
 * side sends a SYNCHRO packet made of four random bytes and its payload. A worker thread polls
 * every 100 ms, and when a send and a receive have both happened it compares the bytes to pick
 * which side gets true in gameStart. During play the same thread counts ticks since the last
 * received message and sends a PING about once a second, while sendData and the receive listener
 * carry game messages behind a one-byte type prefix.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GPGSMultiplay {
    
    private final String TAG = "GPGSMultiplay";
    
    GooglePlayService _gpgs = null;
    Activity _activity = null;
    GPGSMultiListener _gpgsmListener = null;
    
    /**
     * _waitDialog is only assigned and cleared inside runnables posted to the UI thread, and a
     * non-null value makes both show methods do nothing.
     */
    ProgressDialog _waitDialog = null;
    
    // 요청 코드를 위한 상수
    private final int RC_WAITROOM = 5;
    private final int RC_INVITE = 6;
    private final int RC_INVITE_INBOX = 7;
    
    /**
     * These ids are filled by onConnectedToRoom. Every send loop walks _participantIDs and skips
     * _myParticipantId, so a send before that callback has no list to walk and throws a
     * NullPointerException.
     */
    private String _roomID = null;
    private List<String> _participantIDs = null;
    private String _myParticipantId = null;
    /**
     * Holds the latest invitation from onInvitationReceived until declineInvite clears it;
     * acceptInvite does nothing while it is null.
     */
    private String _inviteID  = null;
    
    /**
     * Four tie-break bytes, each from nextInt(127) and so 0 to 126, drawn again on every
     * sendMyInfo. The opponent's copy arrives in bytes 1 to 4 of its SYNCHRO packet, and resetData
     * zeroes it.
     */
    private byte[] _myUserLevel = new byte[4];
    private byte[] _enemyUserLevel = new byte[4];
    
    /**
     * _myData is the caller's payload sent after the header, and while it is null sendMyInfo asks
     * the listener through needMyInfo instead of sending. _enemyData holds the whole received
     * SYNCHRO packet until checkGameStart replaces it with the payload alone.
     */
    private byte[] _myData = null;
    private byte[] _enemyData = null;
    
    /**
     * _isSendInfo and _isReceivedInfo must both be true before the worker thread calls
     * checkGameStart, and each sync round clears them again.
     */
    boolean _playing = false;
    boolean _isSendInfo = false;
    boolean _isReceivedInfo = false;
    
    /**
     * Modes of workThread: MAPSELECT waits for the exchange, INGAME runs the ping clock, and NONE
     * or any other value stops the loop.
     */
    final int THREAD_NONE = 0;
    final int THREAD_MAPSELECT = 1;
    final int THREAD_INGAME = 2;
    
    /**
     * Loop condition of workThread. Room failures, leaving and peer loss set it, and room creation
     * or joining clears it just before starting a new thread.
     */
    boolean _threadEnd = false;
    public int _threadType = THREAD_NONE;
    
    /**
     * Counts 100 ms worker ticks since the last received message; the receive listener resets it
     * to 0 on any message, PING included.
     */
    int _pingTimer = 0;
    
    public enum TOAST_TYPE {
        USER_CANCEL,
        EXIT_WAITING_ROOM,
        ROOM_CREATE_FAIL,
        ROOM_CONNECT_FAIL,
        CONNECTED,
        DISCONNECTED,
        ENEMY_LEFT_ROOM,
        INVITED_FRIEND,
        WAIT_RESPONSE
    }
    
    /**
     * Cache for StartGameWithCache, set by checkGameStart and cleared after one replay.
     */
    private boolean _hasMultiInfo = false;
    private int _result = 0;
    /**
     * First byte of every packet. SYNCHRO carries tie-break bytes and payload, PING only keeps the
     * peer's timer at 0, and DATA carries game data. The receiver treats any first byte other than
     * SYNCHRO or PING as data.
     */
    private byte SYNCHRO = 0;
    
    private byte PING = 1;
    private byte DATA = 2;
    
    public GPGSMultiplay(Activity activity, GooglePlayService gpgs, GPGSMultiListener gpgsmListener) {
        _activity = activity;
        _gpgs = gpgs;
        _gpgsmListener = gpgsmListener;
    }

    /**
     * Dispatches the three screens this class launches. A waiting-room OK starts the sync
     * exchange, while cancel or leaving stops the worker loop and leaves the room. Picker and
     * inbox results build a room config, ask the service to join or create, and show the wait
     * dialog until roomUpdateListener answers.
     */
    public void onActivityResult(int request, int response, Intent data) {
        if(request == RC_WAITROOM) {
            if(response == Activity.RESULT_OK) {
                if(checkConnect() == true) {
                    debugToast("start game onActivityResult");
                    sendMyInfo(_myData);
                }
            }
            else if(response == Activity.RESULT_CANCELED) {
                // _threadEnd is set before the connection check, so the worker thread stops even
                // when the client is no longer connected.
                _threadEnd = true;
                if(checkConnect() == true) {
                    leftGame();
                    _gpgsmListener.showToast(TOAST_TYPE.USER_CANCEL); 
                    debugToast("leave room with back button");
                    DismissWaitDialog();
                    _gpgsmListener.touchRestore();
                }
            }
            else if(response == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                // 대기실에서 방을 나간 경우
                _threadEnd = true;
                if(checkConnect() == true) {
                    leftGame();
                    _gpgsmListener.showToast(TOAST_TYPE.EXIT_WAITING_ROOM); 
                    _gpgsmListener.touchRestore();
                    DismissWaitDialog();
                }
                
            }
        }
        else if(request == RC_INVITE_INBOX) {
            // A reconnect-required result marks the service disconnected and then, not being OK,
            // also takes the early return below.
            if(response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                _gpgs.setDisconnect();
            }
            if(response != Activity.RESULT_OK) {
                _gpgsmListener.touchRestore();
                return;
            }
            Bundle extras = data.getExtras();
            // The inbox returns the chosen Invitation in the extras under "invitation". Accepting
            // it by id goes through the same listeners as every other room.
            Invitation invitation = extras.getParcelable("invitation");
            RoomConfig roomConfig = makeBasicRoomConfigBuilder()
                    .setInvitationIdToAccept(invitation.getInvitationId())
                    .build();
            Games.RealTimeMultiplayer.join(_gpgs.getApiClient(), roomConfig);
            showWaitDialog();
        }
        else if(request == RC_INVITE) {
            if(response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                _gpgs.setDisconnect();
            }
            if(response != Activity.RESULT_OK) {
                _gpgsmListener.touchRestore();
                return;
            }
            // The picker returns invitee ids and auto-match bounds. A min of 0 means no auto-match
            // slot was chosen, so only the named invitees are asked and no criteria is attached.
            final ArrayList<String> invitees = data.getStringArrayListExtra("players");
            final int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
            final int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
            Bundle autoMatchCriteria = null;
            
            if (minAutoMatchPlayers > 0 ) {
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            }
            
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.addPlayersToInvite(invitees);
            
            if (autoMatchCriteria != null) {
                roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            }
            RoomConfig roomConfig = roomConfigBuilder.build();
            Games.RealTimeMultiplayer.create(_gpgs.getApiClient(), roomConfig);
            
            showWaitDialog();
        }
    }
    
    /**
     * Runs on workThread once both SYNCHRO packets exist. A nonzero comparison starts the match. A
     * tie on all four bytes (result 0) clears both flags and resends with a fresh random draw; the
     * peer sees the same tie and does the same, so the round repeats until the bytes differ.
     */
    private void checkGameStart() {
        int result = checkUserLevel();
        if(result > 0 || result < 0) {
            // _enemyData still holds the whole SYNCHRO packet here, and dropping the 5 header
            // bytes leaves only the opponent's payload. resetData runs first, so the payload and
            // the playing flag set below last for the match.
            byte[] datas = _enemyData;
            resetData();
            _enemyData = new byte[datas.length - 5];
            System.arraycopy(datas, 5, _enemyData, 0, _enemyData.length);
            _playing = true;
            _threadType = THREAD_INGAME;
            _isReceivedInfo = false;
            _isSendInfo = false;
            // The start result and the opponent's payload are kept so StartGameWithCache can
            // replay the same gameStart call later.
            _hasMultiInfo = true;
            _result = result;
            // result is 1 when my bytes compare lower, so the side with the lower bytes gets true.
            // The other side's checkUserLevel returns -1 on the same pair, so it gets false.
            _gpgsmListener.gameStart(result > 0 ? true : false, _myData, _enemyData);
            DismissWaitDialog();
        }
        else {
            _isReceivedInfo = false;
            _isSendInfo = false;
            sendMyInfo(_myData);
        }
    }

    /**
     * Handles create, join and leave answers. A successful create or join starts a fresh
     * workThread in MAPSELECT mode and opens the waiting room under RC_WAITROOM, whose result then
     * drives onActivityResult.
     */
    private RoomUpdateListener roomUpdateListener = new RoomUpdateListener() {

        @Override
        public void onRoomCreated(int statusCode, Room room) {
            if (statusCode != GamesStatusCodes.STATUS_OK) {
                _gpgsmListener.touchRestore();
                _gpgsmListener.showToast(TOAST_TYPE.ROOM_CREATE_FAIL);
                debugToast("roomCreate fail : " + statusCode);
                DismissWaitDialog();
            } else {
                _roomID = room.getRoomId();
                debugToast("room create success");
                // resetData runs before the thread starts, so flags left from an earlier room
                // cannot trigger checkGameStart at once.
                resetData();
                _threadEnd = false;
                _threadType = THREAD_MAPSELECT;
                workThread thread = new workThread();
                thread.start();
                Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(_gpgs.getApiClient(), room, 0);
                _activity.startActivityForResult(i, RC_WAITROOM);
                DismissWaitDialog();
                // Once a payload is set, the cancelable dialog lets the user back out. Its cancel
                // handler leaves the room unless the exchange is complete or play has begun.
                if (_myData != null) {
                    showWaitDialogCancelable();
                }
            }

        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            if (statusCode != GamesStatusCodes.STATUS_OK) {
                // A failed connect only stops the worker thread; the room is not left here.
                _threadEnd = true;
                _gpgsmListener.showToast(TOAST_TYPE.ROOM_CONNECT_FAIL);
                debugToast("room connect fail : " + statusCode);
            }
            else {
                _gpgsmListener.showToast(TOAST_TYPE.CONNECTED);
                debugToast("room connect success");
            }
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId) {
            // Stops the worker thread whatever the status; only a successful leave reports to the
            // listener and clears _playing.
            _threadEnd = true;
            if (statusCode != GamesStatusCodes.STATUS_OK) {
                debugToast("room left fail : " + statusCode);
            }
            else {
                _gpgsmListener.showToast(TOAST_TYPE.DISCONNECTED);
                _gpgsmListener.onLeftRoom(statusCode, roomId);
                debugToast("room left success");
                _playing = false;
            }   
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            if (statusCode != GamesStatusCodes.STATUS_OK) {
                debugToast("room join fail");
                DismissWaitDialog();
            }else {
                resetData();
                _roomID = room.getRoomId();
                _threadEnd = false;
                _threadType = THREAD_MAPSELECT;
                workThread thread = new workThread();
                thread.start();
                Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(_gpgs.getApiClient(), room, 0);
                _activity.startActivityForResult(i, RC_WAITROOM);
                DismissWaitDialog();
                if (_myData != null) {
                    showWaitDialogCancelable();
                }
            }
        }
    };
    
    /**
     * Clears per-round state only. My payload and my tie-break bytes stay, so sendMyInfo can run
     * again straight after.
     */
    private void resetData() {
        _isSendInfo = false;
        _isReceivedInfo = false;
        _playing = false;
        _enemyData = null;
        for(int i=0; i<4; i++) {
            _enemyUserLevel[i] = 0;
        }
    }
    
    /**
     * nextInt(127) yields 0 to 126, which fits a signed byte without turning negative, so the
     * signed comparisons in checkUserLevel order the values as drawn.
     */
    private void createUserLevel() {
        Random rnd = new Random();
        _myUserLevel[0] = (byte)rnd.nextInt(127);
        _myUserLevel[1] = (byte)rnd.nextInt(127);
        _myUserLevel[2] = (byte)rnd.nextInt(127);
        _myUserLevel[3] = (byte)rnd.nextInt(127);
    }
    
    /**
     * Compares the two 4-byte arrays from byte 0 onward, returning 1 if mine is smaller, -1 if
     * larger and 0 if all are equal. Example: mine {5, 9, 40, 1} against enemy {5, 12, 0, 0} ties
     * on byte 0, then 9 < 12 gives 1. Mine {7, ...} against {5, ...} fails the first test and
     * keeps the default -1.
     */
    private int checkUserLevel() {
        int result = -1;
        if(_myUserLevel[0] <= _enemyUserLevel[0]) {
            if(_myUserLevel[0] < _enemyUserLevel[0]) {
                result = 1;
            }
            else if(_myUserLevel[1] <= _enemyUserLevel[1]) {
                if(_myUserLevel[1] < _enemyUserLevel[1]) {
                    result = 1;
                }
                else if(_myUserLevel[2] <= _enemyUserLevel[2]) {
                    if(_myUserLevel[2] < _enemyUserLevel[2]) {
                        result = 1;
                    }
                    else if(_myUserLevel[3] <= _enemyUserLevel[3]) {
                        if(_myUserLevel[3] < _enemyUserLevel[3]) {
                            result = 1;
                        }
                        else {
                            result =  0;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Stores the new payload and starts another SYNCHRO round. sendMyInfo switches _threadType
     * back to MAPSELECT, so the still-running worker thread leaves the ping clock and waits for
     * the peer's packet again.
     */
    public void rematch(byte[] myData) {
        _myData = myData;    //내 데이터 다시 설정하고
        sendMyInfo(_myData);    //send
        _gpgsmListener.showToast(TOAST_TYPE.WAIT_RESPONSE);
    }
    
    /**
     * Lets the caller answer needMyInfo by setting the payload and sending it.
     */
    public void sendMyInfoWithPush(byte[] myData) {
        _myData = myData;
        sendMyInfo(_myData);
    }
    
    /**
     * Builds the SYNCHRO packet: byte 0 is the type, bytes 1 to 4 a fresh tie-break draw, then the
     * payload, so a 20-byte payload makes a 25-byte message. It goes reliably to each participant
     * but me, and the flags let workThread compare once the peer's packet arrives.
     */
    private void sendMyInfo(byte[] myData) {
        if(checkConnect() == false) return;
        
        if(myData == null) {
            _gpgsmListener.needMyInfo();
        }
        else {
            createUserLevel();
            
            byte[] sendData = new byte[myData.length + 5];
            sendData[0] = SYNCHRO;
            sendData[1] = _myUserLevel[0];
            sendData[2] = _myUserLevel[1];
            sendData[3] = _myUserLevel[2];
            sendData[4] = _myUserLevel[3];
            
            System.arraycopy(myData, 0, sendData, 5, myData.length);
            
            for(String p : _participantIDs) {
                 if(!p.equals(_myParticipantId)) {
                     Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, sendData, _roomID, p);
                 }
            }
            _isSendInfo = true;
            _threadType = THREAD_MAPSELECT;
        }
    }
    
    /**
     * Auto-match criteria of 1 and 1 asks for exactly one other player. The payload is stored
     * first so the waiting room's OK can send it.
     */
    public void startQuickGame(byte[] myData) {
        if(checkConnect() == false) return;
        _myData = myData;
        showWaitDialog();
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        RoomConfig roomConfig = roomConfigBuilder.build();
        Games.RealTimeMultiplayer.create(_gpgs.getApiClient(), roomConfig);
    }
    
    /**
     * Every room config shares these three listeners, so created, joined and invited rooms all
     * feed the same state.
     */
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        return RoomConfig.builder(roomUpdateListener)
                .setMessageReceivedListener(realtimeMessageReceivedListener)
                .setRoomStatusUpdateListener(roomStatusUpdateListener);
    }
    
    /**
     * Nothing happens without a room id; the result arrives in roomUpdateListener.onLeftRoom.
     */
    public void leftGame() {
        if(checkConnect() == false) return;
        if(_roomID != null)
            Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
    }
    
    /**
     * Asks the picker for exactly one opponent (min and max 1); the result returns under
     * RC_INVITE.
     */
    public void showInvite(byte[] myData) {
        if(checkConnect() == false) return;
        _myData = myData;
        Intent i = Games.RealTimeMultiplayer.getSelectOpponentsIntent(_gpgs.getApiClient(), 1, 1);
        _activity.startActivityForResult(i, RC_INVITE);
    }
    
    public void showInviteInbox(byte[] myData) {
        if(checkConnect() == false) return;
        _myData = myData;
        Intent i = Games.Invitations.getInvitationInboxIntent(_gpgs.getApiClient());
        _activity.startActivityForResult(i, RC_INVITE_INBOX);
    }
    
    /**
     * Joins the last received invitation. It is ignored during a match or when none is pending,
     * and the result comes back in onJoinedRoom.
     */
    public void acceptInvite() {
        if(checkConnect() == false) return;
        if(_playing == true) return;
        if(_inviteID == null) return;
        resetData();
        RoomConfig.Builder rcb = makeBasicRoomConfigBuilder();
        rcb.setInvitationIdToAccept(_inviteID);
        Games.RealTimeMultiplayer.join(_gpgs.getApiClient(), rcb.build());
        showWaitDialog();
    }
    
    /**
     * Declining clears the stored id, so a later acceptInvite does nothing until a new invitation
     * arrives.
     */
    public void declineInvite() {
        if(checkConnect() == false) return;
        if(_inviteID == null) return;
        Games.RealTimeMultiplayer.declineInvitation(_gpgs.getApiClient(), _inviteID);
        _inviteID = null;
    }
    
    /**
     * Registers for live invitations. If sign-in carried an invitation id, it joins that room
     * directly, without the wait dialog.
     */
    public void onSigninSuccess() {
        if(_gpgs == null) return;
        if(_gpgs._gameHelper == null) return;
        if(checkConnect() == false) return;
        Games.Invitations.registerInvitationListener(_gpgs.getApiClient(), onInvitationReceivedListener);
        if(_gpgs.getInvitationId() != null) {
            String invitationId = _gpgs.getInvitationId();
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.setInvitationIdToAccept( invitationId );
            Games.RealTimeMultiplayer.join(_gpgs.getApiClient(), roomConfigBuilder.build());
        }
    }
    
        
    /**
     * Copies the game data behind a DATA byte into a new array and sends it reliably to every
     * other participant. The receiver strips that byte before onRealTimeReceieve.
     */
    public void sendData(byte[] data) {
        if(checkConnect() == false) return;
        byte[] sendData = new byte[data.length + 1];
        sendData[0] = DATA;
        System.arraycopy(data, 0, sendData, 1, data.length);
        for(String p : _participantIDs) {
             if(!p.equals(_myParticipantId)) {
                 Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, sendData, _roomID, p);
             }
        }
    }

    private void debugToast(String msg) {
        if(CustomActivity.DEBUG) {
            toast(msg);
        }
    }
    
    /** byte -> int */
    private int byteArray2int(byte[] b) {
        // Reads exactly four bytes as a big-endian int. With fewer bytes, getInt throws a
        // BufferUnderflowException; with more, put throws a BufferOverflowException.
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(ByteOrder.BIG_ENDIAN);
        buff.put(b);
        buff.flip();
        return buff.getInt();
    }
    
    /** int -> byte */
    private byte[] int2byteArray(int value) {
        // putInt writes the high byte first, so 258 becomes {0, 0, 1, 2}.
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(ByteOrder.BIG_ENDIAN);
        buff.putInt(value);
        return buff.array();
    }
    
    /**
     * A single PING byte sent to each other participant. workThread calls this every tenth tick
     * during play, so the peer's timer keeps resetting.
     */
    public void sendPing() {
        if(checkConnect() == false) return;

        byte[] sendData = new byte[] {PING};
        
        for(String p : _participantIDs) {
             if(!p.equals(_myParticipantId)) {
                 Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, sendData, _roomID, p);
             }
        }
    }
    
    /**
     * Any incoming message resets _pingTimer first, whatever its type. A SYNCHRO packet shorter
     * than five bytes is dropped; a longer one is kept whole and its bytes 1 to 4 become the
     * enemy's tie-break. A message whose first byte is neither SYNCHRO nor PING loses that byte
     * and goes to the listener.
     */
    private RealTimeMessageReceivedListener realtimeMessageReceivedListener = new RealTimeMessageReceivedListener() {
        
        @Override
        public void onRealTimeMessageReceived(RealTimeMessage message) {
            
            byte[] buf = message.getMessageData();
            _pingTimer = 0;

            if(buf == null || buf.length < 1) return;

            if(buf[0] == SYNCHRO) {
                if(buf.length < 5) return;
                _enemyData = buf;
                _enemyUserLevel[0] = _enemyData[1];
                _enemyUserLevel[1] = _enemyData[2];
                _enemyUserLevel[2] = _enemyData[3];
                _enemyUserLevel[3] = _enemyData[4];
                _isReceivedInfo = true;
            }
            else if (buf[0] != PING) {
                byte[] realData = new byte[buf.length - 1];
                System.arraycopy(buf, 1, realData, 0, realData.length);
                _gpgsmListener.onRealTimeReceieve(realData);
            }

        }
    };

    /**
     * Tracks peers. Losing a peer or the room connection clears _playing, and onConnectedToRoom
     * caches the ids that every send depends on.
     */
    private RoomStatusUpdateListener roomStatusUpdateListener = new RoomStatusUpdateListener() {
        final int MIN_PLAYERS = 2;
        // Counts the participants currently connected; two or more is enough.
        boolean shouldStartGame(Room room) {
            int connectedPlayers = 0;
            for (Participant p : room.getParticipants()) {
                if (p.isConnectedToRoom()) ++connectedPlayers;
            }
            return connectedPlayers >= MIN_PLAYERS;
        }

        @Override
        public void onRoomConnecting(Room room) {
           
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            
        }

        // Reports the lost peers to the listener, ends play and leaves the room by the cached id.
        @Override
        public void onPeersDisconnected(Room room, List<String> participants) {
            _gpgsmListener.onPeersDisconnected(room, participants);
            _playing = false;
            
            if(_playing == false) {
                Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
            }
        }

        @Override
        public void onPeersConnected(Room room, List<String> participants) {
            debugToast("peer connected");
            if (_playing) {
            } else if (shouldStartGame(room)) {
            }
        }

        // Stops the worker thread and play but does not leave the room itself; the listener's
        // onPeerLeft gets the participant list.
        @Override
        public void onPeerLeft(Room room, List<String> participants) {
            _threadEnd = true;
            _playing = false;
            _gpgsmListener.showToast(TOAST_TYPE.ENEMY_LEFT_ROOM);
            debugToast("enemy left : " + participants.get(0));
            _gpgsmListener.onPeerLeft(room, participants);
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> participants) {
        }

        @Override
        public void onPeerJoined(Room room, List<String> participants) {
            _gpgsmListener.onPeerJoined(room, participants);
        }

        // A declined invitation leaves the room only while no match is running.
        @Override
        public void onPeerDeclined(Room room, List<String> participants) {
            if(_playing == false) {
                Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
            }
            debugToast("onPeerDeclined");
        }

        @Override
        public void onP2PDisconnected(String participantId) {
            
        }

        @Override
        public void onP2PConnected(String participantId) {
            
        }
        
        // Being cut off stops the worker thread and play, then leaves by the cached room id.
        @Override
        public void onDisconnectedFromRoom(Room room) {
            _threadEnd = true;
            _playing = false;
            debugToast("disConnected From Room : " + room);
            Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
        }

        // Must run before any send can address peers. The participant list, and my own participant
        // id looked up from the current player id, are what the send loops use to skip me.
        @Override
        public void onConnectedToRoom(Room room) {
            _roomID = room.getRoomId();
            _participantIDs = room.getParticipantIds();
            _myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(_gpgs.getApiClient()));
            for(int i=0; i<_participantIDs.size(); i++) {
                debugToast("p id : " + _participantIDs.get(i));
            }
        }
    };
    
    /**
     * Most entry points return at once while the service reports no connection.
     */
    private boolean checkConnect() {
        return _gpgs.checkConnect();
    }
    
    /**
     * Creation is posted to the UI thread, so _waitDialog stays null until that runnable has run.
     */
    private void showWaitDialog() {
        if(_waitDialog == null) {
            _activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    _waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
                }
            });
        }
    }
    
    /**
     * Same dialog as showWaitDialog, except that the back key can cancel it.
     */
    private void showWaitDialogCancelable() {
        if(_waitDialog == null) { 
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
                    _waitDialog.setCancelable(true);
                    _waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancel is ignored once both SYNCHRO packets have been exchanged,
                            // because checkGameStart is about to start the match or already has.
                            // Before that, and while not playing, it resets the round, stops the
                            // worker thread and leaves the room.
                            if(checkConnect() == false) return;
                            if(_isSendInfo && _isReceivedInfo) return;
                            if(_playing == false) {
                                resetData();
                                _threadEnd = true;
                                Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
                            }
                        }
                    });
                }
            });
        }
    }
    
        
    /**
     * Dismisses on the UI thread and restores touch only if the dialog was actually showing. The
     * field is cleared either way, so the next show call can create a new dialog.
     */
    public void DismissWaitDialog() {
        if(_waitDialog != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(_waitDialog != null && _waitDialog.isShowing()) {
                        _waitDialog.dismiss();
                        _gpgsmListener.touchRestore();
                    }
                    _waitDialog = null;
                }
            });
        }
    }
    
    private void toast(final String string) {
        Toast.makeText(_activity, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Polls the shared flags every 100 ms until _threadEnd is set. In MAPSELECT it holds
     * _pingTimer at 0 and calls checkGameStart once a send and a receive have both happened. In
     * INGAME it reports whole seconds since the last message (35 ticks gives 3) and sends a PING
     * every tenth tick. Any other mode, or any exception, stops the loop.
     */
    class workThread extends Thread {
        private int pingSendTimer = 0;
        @Override
        public void run() {
            while (_threadEnd == false) {
                try {
                    Thread.sleep(100);
                    if(_threadType == THREAD_MAPSELECT) {
                        _pingTimer = 0;
                        if (_isReceivedInfo != false && _isSendInfo != false) {
                            checkGameStart();
                        }
                    }
                    else if (_threadType == THREAD_INGAME) {
                        _pingTimer++;
                        _gpgsmListener.pingDisconnectTime(_pingTimer / 10);
                        pingSendTimer++;
                        if(pingSendTimer >= 10) {
                            pingSendTimer = 0;
                            sendPing();
                        }
                    }
                    else {
                        _threadType = THREAD_NONE;
                        _threadEnd = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    _threadType = THREAD_NONE;
                    _threadEnd = true;
                }
            }
        }
    }
    
    /**
     * Replays the last gameStart once with the cached result and payloads, then clears the cache,
     * so a second call does nothing.
     */
    public void StartGameWithCache() {
        if(!_hasMultiInfo) return;
        _gpgsmListener.gameStart(_result > 0 ? true : false, _myData, _enemyData);
        _hasMultiInfo = false;
        _result = 0;
    }
    
    private OnInvitationReceivedListener onInvitationReceivedListener = new OnInvitationReceivedListener() {

        // 로비에 있는 정보를 받아와서 처리합니다..
        @Override
        public void onInvitationReceived(Invitation invitation) {
            // Stores the id for acceptInvite or declineInvite. During a match the user only gets a
            // toast; otherwise the listener receives the invitation itself.
            if(checkConnect() == false) return;
            _inviteID = invitation.getInvitationId();
            invitation.getInviter().getDisplayName();
            if(_playing == true) {
                _gpgsmListener.showToast(TOAST_TYPE.INVITED_FRIEND);
            }
            else {
                _gpgsmListener.onInvitationReceived(invitation);
            }
        }

        @Override
        public void onInvitationRemoved(String invitationId) {
            
        }
    };

}
