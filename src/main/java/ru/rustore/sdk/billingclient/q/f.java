package ru.rustore.sdk.billingclient.q;

import kotlin.jvm.JvmInline;

/**
 * Wraps a long user id, compared by value.
 */
@JvmInline
public final class f {

    public final long a;

    public f(long value) {
        this.a = value;
    }

    @Override
    public final boolean equals(Object obj) {
        long value = this.a;
        // Only another f with the same long is equal, and null always gives false.
        return (obj instanceof f) && value == ((f) obj).a;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.a);
    }

    @Override
    public final String toString() {
        return "UserId(value=" + this.a + ")";
    }
}
