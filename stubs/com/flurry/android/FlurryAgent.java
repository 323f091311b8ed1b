/*
 * Stand-in for Flurry's analytics agent (an analytics service, not part of this project): it keeps
 * the sessions, events and errors it is told of, where a test or the start can read them.
 */
package com.flurry.android;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {}

    private static final List<String> records = new ArrayList<>();

    /**
     * Ignored here; Flurry itself turns its log output on or off.
     */
    public static synchronized void setLogEnabled(boolean enabled) {
    }

    public static synchronized void init(Application app, String apiKey) {
        records.add("init " + apiKey);
    }

    public static synchronized void onStartSession(Context context) {
        records.add("session start");
    }

    public static synchronized void onEndSession(Context context) {
        records.add("session end");
    }

    public static synchronized void logEvent(String event, Map<String, String> params) {
        records.add("event " + event + " " + params);
    }

    public static synchronized void onError(String errorId, String message, String errorClass) {
        records.add("error " + errorId + " " + message);
    }

    /** What the agent was told, oldest first. */
    public static synchronized List<String> records() {
        return new ArrayList<>(records);
    }
}
