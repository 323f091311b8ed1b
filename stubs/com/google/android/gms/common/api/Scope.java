/*
 * Stand-in for Google Play services' scope (a sign-in service, not part of this project).
 */
package com.google.android.gms.common.api;

public final class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
