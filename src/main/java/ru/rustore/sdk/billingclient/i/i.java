package ru.rustore.sdk.billingclient.i;

import java.util.Map;

public final class i {

    public final Map<String, Object> a;

    /**
     * Keeps the given map itself, unchecked-cast to Object values, so later changes to it show
     * through field a.
     */
    public i(Map<String, ?> values) {
        @SuppressWarnings("unchecked")
        Map<String, Object> values2 = (Map<String, Object>) values;
        this.a = values2;
    }
}
