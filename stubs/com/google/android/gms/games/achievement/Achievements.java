package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

/** Stand-in for Play Games' achievements: each unlock and step count is logged and answered OK. */
public class Achievements {
    public static class UpdateAchievementResult extends Status {
        UpdateAchievementResult(int statusCode) {
            super(statusCode);
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.log(client, "getAchievementsIntent");
        return new Intent("com.google.android.gms.games.ACHIEVEMENTS");
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        Games.log(client, "unlockImmediate " + id);
        return new PendingResult<>(new UpdateAchievementResult(GamesStatusCodes.STATUS_OK));
    }

    /**
     * Always answers OK and keeps no step count, so it never gives STATUS_ACHIEVEMENT_UNLOCKED,
     * which Play Games answers once the steps unlock the achievement.
     */
    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        Games.log(client, "setStepsImmediate " + id + " " + numSteps);
        return new PendingResult<>(new UpdateAchievementResult(GamesStatusCodes.STATUS_OK));
    }
}
