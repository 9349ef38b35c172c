package com.google.android.gms.games.multiplayer;

/** Stand-in for the listener that Play Games hands a player's invitations to. */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
