package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for a message that one participant of a room sent another. */
public class RealTimeMessage {
    /**
     * Unlike the Play Games message, this one carries no sender participant id.
     */
    private final byte[] messageData;

    RealTimeMessage(byte[] messageData) {
        this.messageData = messageData;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
