package com.mitario.cr3d;

import android.app.Activity;

// Wrapper for the INMobi Interstitial ad
public class InmobiWrapper
{
    /**
     * Setup, loading and showing are all empty here, so no listener callback ever fires.
     */
    public static void setup(Activity act, InmobiListener listener)
    {
    }
    
    public static void loadInterstitial() 
    {
        // not supported
    }

    public static void show()
    {
        // not supported
    }
}
