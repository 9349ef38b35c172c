package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' GoogleApiClient, which can't be had here. Each client is one player
 * of the in-memory Play Games stand-in, with its own player id and display name.
 */
public class GoogleApiClient {
    private static int players = 0;

    public final String playerId;
    public final String displayName;
    private boolean connected = false;

    public GoogleApiClient() {
        synchronized (GoogleApiClient.class) {
            players++;
            playerId = "player" + players;
            displayName = "Player " + players;
        }
    }

    /**
     * Connects at once and calls no callbacks, unlike Play services, where connecting is
     * asynchronous.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
