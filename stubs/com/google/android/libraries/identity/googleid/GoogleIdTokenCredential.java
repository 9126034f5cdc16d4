// Stand-in for Google ID (com.google.android.libraries.identity.googleid.GoogleIdTokenCredential):
// the Google user a "Sign in with Google" request answers with: the id (the email), the id token
// and the profile, carried in the credential's Bundle.
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.Credential;

/**
 * Keeps the id, token and profile strings in the credential's Bundle, storing the picture URI as
 * text. createFrom wraps any Bundle unchecked, unlike the library, which throws
 * GoogleIdTokenParsingException for data that is not a Google ID credential.
 */
public class GoogleIdTokenCredential extends Credential {
    private static final String KEY_ID = "id";
    private static final String KEY_ID_TOKEN = "idToken";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_GIVEN_NAME = "givenName";
    private static final String KEY_PROFILE_PICTURE_URI = "profilePictureUri";

    GoogleIdTokenCredential(String id, String idToken, String displayName, String givenName,
                            Uri profilePictureUri) {
        this(toBundle(id, idToken, displayName, givenName, profilePictureUri));
    }

    private GoogleIdTokenCredential(Bundle data) {
        super(data);
    }

    private static Bundle toBundle(String id, String idToken, String displayName, String givenName,
                                   Uri profilePictureUri) {
        Bundle data = new Bundle();
        data.putString(KEY_ID, id);
        data.putString(KEY_ID_TOKEN, idToken);
        data.putString(KEY_DISPLAY_NAME, displayName);
        data.putString(KEY_GIVEN_NAME, givenName);
        data.putString(KEY_PROFILE_PICTURE_URI, profilePictureUri != null ? profilePictureUri.toString() : null);
        return data;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data);
    }

    public String getId() {
        return getData().getString(KEY_ID);
    }

    public String getIdToken() {
        return getData().getString(KEY_ID_TOKEN);
    }

    public String getDisplayName() {
        return getData().getString(KEY_DISPLAY_NAME);
    }

    public String getGivenName() {
        return getData().getString(KEY_GIVEN_NAME);
    }

    public Uri getProfilePictureUri() {
        String uri = getData().getString(KEY_PROFILE_PICTURE_URI);
        return uri != null ? Uri.parse(uri) : null;
    }
}
