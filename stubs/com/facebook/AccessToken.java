// Stand-in for the Facebook SDK's AccessToken: not the real library. A token holds the account the login screen
// answered with (user id, name, token text), so the Graph "me" stand-in can answer from it. Kept in memory only.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    final String token;
    final String userId;
    final String name;
    private final Set<String> permissions;
    private final long expires;

    public AccessToken(String token, String userId, String name, Set<String> permissions, long expires) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
    }
}
