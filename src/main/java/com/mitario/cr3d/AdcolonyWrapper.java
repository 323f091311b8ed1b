/*
 * Bridges the AdColony SDK to the game through static calls and one private instance that acts as
 * the SDK's listener. setup must run first. It stores the game's listener, creates the instance,
 * configures the SDK and registers the instance for reward and availability callbacks. Until then,
 * show does nothing. Each show builds a new rewarded ad bound to the instance. SDK callbacks go to
 * the stored listener, and a reward is passed on only when the SDK marks it successful. onPause
 * and onResume pass activity lifecycle events straight to the SDK.
 */
package com.mitario.cr3d;

import android.app.Activity;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class AdcolonyWrapper implements AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener
{
    static final String TAG = "cr3d_java";
    /**
     * Holds the most recently created rewarded ad, and each show call replaces it.
     */
    private static AdColonyV4VCAd _adColonyV4VC = null;
    
    private static AdcolonyListener extListener = null;
    
    private AdcolonyWrapper() {
    }
    
    private static AdcolonyWrapper instance = null;
    
    public static void setup(Activity act, AdcolonyListener listener)
    {
        // With a null listener, instance stays null, so the SDK is never configured and show
        // remains a no-op.
        if (listener == null) return;
        
        extListener = listener;
        
        instance = new AdcolonyWrapper();
        
        Log.i(TAG, "AdColony setupAdColony()");

        AdColony.configure(
                act,
                "version:1.1,store:google",
                "YOUR_ADCOLONY_APP_ID",
                "YOUR_ADCOLONY_ZONE_ID");
        // Register for V4VC callbacks.
        AdColony.addV4VCListener( instance );

        // Set up the ad available change handler.
        AdColony.addAdAvailabilityListener(instance);
    }

    public static void show()
    {
        if (instance != null)
        {
            Log.i(TAG, "AdColony: _adColonyV4VC.show()");
            _adColonyV4VC = new AdColonyV4VCAd("YOUR_ADCOLONY_ZONE_ID").withListener(instance);
            _adColonyV4VC.show();
        }
    }
    
    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String s) {
        if (extListener != null) extListener.onAvailabilityChange(available);
    }
    
    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward ev) {
        if (extListener != null)
        {
            Log.i(TAG, "AdColony onAdColonyV4VCReward success() " + ev.success());
            // An unsuccessful reward event is only logged, and the game's onReward is not called.
            if (ev.success())
            {
                extListener.onReward();
            }
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        Log.i(TAG, "AdColony onAdColonyAdStarted");
    }
    
    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        // Logs which outcome the ad attempt had, testing the states in this order, and forwards
        // nothing to the game.
        if (ad.shown() )
        {
            Log.i(TAG, "AdColony onAdColonyAdAttemptFinished ad.shown()");
        }
        else if (ad.notShown())
        {
            Log.i(TAG, "AdColony onAdColonyAdAttemptFinished ad.notShown()");
        }
        else if (ad.skipped())
        {
            Log.i(TAG, "AdColony onAdColonyAdAttemptFinished ad.skipped()");
        }
        else if (ad.canceled())
        {
            Log.i(TAG, "AdColony onAdColonyAdAttemptFinished ad.canceled()");
        }
        else if (ad.noFill())
        {
            Log.i(TAG, "AdColony onAdColonyAdAttemptFinished ad.noFill()");
        }
        else
        {
            Log.i(TAG, "AdColony onAdColonyAdAttemptFinished unknown");
        }
    }
    
    /**
     * These call the SDK directly, so they do not check whether setup has run.
     */
    public static void onPause() {
        AdColony.pause();
    }
    public static void onResume(Activity main) {
        AdColony.resume(main);
    }
}
