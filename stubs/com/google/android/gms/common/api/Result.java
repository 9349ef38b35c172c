package com.google.android.gms.common.api;

/** Stand-in for Play services' Result: every answer carries a Status. */
public interface Result {
    Status getStatus();
}
