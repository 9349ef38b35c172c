package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/** Stand-in for what a player asks of a room: its listeners, whom to invite, or what to join. */
public class RoomConfig {
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";

    final RoomUpdateListener updateListener;
    RealTimeMessageReceivedListener messageListener;
    RoomStatusUpdateListener statusListener;
    String invitationId;
    final ArrayList<String> invitees = new ArrayList<>();
    Bundle autoMatchCriteria;

    private RoomConfig(RoomUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(new RoomConfig(listener));
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static class Builder {
        private final RoomConfig config;

        Builder(RoomConfig config) {
            this.config = config;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.statusListener = listener;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        /**
         * Play Games' builder rejects a null RoomUpdateListener, but this stub keeps it.
         */
        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            config.invitees.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            config.autoMatchCriteria = criteria;
            return this;
        }

        /**
         * This stub hands back the same config on every call, so Builder calls made after build()
         * still change it, unlike Play Games, which builds a new RoomConfig.
         */
        public RoomConfig build() {
            return config;
        }
    }
}
