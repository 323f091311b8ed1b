/*
 * Thin static pass-throughs to the Appboy SDK. Each call fetches the SDK instance for the given
 * context and forwards its arguments unchanged. The calls cover opening and closing sessions,
 * custom events, purchases and feedback. openSession and closeSession also take the activity whose
 * session is tracked.
 */
package com.mitario.cr3d;

import android.app.Activity;
import android.content.Context;

import com.appboy.Appboy;

import java.math.BigDecimal;

public class AppboyWrapper 
{
    public static void openSession(Context ctx, Activity act) 
    {
        Appboy.getInstance(ctx).openSession(act);
    }

    public static void closeSession(Context ctx, Activity act) 
    {
        Appboy.getInstance(ctx).closeSession(act);
    }

    public static void logCustomEvent(Context ctx, String event) 
    {
        Appboy.getInstance(ctx).logCustomEvent(event);
    }

    public static void logPurchase(Context ctx, String productId, String currencyCode, BigDecimal price)
    {
        Appboy.getInstance(ctx).logPurchase(productId, currencyCode, price);
    }

    public static void logFeedbackDisplayed(Context ctx)
    {
        Appboy.getInstance(ctx).logFeedbackDisplayed();
    }

    public static void submitFeedback(Context ctx, String email, String message, boolean isBug)
    {
        Appboy.getInstance(ctx).submitFeedback(email, message, isBug);
    }
}
