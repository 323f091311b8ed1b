/*
 * Callbacks the billing wrapper uses to report to the game. There is one error method per stage,
 * each taking a message string, plus success results for product queries, purchases and
 * consumptions.
 */
package com.mitario.cr3d;

import java.math.BigDecimal;
import java.util.List;

public interface BillingListener {
    public void onSetupError(String data);
    public void onQueryProductsError(String data);
    public void onPurchaseError(String data);
    public void onConsumeError(String data);

    public void onProductsReceived(List<BillingProduct> billingProducts);
    public void onProductPurchased(String productId, String currencyCode, BigDecimal price);
    public void onProductConsumed(String productId);
}
