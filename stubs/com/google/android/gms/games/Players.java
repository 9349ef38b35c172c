package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Play Games' players: the signed-in player is the client's own. */
public class Players {
    public String getCurrentPlayerId(GoogleApiClient client) {
        Games.log(client, "getCurrentPlayerId");
        return client.playerId;
    }
}
