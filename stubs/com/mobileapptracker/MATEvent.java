/*
 * Stand-in for the mobile app tracking SDK's event (a tracking service, not part of this project).
 */
package com.mobileapptracker;

import java.util.List;

public final class MATEvent {
    public final String name;
    public List<MATEventItem> items;
    public double revenue;
    public String currencyCode;

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withEventItems(List<MATEventItem> items) {
        this.items = items;
        return this;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }
}
