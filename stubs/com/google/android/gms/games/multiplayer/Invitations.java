package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play Games' invitations: each player's registered listener, in memory. */
public class Invitations {
    private final Map<String, OnInvitationReceivedListener> listeners = new HashMap<>();

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        Games.log(client, "getInvitationInboxIntent");
        return new Intent("com.google.android.gms.games.INVITATION_INBOX");
    }

    public synchronized void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        Games.log(client, "registerInvitationListener");
        listeners.put(client.playerId, listener);
    }

    /** Hands an invitation to the invited player's listener; one who registered none misses it. */
    public synchronized void deliver(String playerId, Invitation invitation) {
        OnInvitationReceivedListener listener = listeners.get(playerId);
        if (listener != null) {
            listener.onInvitationReceived(invitation);
        }
    }
}
