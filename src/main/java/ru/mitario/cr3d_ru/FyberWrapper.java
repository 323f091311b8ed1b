package ru.mitario.cr3d_ru;

import android.app.Activity;
import android.content.Intent;

import com.fyber.Fyber;

import java.util.function.Consumer;

/**
 * Offer wall and interstitial through Fyber: Check asks whether one is available and tells the
 * engine; Show starts the one found, or tells the engine there is none.
 */
public class FyberWrapper
{
    /**
     * Created on first use. Instance is synchronized, so every caller gets the same wrapper and
     * the same two Ad objects.
     */
    private static FyberWrapper instance;

    /**
     * Each kind keeps its own found intent, so checking one kind never drops an ad found for the
     * other.
     */
    private final Ad offerWall = new Ad(Cr3dActivity::fyberNotifyAvailability, Cr3dActivity::fyberNotifyRequireResult);
    private final Ad interstitial = new Ad(Cr3dActivity::fyberNotifyAvailabilityInterstitial,
        Cr3dActivity::fyberNotifyRequireResultInterstitial);

    public static synchronized FyberWrapper Instance()
    {
        if (instance == null)
            instance = new FyberWrapper();
        return instance;
    }

    public void onInit(Activity activity, String userId)
    {
        Fyber.start(activity, userId);
    }

    public void Check(Activity activity)
    {
        Fyber.requestOfferWall(activity, offerWall);
    }

    public void Show(Activity activity, int requestCode)
    {
        offerWall.show(activity, requestCode);
    }

    public void CheckInterstitial(Activity activity)
    {
        Fyber.requestInterstitial(activity, interstitial);
    }

    public void ShowInterstitial(Activity activity, int requestCode)
    {
        interstitial.show(activity, requestCode);
    }

    /** One kind of ad: the intent that shows the one found, and the engine calls to tell of it. */
    private static final class Ad implements Fyber.RequestCallback
    {
        private final Consumer<Boolean> notifyAvailability;
        private final Consumer<Boolean> notifyResult;
        /**
         * Holds the intent from the last "available" answer. Null means there is nothing to show,
         * and show then answers the engine with false.
         */
        private Intent found;

        Ad(Consumer<Boolean> notifyAvailability, Consumer<Boolean> notifyResult)
        {
            this.notifyAvailability = notifyAvailability;
            this.notifyResult = notifyResult;
        }

        @Override
        public void onAdAvailable(Intent intent)
        {
            found = intent;
            notifyAvailability.accept(true);
        }

        @Override
        public void onAdNotAvailable()
        {
            // A later "not available" drops an intent found earlier, so show cannot start a stale
            // ad.
            found = null;
            notifyAvailability.accept(false);
        }

        void show(Activity activity, int requestCode)
        {
            if (found == null) {
                notifyResult.accept(false);
                return;
            }
            activity.startActivityForResult(found, requestCode);
            // Cleared once started, so an ad is shown once at most. Another Check must find one
            // before the next Show can start anything.
            found = null;
        }
    }
}
