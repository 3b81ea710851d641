/*
 * Stand-in for Google Play services (ConnectionResult). The served client libraries only talk to
 * the Play services app on a phone, which no host here has; this stand-in keeps the app's calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
