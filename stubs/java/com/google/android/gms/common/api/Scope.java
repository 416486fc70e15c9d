// Stand-in for Google Play services' Scope: a named OAuth scope, only passed to GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
