// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): there is no Facebook service
// here. The host (a test or the example) says which Facebook user signs in through setUser. A login
// starts the login screen for a result with request code 64206 (the intent names the permissions
// asked for); the activity passes the screen's result to its CallbackManager. RESULT_OK while a
// user is set makes that user's token (with the permissions asked for, added to those the user's
// current token has) and profile current and reports success; any other result, or no user set,
// reports that the user cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final LoginManager INSTANCE = new LoginManager();

    private static final class User {
        final Profile profile;
        final String accessToken;

        User(Profile profile, String accessToken) {
            this.profile = profile;
            this.accessToken = accessToken;
        }
    }

    private static volatile User user;

    private volatile Collection<String> requestedPermissions = Collections.emptyList();

    private LoginManager() {
    }

    /** Host side: the Facebook user who completes the next logins; a null userId means none. */
    public static void setUser(String userId, String name, Uri pictureUri, String accessToken) {
        user = userId == null ? null : new User(new Profile(userId, name, pictureUri), accessToken);
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        requestedPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerResultHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                User signingIn = user;
                if (resultCode != Activity.RESULT_OK || signingIn == null) {
                    callback.onCancel();
                    return;
                }
                String userId = signingIn.profile.getId();
                Set<String> permissions = new HashSet<>(requestedPermissions);
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && userId.equals(current.getUserId())) {
                    permissions.addAll(current.getPermissions());
                }
                AccessToken token = new AccessToken(signingIn.accessToken, userId, permissions);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(signingIn.profile);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
