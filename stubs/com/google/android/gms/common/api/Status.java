package com.google.android.gms.common.api;

/** Stand-in for Play services' Status. The stand-in's results extend it, so each is its own status. */
public class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
