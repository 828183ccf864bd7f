// Stand-in for the Facebook SDK's HttpMethod: not the real library.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET exists here; the SDK also has POST and DELETE.
     */
    GET
}
