package com.google.android.gms.games.multiplayer;

/** Stand-in for a player in a room of the in-memory Play Games stand-in. */
public class Participant {
    /**
     * Public fields and a setter are used here, while Play Games' Participant is an interface read
     * through getters.
     */
    public final String participantId;
    public final String playerId;
    private final String displayName;
    private boolean connectedToRoom = false;

    public Participant(String participantId, String playerId, String displayName) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isConnectedToRoom() {
        return connectedToRoom;
    }

    public void setConnectedToRoom(boolean connected) {
        connectedToRoom = connected;
    }
}
