// Stand-in for Google Play services' Status: not the real library; holds a status code.
package com.google.android.gms.common.api;

/**
 * Lacks getStatusCode and isSuccess.
 */
public final class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + code + "}";
    }
}
