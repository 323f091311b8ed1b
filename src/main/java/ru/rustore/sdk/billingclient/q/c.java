/*
 * Returns the given boolean unchanged.
 */
package ru.rustore.sdk.billingclient.q;

import kotlin.jvm.JvmInline;

@JvmInline
public final class c {

    public static boolean a(boolean bool) {
        return bool;
    }
}
