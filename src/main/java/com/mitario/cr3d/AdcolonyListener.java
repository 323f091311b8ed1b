/*
 * Receives forwarded AdColony events: changes in rewarded-ad availability, and granted rewards.
 */
package com.mitario.cr3d;

public interface AdcolonyListener {
    public void onAvailabilityChange(boolean isAvailable);
    public void onReward();
}
