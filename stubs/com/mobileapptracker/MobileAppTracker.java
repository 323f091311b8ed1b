/*
 * Stand-in for the mobile app tracking SDK (a tracking service, not part of this project): the
 * tracker keeps what it is told (ids, the existing-user flag, sessions, events) where a test can
 * read them.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MobileAppTracker {
    private static MobileAppTracker instance;

    public final String advertiserId;
    public String androidId;
    public String deviceId;
    public String macAddress;
    public boolean existingUser;
    public int sessions;
    public final List<MATEvent> events = new ArrayList<>();

    private MobileAppTracker(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId);
        return instance;
    }

    /** The tracker init made last. */
    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Does nothing here; the tracking SDK reads the activity's caller and link from it.
     */
    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
        sessions++;
    }

    public void measureEvent(MATEvent event) {
        events.add(event);
    }
}
