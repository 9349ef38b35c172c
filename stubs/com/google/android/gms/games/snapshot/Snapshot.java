package com.google.android.gms.games.snapshot;

/** Stand-in for a Play Games saved game: its metadata and its contents. */
public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    /**
     * Snapshot is a class here, but Play Games declares it as an interface.
     */
    Snapshot(SnapshotMetadata metadata, byte[] data) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(data);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
