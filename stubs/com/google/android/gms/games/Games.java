package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Stand-in for Play Games services, which can't be had here (not on Maven Central). It keeps what
 * the service keeps, in memory and for this process only, and writes each call it takes to the
 * log under the tag "PlayGames".
 */
public final class Games {
    public static final String TAG = "PlayGames";

    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Events Events = new Events();
    public static final Snapshots Snapshots = new Snapshots();
    public static final Players Players = new Players();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final Invitations Invitations = new Invitations();

    private Games() {
    }

    /** Writes one line for a call that the stand-in took from the given player. */
    public static void log(GoogleApiClient client, String call) {
        Log.i(TAG, client.playerId + " " + call);
    }
}
