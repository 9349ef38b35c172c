package com.google.android.gms.games;

/** Stand-in for Play Games' status codes: each one distinct. */
public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    /**
     * Only STATUS_OK matches Play Games' number; the other values here differ from the real codes.
     */
    public static final int STATUS_ACHIEVEMENT_UNLOCKED = 1;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 2;
    public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 3;
    public static final int STATUS_SNAPSHOT_FOLDER_UNAVAILABLE = 4;
    public static final int STATUS_SNAPSHOT_CONFLICT = 5;
    public static final int STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION = 6;

    private GamesStatusCodes() {
    }
}
