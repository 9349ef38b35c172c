package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play Games' events: each player's count per event, in memory. */
public class Events {
    private final Map<String, Integer> counts = new HashMap<>();

    /** Like the service, it throws on a client that is not connected. */
    public synchronized void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        int count = counts.merge(client.playerId + "/" + eventId, incrementAmount, Integer::sum);
        Games.log(client, "increment " + eventId + " " + incrementAmount + " count " + count);
    }
}
