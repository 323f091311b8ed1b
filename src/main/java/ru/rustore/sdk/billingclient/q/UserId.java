package ru.rustore.sdk.billingclient.q;

import kotlin.jvm.JvmInline;

/**
 * Wraps a long user id, compared by value.
 */
@JvmInline
public final class UserId {

    public final long value;

    public UserId(long value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        // Only another UserId with the same long is equal, and null always gives false.
        return (obj instanceof UserId) && this.value == ((UserId) obj).value;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the high and low 32 bits together, so equal values always give equal
        // hashes, as equals requires.
        return Long.hashCode(this.value);
    }

    @Override
    public final String toString() {
        // For example, a value of 42 prints as "UserId(value=42)".
        return "UserId(value=" + this.value + ")";
    }
}
