package ru.mitario.cr3d_ru;

import android.app.Activity;
import android.content.Intent;

import com.fyber.Fyber;

/**
 * Offer wall and interstitial through Fyber: Check asks whether one is available and tells the
 * engine; Show starts the one found, or tells the engine there is none.
 */
public class FyberWrapper
{
    private static FyberWrapper instance;

    private Intent offerWall;
    private Intent interstitial;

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
        Fyber.requestOfferWall(activity, new Fyber.RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent)
            {
                offerWall = intent;
                Cr3dActivity.fyberNotifyAvailability(true);
            }

            @Override
            public void onAdNotAvailable()
            {
                offerWall = null;
                Cr3dActivity.fyberNotifyAvailability(false);
            }
        });
    }

    public void Show(Activity activity, int requestCode)
    {
        if (offerWall == null) {
            Cr3dActivity.fyberNotifyRequireResult(false);
            return;
        }
        activity.startActivityForResult(offerWall, requestCode);
        offerWall = null;
    }

    public void CheckInterstitial(Activity activity)
    {
        Fyber.requestInterstitial(activity, new Fyber.RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent)
            {
                interstitial = intent;
                Cr3dActivity.fyberNotifyAvailabilityInterstitial(true);
            }

            @Override
            public void onAdNotAvailable()
            {
                interstitial = null;
                Cr3dActivity.fyberNotifyAvailabilityInterstitial(false);
            }
        });
    }

    public void ShowInterstitial(Activity activity, int requestCode)
    {
        if (interstitial == null) {
            Cr3dActivity.fyberNotifyRequireResultInterstitial(false);
            return;
        }
        activity.startActivityForResult(interstitial, requestCode);
        interstitial = null;
    }
}
