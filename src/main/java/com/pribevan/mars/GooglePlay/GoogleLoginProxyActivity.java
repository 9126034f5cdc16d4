/*
 * Runs a Google sign-in, sign-out or access revoke inside a short-lived proxy activity, picked by
 * the "action" extra that onCreate reads. For Login, startSignIn shows a wait progress and opens
 * the sign-in screen with request code 1. onActivityResult then passes the result to
 * handleSignInResult, which copies the account fields into GooglePlatform, hands a joined account
 * string to LoginMgr and reports the outcome through MarsMain.SendMessage with "12", "13" or "14".
 * Sign-out and revoke each swap in a games sign-in client, start the call and finish at once. The
 * static activity and signInClient fields are shared with getSignInClient, and operationDone tells
 * onDestroy whether the progress is still showing.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.GooglePlatform;

public class GoogleLoginProxyActivity extends Activity {
    /**
     * Shared by all instances. getSignInClient builds it lazily. signOut and revokeAccess replace
     * it with a games client and then null it, so the next getSignInClient call builds the
     * id-token client again.
     */
    private static GoogleSignInClient signInClient;
    private GoogleSignInOptions gamesSignInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
    /**
     * Set in onCreate, and cleared in onDestroy only when it still points at the instance being
     * destroyed, so a newer instance's reference outlives an older one. getSignInClient and
     * revokeAccess use it as their context.
     */
    public static Activity activity;

    /**
     * Set to true before every finish() in this class. onDestroy dismisses the wait progress only
     * while this is still false.
     */
    private Boolean operationDone = false;

    private void signOut()
    {
        // Replaces the shared client with a plain games-sign-in client, so the getSignInClient
        // call below returns it instead of building the id-token client.
        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // The listener only logs. The activity finishes right away and does not wait for sign-out
        // to complete.
        getSignInClient().signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        UjLog.LogInfo("[GoogleSignInClient SignOut] onComplete");
                    }
                });

        // Nulled as soon as the call has started, so a later getSignInClient builds a fresh
        // id-token client.
        signInClient = null;
        operationDone = true;
        finish();
    }

    /**
     * Launches the sign-in screen with request code 1, which is the code onActivityResult checks.
     * If building the client or the intent throws, the progress is dismissed and the activity
     * finishes without sending any message.
     */
    private void startSignIn() {
        try {
            WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
            Intent intent = getSignInClient().getSignInIntent();
            startActivityForResult(intent, 1);
        }
        catch (Exception ex) {
            UjLog.LogErr("[GoogleLoginProxyActivity] SignIn Exception:" + ex.getMessage());
            WaitProgressManager.Instance().Dismiss(0);
            operationDone = true;
            finish();
        }
    }

    /**
     * Follows the same pattern as signOut but revokes access. Message "2","15" is sent only from
     * the completion listener.
     */
    private void revokeAccess() {

        // Uses the static activity, which onCreate has just set to this instance before
        // dispatching the action.
        signInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        getSignInClient().revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                MarsMain.Instance().SendMessage("2", "15", new String[0]);
            }
        });

        signInClient = null;
        operationDone = true;
        finish();
    }

    /**
     * The activity finishes here for any request code, after handleSignInResult has run. Only
     * request code 1, the one startSignIn uses, is parsed as a sign-in result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("[GoogleLoginProxyActivity] requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

        operationDone = true;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the restore check, so a recreated instance still becomes the context that
        // getSignInClient uses.
        activity = this;
        // Recreated while its operation is open: the result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }

        // No extras, or an action other than the three below, starts nothing and never calls
        // finish().
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String strAction = extras.getString("action");
            if( strAction != null && strAction.equals("Login") ) {
                startSignIn();
            }
            else if( strAction != null && strAction.equals("Logout") ) {
                signOut();
            }
            else if( strAction != null && strAction.equals("RevokeAccess") ) {
                revokeAccess();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
        // The progress is still up only if no operation reached its finish() before destruction.
        if(operationDone == false) {
            WaitProgressManager.Instance().Dismiss(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On first use, builds the client from the default sign-in options plus id, email, profile,
     * one extra scope and an id token for the server client id read from resources. It uses the
     * static activity as its context, so the first build depends on onCreate having set it.
     */
    public static GoogleSignInClient getSignInClient() {

        if (signInClient == null) {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            GoogleSignInOptions gso = builder.requestId()
                    .requestEmail()
                    .requestProfile()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestIdToken(UjTools.GetStringResource("server_client_id"))
                    .build();

            signInClient = GoogleSignIn.getClient(activity, gso);
        }
        return signInClient;
    }


    /**
     * Dismisses the progress before branching. Exceptions are logged and reported as "13", so
     * onActivityResult still finishes.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        try {
            // The numeric code is kept as a string because every report and the dialog text use it
            // that way. strStatusStr is its readable name from GoogleSignInStatusCodes.
            String strStatusCode = Integer.toString(result.getStatus().getStatusCode());
            String strStatusStr = GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());

            UjLog.LogInfo("[GoogleLoginProxyActivity] getStatusCode:" + strStatusCode);

            WaitProgressManager.Instance().Dismiss(0);

            if (result.isSuccess()) {
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                if (signedInAccount != null) {
                    // An expired account sends no "12" or "13" message. It only signs out, and
                    // that finishes the activity.
                    if (signedInAccount.isExpired()) {
                        UjLog.LogErr("[GoogleLoginProxyActivity] result isExpired, do signout");
                        signOut();
                        return;
                    }

                    // Each value is written to both the plain setter and the Sys setter. Photo and
                    // account type are written only when present.
                    GooglePlatform.SetGoogleAccountDisplayName(signedInAccount.getDisplayName());
                    GooglePlatform.SetSysGoogleAccountDisplayName(signedInAccount.getDisplayName());
                    GooglePlatform.SetGoogleAccountEmail(signedInAccount.getEmail());
                    GooglePlatform.SetSysGoogleAccountEmail(signedInAccount.getEmail());
                    GooglePlatform.SetGoogleAccountUID(signedInAccount.getId());
                    GooglePlatform.SetSysGoogleAccountUID(signedInAccount.getId());
                    GooglePlatform.SetGoogleAccountUID(signedInAccount.getId());
                    if(signedInAccount.getPhotoUrl() != null) {
                        GooglePlatform.SetGoogleAccountPhotoUri(signedInAccount.getPhotoUrl().toString());
                        GooglePlatform.SetSysGoogleAccountPhotoUri(signedInAccount.getPhotoUrl().toString());
                    }
                    if(signedInAccount.getAccount() != null) {
                        GooglePlatform.SetGoogleAccountType(signedInAccount.getAccount().type);
                        GooglePlatform.SetSysGoogleAccountType(signedInAccount.getAccount().type);
                    }

                    // Comma-joined id, display name, photo URL and id token, with a missing photo
                    // or token written as empty. For example, id 42, name Ann, no photo and token
                    // t give "42,Ann,,t".
                    String strAccountToken = String.format("%s,%s,%s,%s",
                            signedInAccount.getId(),
                            signedInAccount.getDisplayName(),
                            signedInAccount.getPhotoUrl() != null ? signedInAccount.getPhotoUrl().toString() : "",
                            signedInAccount.getIdToken() != null ? signedInAccount.getIdToken() : "");
                    // The account string goes to LoginMgr before the "12" success message is sent.
                    LoginMgr.Instance().RequestDispatcherSns(3, strAccountToken);

                    MarsMain.Instance().SendMessage("2" , "12" ,
                            new String[] { strStatusCode, strStatusStr } );
                }
                else
                {
                    // The Positive case has no break, so it falls into default and returns. Any
                    // other button type does nothing.
                    UjMaterialAlertDialog.AlertDialogEvent listener = new UjMaterialAlertDialog.AlertDialogEvent()
                    {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType type)
                        {
                            switch ( type ) {
                                case Positive: {
                                    UjLog.LogErr("[GoogleLoginProxyActivity] GoogleSignInResult is success but signedInAccount is Null");
                                    UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError") + ":" + strStatusCode);
                                    MarsMain.Instance().SendMessage("2" , "13" ,
                                            new String[] { strStatusCode, "GoogleSignInResult is success but signedInAccount is Null" } );
                                    signOut();
                                }
                                default:
                                    return;
                            }
                        }
                    };

                    String strText = UjTools.GetStringResource("CommunityCertification_FrontString") +
                            " Google " +
                            UjTools.GetStringResource("CommunityCertification_MiddleString") +
                            strStatusCode +
                            UjTools.GetStringResource("CommunityCertification_LastString");
                    // The dialog stays up while onActivityResult goes on to finish this activity.
                    // The "13" report and signOut run later, from the button callback.
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", strText, listener).show();
                }
            } else {

                // The codes are compared as strings built from the same constants. A cancellation
                // shows a toast, sends "14" and then reaches the shared signOut below.
                if( strStatusCode.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)) ) {
                    UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));

                    MarsMain.Instance().SendMessage("2" , "14" ,
                            new String[] { strStatusCode, strStatusStr } );
                }
                else if( strStatusCode.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS)) ) {
                    // The in-progress code finishes without signOut or any message, so the sign-in
                    // already running is left alone.
                    operationDone = true;
                    finish();
                    return;
                }
                else {
                    UjLog.LogErr("[GoogleLoginProxyActivity] is not success");
                    // For other failures, "13" is sent only when the dialog button is pressed,
                    // while the signOut below runs at once.
                    UjMaterialAlertDialog.AlertDialogEvent listener = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                            switch (type) {
                                case Positive: {
                                    MarsMain.Instance().SendMessage("2", "13",
                                            new String[]{strStatusCode, strStatusStr});
                                }
                                default:
                                    return;
                            }
                        }
                    };

                    String strText = UjTools.GetStringResource("CommunityCertification_FrontString") +
                            " Google " +
                            UjTools.GetStringResource("CommunityCertification_MiddleString") +
                            strStatusCode +
                            UjTools.GetStringResource("CommunityCertification_LastString");
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", strText, listener).show();
                }

                // Reached on cancellation and on general failure, but not on the in-progress
                // return. It finishes the activity before onActivityResult calls finish() as well.
                signOut();
            }
        }
        catch (Exception ex) {
            // e.g. no result at all, when the sign-in screen gave back no data: reported as a failure.
            UjLog.LogErr("[GoogleLoginProxyActivity] handleSignInResult Exception:" + ex.getMessage());
            // Dismissed again here because the exception can be thrown before the dismiss above
            // has run.
            WaitProgressManager.Instance().Dismiss(0);
            MarsMain.Instance().SendMessage("2", "13",
                    new String[] { Integer.toString(CommonStatusCodes.INTERNAL_ERROR), ex.getMessage() });
        }
    }
}
