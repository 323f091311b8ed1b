package ru.rustore.sdk.billingclient.i;

import java.util.Map;

public final class i {

    public final Map<String, Object> values;

    /**
     * Keeps the given map itself, unchecked-cast to Object values, so later changes to it show
     * through field values.
     */
    @SuppressWarnings("unchecked")
    public i(Map<String, ?> values) {
        this.values = (Map<String, Object>) values;
    }
}
