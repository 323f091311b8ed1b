/*
 * Static pass-throughs to the Flurry analytics agent. init turns off SDK logging before starting
 * the agent. The other calls start and end a session per activity and report events and errors.
 */
package com.mitario.cr3d;

import android.app.Activity;
import android.app.Application;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper
{
    public static void init(Application app, String key)
    {
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(app, key);
    }

    public static void onStartSession(Activity act)
    {
        FlurryAgent.onStartSession(act);
    }

    public static void onEndSession(Activity act)
    {
        FlurryAgent.onEndSession(act);
    }

    /**
     * Every event carries one parameter, stored under the fixed key "param".
     */
    public static void logEvent(String event, String param1)
    {
        Map<String, String> par = new HashMap<String, String>();
        par.put("param", param1);
        FlurryAgent.logEvent(event, par);
    }

    public static void onError(String errorId, String message)
    {
        // Reports the error with an empty string in the third argument.
        FlurryAgent.onError(errorId, message, "");
    }
}
