// Stand-in for the Facebook SDK (com.facebook.Profile): the profile of the Facebook user that
// LoginManager signed in (the user the host set through LoginManager.setUser). Changes of the
// current profile are told to the ProfileTrackers that are tracking.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static volatile Profile currentProfile;

    private final String id;
    private final String name;
    private final Uri pictureUri;

    public Profile(String id, String name, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        ProfileTracker.notifyTracking(oldProfile, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The picture the host gave for the user, whatever the size asked for. */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri;
    }
}
