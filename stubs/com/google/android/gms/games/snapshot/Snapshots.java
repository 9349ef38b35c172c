package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play Games' saved games: each player's snapshots by name, in memory, so that an
 * open reads what the last commitAndClose wrote.
 */
public class Snapshots {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    public static class OpenSnapshotResult extends Status {
        private final Snapshot snapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot) {
            super(statusCode);
            this.snapshot = snapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        /** This stand-in never answers STATUS_SNAPSHOT_CONFLICT, so there is none. */
        public Snapshot getConflictingSnapshot() {
            return null;
        }
    }

    public static class CommitSnapshotResult extends Status {
        CommitSnapshotResult(int statusCode) {
            super(statusCode);
        }
    }

    /** Committed snapshots by player and name. */
    private final Map<String, Snapshot> saved = new ConcurrentHashMap<>();

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        Games.log(client, "open " + fileName + " create " + createIfNotFound);
        // Play Games rejects file names that are empty, longer than 100 characters or hold
        // URL-reserved characters, but this stub takes any name into the key.
        String key = client.playerId + "/" + fileName;
        Snapshot kept = saved.get(key);
        if (kept == null && createIfNotFound) {
            kept = new Snapshot(new SnapshotMetadata(fileName, System.currentTimeMillis()), new byte[0]);
            saved.put(key, kept);
        }
        if (kept == null) {
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null));
        }
        // The caller gets a copy: what it writes counts only once it is committed.
        Snapshot copy = new Snapshot(kept.getMetadata(), kept.getSnapshotContents().readFully());
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, copy));
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, SnapshotMetadata metadata) {
        return open(client, metadata.getUniqueName(), false);
    }

    /** Closes a snapshot without keeping what was written to it: only the log shows the call. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        Games.log(client, "discardAndClose " + snapshot.getMetadata().getUniqueName());
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        String name = snapshot.getMetadata().getUniqueName();
        byte[] data = snapshot.getSnapshotContents().readFully();
        Games.log(client, "commitAndClose " + name + " " + data.length + " bytes: " + metadataChange.description);
        // The description is only logged and the kept metadata gets none, whereas Play Games
        // applies the metadata change to the committed snapshot.
        saved.put(client.playerId + "/" + name, new Snapshot(new SnapshotMetadata(name, System.currentTimeMillis()), data));
        return new PendingResult<>(new CommitSnapshotResult(GamesStatusCodes.STATUS_OK));
    }
}
