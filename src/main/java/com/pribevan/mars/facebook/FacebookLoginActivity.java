/*
 * Runs a Facebook read-permission login in its own activity and reports the outcome to the app.
 * onCreate configures the SDK through initSdk, starts the login with the permissions from the
 * launching intent and registers a callback. onActivityResult hands the returned intent to the
 * CallbackManager, which fires that callback, then finishes. The callback sets
 * FacebookConfig.loginDone, dismisses the progress dialog and calls MarsMain.SendMessage with "4";
 * success also dispatches the token and profile to LoginMgr. onDestroy feeds in a cancelled result
 * if none arrived.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.Arrays;

import pribevan.marssdk.facebook.FacebookConfig;
import pribevan.marssdk.facebook.FacebookManager;

public class FacebookLoginActivity extends Activity {
	/**
	 * Holds the running activity: onCreate sets it, and onDestroy clears it only if it still
	 * points at the activity being destroyed, so one activity's teardown cannot wipe out a newer
	 * one.
	 */
	private static FacebookLoginActivity instance = null;

	/**
	 * Returns the stored activity, or builds one with new when none is set; onCreate stores this
	 * first, so there it returns the live activity.
	 */
	public static FacebookLoginActivity getInstance() {
		if (null == instance) {
			instance = new FacebookLoginActivity();
		}
		return instance;
	}

	/**
	 * Platform id passed to LoginMgr.RequestDispatcherSns on success; onCreate overwrites it from
	 * the "platform" extra, and a missing key gives 0.
	 */
	private static int loginPlatform = 16;

	CallbackManager callbackManager;
	ProfileTracker profileTracker;
	AccessTokenTracker accessTokenTracker;

	/**
	 * Set once onActivityResult has delivered the login result; onDestroy reads it to decide
	 * whether to inject a cancelled result.
	 */
	private Boolean resultReceived = false;

	/**
	 * Picks the fallback app id and client token when MarsDefine.USE_PRIBEVAN_FACEBOOK is true,
	 * otherwise the regular pair, then creates and starts trackers that only log changes. Any
	 * exception is logged, and the completion log line is still written.
	 */
	public void initSdk() {
		try {
			if (MarsDefine.USE_PRIBEVAN_FACEBOOK) {
				FacebookSdk.setApplicationId(FacebookConfig.fallbackAppId);
				FacebookSdk.setClientToken(FacebookConfig.fallbackClientToken);
			} else {
				FacebookSdk.setApplicationId(FacebookConfig.appId);
				FacebookSdk.setClientToken(FacebookConfig.clientToken);
			}
			profileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
				}
			};

			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
						AccessToken currentAccessToken) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentAccessTokenChanged");
				}
			};
			// The isTracking checks keep startTracking from being called on a tracker that is
			// already running.
			if (!profileTracker.isTracking()) {
				profileTracker.startTracking();
			}
			if (!accessTokenTracker.isTracking()) {
				accessTokenTracker.startTracking();
			}
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
		UjLog.LogInfo("Inited_FacebookSDK");
	}

	/**
	 * The result must reach callbackManager before finish so the registered FacebookCallback runs;
	 * resultReceived is set first so onDestroy does not add a second, cancelled result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookLoginActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		resultReceived = true;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before getInstance is called, so initSdk runs on this activity and its trackers
		// end up in the fields that onDestroy stops.
		FacebookLoginActivity.instance = this;
		UjLog.LogInfo("Facebook activity onCreate");
		getInstance().initSdk();
		// The launching intent must carry extras: "permission" as a string array and "platform" as
		// an int.
		Bundle bundle = this.getIntent().getExtras();
		String[] perms = bundle.getStringArray("permission");
		loginPlatform = bundle.getInt("platform");
		// Created before the login starts and before registerCallback, since both the callback and
		// onActivityResult go through it.
		callbackManager = CallbackManager.Factory.create();
		// On this branch only an error is logged: no login starts, no callback is registered and
		// the activity stays open.
		if (null == perms) {
			// 待改：需要還回登入失敗
			UjLog.LogErr("Facebook Login Need Permissions");
		} else {
			UjLog.LogInfo("permissions : " + Arrays.toString(perms));
			// The progress dialog opened here is dismissed in every callback branch, including the
			// polling timeout.
			WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
			// Registration follows this call but still runs inside onCreate, ahead of any
			// onActivityResult, so the callback is in place when the result comes back.
			LoginManager.getInstance().logInWithReadPermissions(FacebookLoginActivity.this, Arrays.asList(perms));

			// Callback registration
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(final LoginResult loginResult) {
					UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
					UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());

					// Rechecks every 100 ms, for up to 10 s, until Profile.getCurrentProfile is
					// non-null. The progress dialog stays up until then.
					final Handler handler = new Handler();
					// Poll until the Facebook profile is available
					handler.postDelayed(new Runnable() {
						// Counts runs: the first check is at 100 ms, and runs 1 to 99 reschedule
						// because ++polls stays below 100. Run 100 makes polls 100 and takes the
						// timeout branch, about 10 s after onSuccess.
						int polls = 0;

						@Override
						public void run() {
							Profile profile = Profile.getCurrentProfile();
							if (profile != null) {
								WaitProgressManager.Instance().Dismiss(0); // stop
																			// loading
								String payload = loginResult.getAccessToken().getToken() + ","
										+ (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getId() : "") + ","
										+ (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "") + ","
										+ (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString() : "");
								// The payload built just above joins four fields with commas:
								// token, profile id, name and the 960x960 picture URI. For token
								// T, id 42 and name Ann it reads T,42,Ann,<uri>. Each profile
								// field is read again and becomes empty if the profile is null at
								// that moment.
								LoginMgr.Instance().RequestDispatcherSns(loginPlatform, payload);
								// loginDone records the outcome: 1 here, 2 on error or timeout, 3
								// on cancel.
								FacebookConfig.loginDone = 1;
								// Success is reported with LOGIN_API and the Facebook user id.
								MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[] { FacebookPlatform.LOGIN_API, loginResult.getAccessToken().getUserId() });
							} else if (++polls < 100) {
								// Re-posts this same Runnable, so polls keeps counting across
								// runs.
								handler.postDelayed(this, 100);
							} else {
								// No profile after 10 s: reported as an error, as onError does.
								WaitProgressManager.Instance().Dismiss(0);
								FacebookConfig.loginDone = 2;
								MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[] { FacebookPlatform.LOGIN_API, "Facebook profile not loaded" });
							}
						}
					}, 100);
				}

				// Cancel dismisses the dialog, sets loginDone to 3, shows the AuthCanceled toast
				// and reports with LOGIN_API alone.
				@Override
				public void onCancel() {
					UjLog.LogInfo("FacebookLoginActivity onCancel");
					WaitProgressManager.Instance().Dismiss(0); // stop loading
					FacebookConfig.loginDone = 3;
					UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[] { FacebookPlatform.LOGIN_API });
				}

				// The error is reported with the exception message before the dialog is dismissed;
				// an authorization failure also logs out through FacebookManager.
				@Override
				public void onError(FacebookException exception) {
					UjLog.LogErr(exception.getMessage());
					FacebookConfig.loginDone = 2;
					MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[] { FacebookPlatform.LOGIN_API, exception.getMessage() });
					WaitProgressManager.Instance().Dismiss(0); // stop loading
					if (exception instanceof FacebookAuthorizationException) {
						FacebookManager.getInstance().logOut();
					}
				}
			});
		}
	}

	/**
	 * Clears instance only if it is still this activity, and stops each tracker that is running.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		if (profileTracker.isTracking()) {
			profileTracker.stopTracking();
		}
		if (accessTokenTracker.isTracking()) {
			accessTokenTracker.stopTracking();
		}

		// Reached when the activity is destroyed before onActivityResult ran; after the injected
		// cancel, the Facebook session is logged out through FacebookManager.
		if (!resultReceived) {
			// deliver a cancelled result to the login callback
			callbackManager.onActivityResult(64206, Activity.RESULT_CANCELED, null);
			FacebookManager.getInstance().logOut();
		}
	}

	/**
	 * The pause, resume and stop overrides only call super; all login work happens in onCreate,
	 * the callback and onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
