package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for a room of the in-memory real-time service: who is in it, and for how many. */
public class Room {
    /**
     * Room is a class with a package-private constructor in this stub, where Play Games declares
     * it as an interface that callers never construct.
     */
    private final String roomId;
    /** Players the room connects at. */
    final int size;
    final boolean autoMatch;
    final ArrayList<Participant> participants = new ArrayList<>();
    /** Each participant still in the room, by participant id, with what that player asked for. */
    final Map<String, RoomConfig> configs = new HashMap<>();

    Room(String roomId, int size, boolean autoMatch) {
        this.roomId = roomId;
        this.size = size;
        this.autoMatch = autoMatch;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants) {
            ids.add(p.participantId);
        }
        return ids;
    }

    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.playerId.equals(playerId)) {
                return p.participantId;
            }
        }
        return null;
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : participants) {
            if (p.participantId.equals(participantId)) {
                return p;
            }
        }
        return null;
    }
}
