/*
 * Stand-in for the Fyber offer wall SDK (an ad service, not part of this project). After start,
 * a request finds an offer wall or interstitial only when a test's call made one available (none
 * by default); an available one comes as the intent that shows it.
 */
package com.fyber;

import android.content.Context;
import android.content.Intent;

public final class Fyber {
    private Fyber() {}

    public interface RequestCallback {
        void onAdAvailable(Intent intent);

        void onAdNotAvailable();
    }

    private static String userId;
    private static boolean offers;
    private static boolean interstitials;

    /** A test's call: what the next requests find. */
    public static synchronized void setAvailable(boolean offerWall, boolean interstitial) {
        offers = offerWall;
        interstitials = interstitial;
    }

    public static synchronized void start(Context context, String user) {
        userId = user;
    }

    public static void requestOfferWall(Context context, RequestCallback callback) {
        request(callback, offers, "com.fyber.OFFER_WALL");
    }

    public static void requestInterstitial(Context context, RequestCallback callback) {
        request(callback, interstitials, "com.fyber.INTERSTITIAL");
    }

    private static void request(RequestCallback callback, boolean available, String action) {
        String user;
        synchronized (Fyber.class) {
            user = userId;
        }
        if (available && user != null)
            callback.onAdAvailable(new Intent(action).putExtra("user_id", user));
        else
            callback.onAdNotAvailable();
    }
}
