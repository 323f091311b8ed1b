package com.mitario.cr3d;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mitario.cr3d.util.IabHelper;
import com.mitario.cr3d.util.IabResult;
import com.mitario.cr3d.util.Inventory;
import com.mitario.cr3d.util.Purchase;
import com.mitario.cr3d.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static facade over IabHelper. Public calls are ignored until the asynchronous setup has
 * succeeded. Results come back through the BillingListener given to setup().
 */
public class BillingWrapper
{
    static final String TAG = "cr3d_java";

    private static BillingListener _listener = null;

    private static IabHelper mIabHelper = null;
    private static boolean isIabHelperOk = false;
    private static Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private static List<String> queryProducts;
    private static Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
    private static List<BillingProduct> billingProducts = new ArrayList<BillingProduct>();
    
    /**
     * Request code for the purchase flow. Its activity result must be routed through
     * handleActivityResult.
     */
    private static final int PURCHASE_FLOW = 3;

    public static String getMarketLink( String bundleName )
    {
        return "market://details?id=" + bundleName;
    }

    public static void setup(Activity act, BillingListener listener)
    {
        Log.i(TAG , "BillingWrapper Google");
        
        // With no listener, no helper is created. The callbacks below call _listener without a
        // null check.
        if (listener == null) return;
        
        _listener = listener;
        
        // Cleared first so that calls made before the new setup finishes are ignored.
        isIabHelperOk = false;
        
        // compute your public key and store it in base64EncodedPublicKey
        mIabHelper = new IabHelper(
                act,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY"
            );
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess())
                {
                    // Oh noes, there was a problem.
                    isIabHelperOk = false;
                    _listener.onSetupError(result.getMessage());
                }
                else
                {
                    isIabHelperOk = true;
                    Log.i(TAG, "Iab setup successful.");
                }
            }
        });
    }
    
    public static void onResume()
    {
    }

    public static void onDestroy()
    {
        // very important:
        if (mIabHelper != null) mIabHelper.dispose();
        // Callbacks that are still pending see null here and return early.
        mIabHelper = null;
    }

    /**
     * Returns true only when the helper recognised and handled the result. The caller deals with
     * false itself.
     */
    public static boolean handleActivityResult(Activity act, int requestCode, int resultCode, Intent data)
    {
        if (!isIabHelperOk)
        {
            return false;
        }

        // Pass on the activity result to the helper for handling
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data))
        {
            return false;
        }
        return true;
    }

    public static void requestProducts(List<String> products)
    {
        if (!isIabHelperOk)
        {
            return;
        }

        // Kept so the inventory callback can walk exactly the ids that were asked for.
        queryProducts = products;
        
        // An empty list sends no query, so the listener gets no callback at all.
        if(!(queryProducts.size() > 0)) return;
        
        Log.i(TAG, "Querying inventory: " + queryProducts.size() + " : " + TextUtils.join(" ", queryProducts));
        
        mIabHelper.queryInventoryAsync(true, queryProducts, queryInventoryListener);
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    private static IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.i(TAG, "Query inventory finished.");
            
            // Have we been disposed of in the meantime? If so, quit.
            if (mIabHelper == null) return;
            
            // Is it a failure?
            if (result.isFailure())
            {
                // handle error here
                Log.i(TAG, "onQueryInventoryFinished() result.isFailure() " + result.getMessage());
                _listener.onQueryProductsError(result.getMessage());
                return;
            }

            Log.i(TAG, "Query inventory was successful.");
            
            // An inventory with no SKU details counts as an error rather than as an empty product
            // list.
            if(inventory.getAvailableSkuAmount() <= 0)
            {
                Log.i(TAG, "onQueryInventoryFinished() inventory.getAvailableSkuAmount() <= 0 ");
                _listener.onQueryProductsError("No SKUs received");
                return;
            }
            
            // Collect details and ownership for each requested product.
            
            String products = "";
            
            // The list is replaced rather than cleared, so a list already handed to the listener
            // is left unchanged.
            billingProducts = new ArrayList<BillingProduct>();
            
            for (String p : queryProducts)
            {
                SkuDetails sd = inventory.getSkuDetails(p);
                
                // Requested ids that the store did not return are left out silently.
                if (sd != null)
                {
                    // Cached so the purchase callback can report the currency and the decimal
                    // price.
                    mSkuMap.put(p, sd);
                    
                    String title = prepareSkuTitle(sd.getTitle());

                    products += " " + p; 
                    
                    Purchase purch = inventory.getPurchase(p);

                    boolean hasItem = purch != null;

                    if(hasItem)
                    {
                        // Owned items are remembered so consumeProduct can find the Purchase to
                        // consume.
                        mPurchaseMap.put( purch.getSku(), purch );
                    }
                    
                    BillingProduct bp = new BillingProduct();
                    bp.id = p;
                    bp.title = title;
                    bp.desc = sd.getDescription();
                    bp.price = sd.getPrice();
                    bp.purchased = hasItem;
                    
                    billingProducts.add(bp);
                }
            }
            
            Log.i(TAG, "SKUs received:" + products);
            Log.i(TAG, "Initial inventory query finished.");
            
            _listener.onProductsReceived(billingProducts);
        }
    };
    
    // Callback for when a purchase is finished
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            
            // if we were disposed of in the meantime, quit.
            if (mIabHelper == null) return;
            
            if (result.isFailure()) {
                Log.i(TAG, "onIabPurchaseFinished() result.isFailure() " + result.getMessage());
                _listener.onPurchaseError(result.getMessage());
                return;
            }      
            if (!verifyDeveloperPayload(purchase)) {
                Log.i(TAG, "onIabPurchaseFinished() !verifyDeveloperPayload(purchase)");
                _listener.onPurchaseError("Authenticity verification failed.");
                return;
            }

            Log.i(TAG, "Purchase successful.");

            String productId = purchase.getSku();
            
            mPurchaseMap.put(productId, purchase);
            
            // Price data comes only from SKU details cached by requestProducts, so a product must
            // be queried before it is bought.
            SkuDetails sd = mSkuMap.get(productId);            
            
            _listener.onProductPurchased(productId, sd.getCurrencyCode(), sd.getDecimalPrice());
        }
    };

    public static void purchaseProduct(Activity act, String productId)
    {
        if (!isIabHelperOk)
        {
            return;
        }

        // A null or empty id is ignored and gets no callback.
        if (productId == null || productId.isEmpty()) return;

        String payload = "";

        mIabHelper.launchPurchaseFlow(act, productId, PURCHASE_FLOW, mPurchaseFinishedListener, payload);
    }

    public static void consumeProduct(String productId)
    {
        if (!isIabHelperOk)
        {
            return;
        }
        
        if (productId == null || productId.isEmpty()) return;
        
        // Only purchases seen in an inventory query or in a finished purchase can be consumed.
        // Other ids are ignored and get no callback.
        if (mPurchaseMap.containsKey(productId))
        {
            mIabHelper.consumeAsync( mPurchaseMap.get(productId) , mConsumeFinishedListener);
        }
    }

    // Called when consumption is complete
    private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            Log.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mIabHelper == null) return;
            
            if (result.isFailure()) {
                Log.i(TAG, "onConsumeFinished() result.isFailure() " + result.getMessage());
                _listener.onConsumeError(result.getMessage());
                // It is possible that our data is stale or the item has already been consumed
                return;
            }
            
            Log.i(TAG, "Consumption successful. Provisioning.");
            
            String productId = purchase.getSku();
            
            // The listener hears of the consumption before the purchase is dropped from the map.
            _listener.onProductConsumed(productId);
            
            if (mPurchaseMap.containsKey(productId)) mPurchaseMap.remove(productId);
            
            Log.i(TAG, "End consumption flow.");
        }
    };
    
    /**
     * Drops a trailing parenthesised suffix: "Gold Pack (My Game)" becomes "Gold Pack". Only the
     * last " (" counts, so "A (b) (c)" becomes "A (b)". Titles without " (" are returned
     * unchanged.
     */
    private static String prepareSkuTitle(String title)
    {
        String ts = title;
        
        if (ts.endsWith(")"))
        {
            int bound = ts.lastIndexOf(" (");
            if (bound != -1)
            {
                ts = ts.substring(0, bound);
            }
        }
        
        return ts;
    }

    private static boolean verifyDeveloperPayload(Purchase p)
    {
        String payload = p.getDeveloperPayload();

        /*
         * TODO: verify that the developer payload of the purchase is correct. It will be
         * the same one that you sent when initiating the purchase.
         *
         * WARNING: Locally generating a random string when starting a purchase and
         * verifying it here might seem like a good approach, but this will fail in the
         * case where the user purchases an item on one device and then uses your app on
         * a different device, because on the other device you will not have access to the
         * random string you originally generated.
         *
         * So a good developer payload has these characteristics:

         * 1. If two different users purchase an item, the payload is different between them,
         *    so that one user's purchase can't be replayed to another user.
         *
         * 2. The payload must be such that you can verify it even when the app wasn't the
         *    one who initiated the purchase flow (so that items purchased by the user on
         *    one device work on other devices owned by the user).
         *
         * Using your own server to store and verify developer payloads across app
         * installations is recommended.
         */

        return true;
    }

}
