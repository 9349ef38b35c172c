package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for the listener that a room hands each participant's messages to. */
public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
