/*
 * Holds one store product's details and whether the player already owns it.
 */
package com.mitario.cr3d;

public class BillingProduct
{
    public String id = "";
    public String title = "";
    public String desc = "";
    public String price = "";
    public boolean purchased = false;
    public String receiptId = "";
}
