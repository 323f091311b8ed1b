/*
 * Stand-in for Google Play games services' achievements (a game service, not part of this project):
 * it keeps what was unlocked or stepped, and loads those back.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Achievements {
    public interface LoadAchievementsResult {
        Status getStatus();

        List<Achievement> getAchievements();

        /** Frees the loaded achievements; they are empty afterwards. */
        void release();
    }

    private final Map<String, Achievement> kept = new LinkedHashMap<>();

    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final boolean connected = client.isConnected();
        final List<Achievement> loaded = new ArrayList<>(kept.values());
        return new PendingResult<>(new LoadAchievementsResult() {
            @Override public Status getStatus() { return new Status(connected); }
            @Override public List<Achievement> getAchievements() { return loaded; }
            @Override public void release() { loaded.clear(); }
        });
    }

    /**
     * Ignores the client; Play games services refuses one that is not connected.
     */
    public synchronized void unlock(GoogleApiClient client, String id) {
        Achievement old = kept.get(id);
        kept.put(id, new Achievement(id, Achievement.STATE_UNLOCKED, old != null ? old.getCurrentSteps() : 0));
    }

    public synchronized void setSteps(GoogleApiClient client, String id, int steps) {
        kept.put(id, new Achievement(id, Achievement.STATE_REVEALED, steps));
    }

    /** Like the service, refuses a client that is not connected. */
    public Intent getAchievementsIntent(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    /** The achievement as it is kept, or null. */
    public synchronized Achievement get(String id) {
        return kept.get(id);
    }
}
