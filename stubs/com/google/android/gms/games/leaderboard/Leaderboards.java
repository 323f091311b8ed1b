/*
 * Stand-in for Google Play games services' leaderboards (a game service, not part of this
 * project): it keeps every score submitted to each leaderboard.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {
    private final Map<String, List<Long>> scores = new HashMap<>();

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        scores.computeIfAbsent(leaderboardId, id -> new ArrayList<>()).add(score);
    }

    /** Like the service, refuses a client that is not connected. */
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    /** The scores submitted to the leaderboard, oldest first. */
    public synchronized List<Long> scores(String leaderboardId) {
        return new ArrayList<>(scores.getOrDefault(leaderboardId, new ArrayList<>()));
    }
}
