package com.google.android.gms.common.api;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Google Play services client: not the real service. It holds the signed-in
 * local player and the achievements unlocked for it.
 */
public class GoogleApiClient {
    private String playerId;
    private final Set<String> unlockedAchievements = new LinkedHashSet<String>();

    /**
     * Takes the player id directly, whereas the library's connect takes none and completes
     * asynchronously.
     */
    public void connect(String playerId) {
        this.playerId = playerId;
    }

    public void disconnect() {
        playerId = null;
    }

    public boolean isConnected() {
        return playerId != null;
    }

    public String getPlayerId() {
        return playerId;
    }

    public Set<String> getUnlockedAchievements() {
        return unlockedAchievements;
    }
}
