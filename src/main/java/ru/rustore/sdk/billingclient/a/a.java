/*
 * Appends the flag's text form and a separator, returning the builder's whole content.
 */
package ru.rustore.sdk.billingclient.a;

public final class a {

    public static String a(StringBuilder builder, boolean isReplaceOnConflict, char separator) {
        builder.append(isReplaceOnConflict);
        builder.append(separator);
        return builder.toString();
    }
}
