package com.mitario.cr3d;

// Google Play Game Services
class AchievementData {
    /**
     * One cached achievement. val holds current steps for incremental achievements and is 0
     * otherwise.
     */
    public String id = "";
    public boolean unlocked = false;
    public int val = 0;
}
