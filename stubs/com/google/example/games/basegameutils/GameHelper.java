package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google's GameHelper sign-in helper, which can't be had here. Its client is one
 * player of the in-memory Play Games stand-in; a sign-in the user starts always succeeds, and no
 * invitation notification starts the game here. Each call writes one line under "GameHelper".
 */
public class GameHelper {
    public static final String TAG = "GameHelper";
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_SNAPSHOT = 0x08;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;

    public GameHelper(Activity activity, int clientsToUse) {
        log("new GameHelper " + clientsToUse);
    }

    private void log(String call) {
        Log.i(TAG, client.playerId + " " + call);
    }

    public void setup(GameHelperListener listener) {
        // Play Games' GameHelper throws if setup runs twice, but this stub just replaces the
        // listener.
        this.listener = listener;
        log("setup");
    }

    public void setShowErrorDialogs(boolean show) {
        log("setShowErrorDialogs " + show);
    }

    public void enableDebugLog(boolean enabled) {
        log("enableDebugLog " + enabled);
    }

    public void onStart(Activity activity) {
        // This stub only logs, whereas Play Games' GameHelper connects the client on start by
        // default, so here a player is signed in only through beginUserInitiatedSignIn.
        log("onStart");
    }

    public void onStop() {
        log("onStop");
    }

    public void onActivityResult(int request, int response, Intent data) {
        log("onActivityResult " + request + " " + response);
    }

    public void beginUserInitiatedSignIn() {
        client.connect();
        log("signed in as " + client.displayName);
        listener.onSignInSucceeded();
    }

    public void signOut() {
        client.disconnect();
        log("signed out");
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public String getInvitationId() {
        return null;
    }
}
