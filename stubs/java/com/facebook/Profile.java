// Stand-in for com.facebook.Profile (Facebook Android SDK, facebook-core): the profile of the
// user the login stand-in signed in, cleared again by LoginManager.logOut().
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
