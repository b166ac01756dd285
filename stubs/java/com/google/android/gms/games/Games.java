package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for the Play Games API: not the real service; it works on the stand-in client. */
public final class Games {
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final PlayersApi Players = new PlayersApi();

    public static final class AchievementsApi {
        public void unlock(GoogleApiClient client, String id) {
            // Only records the id in the client; nothing reaches Play Games.
            client.getUnlockedAchievements().add(id);
        }
    }

    public static final class PlayersApi {
        public String getCurrentPlayerId(GoogleApiClient client) {
            return client.getPlayerId();
        }
    }
}
