package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play Games' leaderboards: each player's best score per board, in memory. */
public class Leaderboards {
    private final Map<String, Long> best = new HashMap<>();

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Games.log(client, "getLeaderboardIntent " + leaderboardId);
        return new Intent("com.google.android.gms.games.LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.log(client, "getAllLeaderboardsIntent");
        return new Intent("com.google.android.gms.games.ALL_LEADERBOARDS");
    }

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Always keeps the larger score, whereas Play Games keeps the better one by the board's
        // order, which may be the lower.
        long kept = best.merge(client.playerId + "/" + leaderboardId, score, Math::max);
        Games.log(client, "submitScore " + leaderboardId + " " + score + " best " + kept);
    }
}
