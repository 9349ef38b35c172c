package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play Games' events: each player's count per event, in memory. */
public class Events {
    private final Map<String, Integer> counts = new HashMap<>();

    public synchronized void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        int count = counts.merge(client.playerId + "/" + eventId, incrementAmount, Integer::sum);
        Games.log(client, "increment " + eventId + " " + incrementAmount + " count " + count);
    }
}
