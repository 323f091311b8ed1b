/*
 * Mixpanel entry points whose bodies are all empty, so every call, including flush, has no effect.
 */
package com.mitario.cr3d;

import android.app.Activity;

public class MixpanelWrapper 
{
    public static void setup(Activity act, String deviceId) 
    {
    }

    public static void track(String eventName, String props) 
    {
    }

    public static void trackCharge(double amount) 
    {
    }

    public static void flush() 
    {
    }
    
    public static void setNickname(String name) 
    {
    }
}
