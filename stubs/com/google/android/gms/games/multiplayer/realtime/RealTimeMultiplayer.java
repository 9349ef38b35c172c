package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games' real-time multiplayer: a room service in memory for the clients of this
 * process. Listeners are called at once, on the calling thread, in the service's order.
 */
public class RealTimeMultiplayer {
    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private final Map<String, Room> rooms = new HashMap<>();
    /** The room each open invitation is for, by invitation id. */
    private final Map<String, Room> invitations = new HashMap<>();
    private int lastId = 0;

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        Games.log(client, "getWaitingRoomIntent " + room.getRoomId());
        return new Intent("com.google.android.gms.games.WAITING_ROOM").putExtra("roomId", room.getRoomId());
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        Games.log(client, "getSelectOpponentsIntent " + minPlayers + " " + maxPlayers);
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
    }

    /**
     * Puts the player into a room: with invitees, a new one that waits for them; with auto-match
     * criteria alone, the first auto-match room still open to another player, or else a new one.
     */
    public synchronized void create(GoogleApiClient client, RoomConfig config) {
        Games.log(client, "create invitees " + config.invitees + " automatch " + (config.autoMatchCriteria != null));
        // Of the auto-match criteria only the maximum is read; the minimum and the exclusive bit
        // mask, which Play Games matches by, are ignored.
        int autoMatched = config.autoMatchCriteria == null ? 0 : config.autoMatchCriteria.getInt(RoomConfig.EXTRA_MAX_AUTOMATCH_PLAYERS);
        Room room = null;
        if (config.invitees.isEmpty() && autoMatched > 0) {
            for (Room open : rooms.values()) {
                if (open.autoMatch && open.participants.size() < open.size && open.getParticipantId(client.playerId) == null) {
                    room = open;
                    break;
                }
            }
        }
        if (room == null) {
            room = new Room("room" + (++lastId), 1 + config.invitees.size() + autoMatched, autoMatched > 0);
            rooms.put(room.getRoomId(), room);
        }
        Participant inviter = enter(room, client, config);
        config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
        for (String playerId : config.invitees) {
            Invitation invitation = new Invitation("invitation" + (++lastId), inviter);
            invitations.put(invitation.getInvitationId(), room);
            Games.Invitations.deliver(playerId, invitation);
        }
        connectIfFull(room);
    }

    public synchronized void join(GoogleApiClient client, RoomConfig config) {
        Games.log(client, "join " + config.invitationId);
        Room room = invitations.remove(config.invitationId);
        if (room == null) {
            config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION, null);
            return;
        }
        enter(room, client, config);
        config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
        connectIfFull(room);
    }

    public synchronized void declineInvitation(GoogleApiClient client, String invitationId) {
        Games.log(client, "declineInvitation " + invitationId);
        Room room = invitations.remove(invitationId);
        if (room == null) {
            return;
        }
        // The player who declines never entered the room, so the others hear of his player id.
        for (RoomConfig other : new ArrayList<>(room.configs.values())) {
            // Play Games' onPeerDeclined lists participant ids instead.
            other.statusListener.onPeerDeclined(room, Arrays.asList(client.playerId));
        }
    }

    /** Leaving a room that the player is not in, or has left already, does nothing. */
    public synchronized void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        Games.log(client, "leave " + roomId);
        Room room = rooms.get(roomId);
        String me = room == null ? null : room.getParticipantId(client.playerId);
        if (me == null || room.configs.remove(me) == null) {
            return;
        }
        room.getParticipant(me).setConnectedToRoom(false);
        if (room.configs.isEmpty()) {
            rooms.remove(roomId);
            invitations.values().removeIf(r -> r == room);
        }
        listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
        for (RoomConfig other : new ArrayList<>(room.configs.values())) {
            other.statusListener.onPeerLeft(room, Arrays.asList(me));
        }
    }

    /**
     * Never returns Play Games' failure value REAL_TIME_MESSAGE_FAILED, -1; a missing recipient is
     * reported only through the callback's status.
     */
    public synchronized int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData, String roomId, String recipientParticipantId) {
        Games.log(client, "sendReliableMessage " + messageData.length + " bytes to " + recipientParticipantId);
        int token = ++lastId;
        Room room = rooms.get(roomId);
        RoomConfig recipient = room == null ? null : room.configs.get(recipientParticipantId);
        if (recipient != null) {
            recipient.messageListener.onRealTimeMessageReceived(new RealTimeMessage(messageData.clone()));
        }
        if (callback != null) {
            int status = recipient != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION;
            callback.onRealTimeMessageSent(status, token, recipientParticipantId);
        }
        return token;
    }

    private Participant enter(Room room, GoogleApiClient client, RoomConfig config) {
        Participant participant = new Participant("p" + (++lastId), client.playerId, client.displayName);
        room.participants.add(participant);
        room.configs.put(participant.participantId, config);
        return participant;
    }

    /** Once everyone is in, tells each participant: connected, who joined, peers connected, room connected. */
    private void connectIfFull(Room room) {
        if (room.participants.size() < room.size) {
            return;
        }
        for (Participant p : room.participants) {
            p.setConnectedToRoom(true);
        }
        for (Participant p : room.participants) {
            RoomConfig config = room.configs.get(p.participantId);
            if (config == null) {
                continue;
            }
            List<String> others = room.getParticipantIds();
            others.remove(p.participantId);
            config.statusListener.onConnectedToRoom(room);
            config.statusListener.onPeerJoined(room, others);
            config.statusListener.onPeersConnected(room, others);
            config.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
        }
    }
}
