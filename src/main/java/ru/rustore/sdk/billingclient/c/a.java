/*
 * Sums two ints then multiplies; e.g. (2, 3, 31) gives 155, with int overflow wrapping.
 */
package ru.rustore.sdk.billingclient.c;

public final class a {

    public static int a(int left, int right, int multiplier) {
        return (left + right) * multiplier;
    }
}
