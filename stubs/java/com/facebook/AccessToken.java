// Stand-in for com.facebook.AccessToken (Facebook Android SDK, facebook-core): the token the
// login stand-in hands over, for the user named in stubs/standins.properties.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
