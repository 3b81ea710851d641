/*
 * Stand-in for Google Play services (Api): the token that GoogleApiClient.Builder.addApi takes.
 * The served client only talks to the Play services app, which no host here has.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
