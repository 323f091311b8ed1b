/*
 * Stand-in for Google Play games services' achievement (a game service, not part of this project).
 */
package com.google.android.gms.games.achievement;

/**
 * Any steps above zero make the achievement incremental here, whereas the service takes its type
 * from the achievement's definition.
 */
public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final int state;
    private final int steps;

    Achievement(String id, int state, int steps) {
        this.id = id;
        this.state = state;
        this.steps = steps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return steps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getCurrentSteps() {
        return steps;
    }
}
