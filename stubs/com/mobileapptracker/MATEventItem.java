/*
 * Stand-in for the mobile app tracking SDK's event item (a tracking service, not part of this
 * project).
 */
package com.mobileapptracker;

public final class MATEventItem {
    public final String item;
    public int quantity;
    public double unitPrice;
    public double revenue;
    public String attribute1;

    public MATEventItem(String item) {
        this.item = item;
    }

    public MATEventItem withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public MATEventItem withUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }

    public MATEventItem withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public MATEventItem withAttribute1(String attribute1) {
        this.attribute1 = attribute1;
        return this;
    }
}
