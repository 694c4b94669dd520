package com.sollelia.model;

/**
 * A server date string as shown (token) and the same moment in epoch milliseconds (expiresAt, 0
 * when the string does not parse); AppUtils.buildDateInfo makes it.
 */
public class AuthToken {
    String token;
    long expiresAt;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
