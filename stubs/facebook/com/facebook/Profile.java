// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-core), written from the app's callers
// (SettingsController): the signed-in user's profile. The stand-in LoginManager sets it on a successful login
// (with the name given to the test hook, or none) and clears it on logOut.
package com.facebook;

public final class Profile {
    private final String id;
    private final String name;

    /** The stand-in's constructor (the SDK's takes first, middle and last name and a link as well). */
    public Profile(String id, String name) {
        if (id == null || id.isEmpty()) throw new IllegalArgumentException("id must not be empty");
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return CurrentLogin.profile();
    }

    public static void setCurrentProfile(Profile profile) {
        CurrentLogin.setProfile(profile);
    }

    /** The user's name, or null when none was given. */
    public String getName() {
        return name;
    }

    String id() {
        return id;
    }
}
