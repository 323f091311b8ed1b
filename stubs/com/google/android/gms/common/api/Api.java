/*
 * Stand-in for Google Play services' API name (a sign-in service, not part of this project).
 */
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
