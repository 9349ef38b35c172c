package com.google.android.gms.games.snapshot;

/** Stand-in for a saved game's contents: bytes in memory. */
public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    /**
     * This stub returns nothing here, where Play Games' writeBytes returns whether the write
     * succeeded.
     */
    public void writeBytes(byte[] content) {
        data = content.clone();
    }

    public byte[] readFully() {
        return data.clone();
    }
}
