package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for Play Games' achievements: unlocks and steps are kept per player, in memory. */
public class Achievements {
    public static class UpdateAchievementResult extends Status {
        UpdateAchievementResult(int statusCode) {
            super(statusCode);
        }
    }

    private final Set<String> unlocked = new HashSet<>();
    private final Map<String, Integer> steps = new HashMap<>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.log(client, "getAchievementsIntent");
        return new Intent("com.google.android.gms.games.ACHIEVEMENTS");
    }

    public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        unlocked.add(client.playerId + "/" + id);
        Games.log(client, "unlockImmediate " + id);
        return new PendingResult<>(new UpdateAchievementResult(GamesStatusCodes.STATUS_OK));
    }

    public synchronized PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        steps.put(client.playerId + "/" + id, numSteps);
        Games.log(client, "setStepsImmediate " + id + " " + numSteps);
        return new PendingResult<>(new UpdateAchievementResult(GamesStatusCodes.STATUS_OK));
    }
}
