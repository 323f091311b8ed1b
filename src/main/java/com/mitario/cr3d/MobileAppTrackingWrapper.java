/*
 * Sets up one shared static tracker and reports sessions and purchases through it. init must run
 * first: it builds the tracker from the application context with the id and key constants and
 * attaches the Android ID. It can also flag an existing user and adds the telephony device ID and
 * Wi-Fi MAC address when the device has those features. onResume then records referral sources and
 * a session. measurePurchase sends a one-item USD purchase event.
 */
package com.mitario.cr3d;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTrackingWrapper {
    
    static final String TAG = "cr3d_java";
    
    static final String id = "YOUR_ADVERTISER_ID";
    static final String key = "YOUR_CONVERSION_KEY";

    
    private static MobileAppTracker mobileAppTracker = null;
    
    public static void init(Activity activity, boolean existingUser) {

        // Each call replaces the static tracker, so calling init again drops the earlier instance.
        mobileAppTracker = MobileAppTracker.init(activity.getApplicationContext(), id, key);
        mobileAppTracker.setAndroidId(Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID));

        // Only a true value is passed on; false leaves the tracker's existing-user setting as it
        // was.
        if (existingUser) {
            mobileAppTracker.setExistingUser(true);
        }

        PackageManager pm = activity.getPackageManager();
        // The feature checks skip identifiers the hardware cannot supply, such as the device ID on
        // a Wi-Fi-only device.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // Used to pass us the device ID for tracking, unhashed
            final TelephonyManager tm = (TelephonyManager) activity
                    .getSystemService(activity.TELEPHONY_SERVICE);
            if (tm != null) {
                mobileAppTracker.setDeviceId(tm.getDeviceId());
            }
        }

        if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            // Used to pass us the MAC address for tracking, unhashed
            final WifiManager wm = (WifiManager) activity.getSystemService(activity.WIFI_SERVICE);
            if (wm != null) {
                mobileAppTracker.setMacAddress(wm.getConnectionInfo().getMacAddress());
            }
        }
    }

    public static void onResume(Activity activity) {
        mobileAppTracker.setReferralSources(activity);
        mobileAppTracker.measureSession();
    }

    
    public static void measurePurchase(String prodId, double priceInUSD) {
        
        List<MATEventItem> eventItems = new ArrayList<>();
        // The quantity is fixed at 1, and the unit price and revenue both use priceInUSD, so a
        // price of 2.99 is reported as one item at 2.99. The product ID is also stored in
        // attribute 1.
        eventItems.add(new MATEventItem(prodId)
                .withQuantity(1)
                .withUnitPrice(priceInUSD)
                .withRevenue(priceInUSD)
                .withAttribute1(prodId)
                );

        MATEvent matEvent = new MATEvent("purchase")
                .withEventItems(eventItems)
                .withRevenue(priceInUSD)
                .withCurrencyCode("USD");
        
        mobileAppTracker.measureEvent(matEvent);
	    Log.i(TAG, "MobileAppTrackingWrapper :: measurePurchase :: " + prodId + " " + priceInUSD);
    }
    
    
}
