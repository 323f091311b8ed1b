/*
 * Appends the list's string form and a separator, returning the builder's whole content.
 */
package ru.rustore.sdk.billingclient.b;

import java.util.List;

public final class a {

    public static String a(StringBuilder builder, List<?> objects, char separator) {
        builder.append(objects);
        builder.append(separator);
        return builder.toString();
    }
}
