/*
 * Connects the game to Google Play Games sign-in and routes two numbered messages to a callback
 * supplied by the host. Messages arrive through ExtendedPlatform.PGSPassMessage, which the
 * constructor wires to DoMessageProcess, and are dispatched by reflection to MsgSupportPGS or
 * MsgSupportGamePromotion. SyncPGSData starts an asynchronous chain: check authentication, sign in
 * if needed, request a server auth code, then hand the code to MarsPlatform, with failures
 * reported to MarsMain as a sync result message. InitPGSSdk initializes the SDK with MarsMain's
 * context, which the Play Games calls here rely on.
 */
package com.pribevan.mars.platform;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PlayGameServicePlatform {
    /**
     * Implemented by the host and set in Callback; each method receives the params of its message
     * unchanged.
     */
    public interface MessageProcess {
        public void doEventSupportPGS(String[] param);
        public void doEventSupportGamePromotion(String[] param);
    }

    public static String PGSPLATFORM_SUPPORT_PGS_MSG = "1";
    public static String PGSPLATFORM_SUPPORT_GAME_PROMOTION_MSG = "2";

    private static PlayGameServicePlatform instance = null;
    public static MessageProcess Callback = null;
    /**
     * Public and initially false; IsSupported only reads it.
     */
    public static boolean _isSupported = false;
    
    /**
     * Maps message ids to public handler methods of this class, wrapped as a synchronized map so
     * that concurrent lookups and puts are serialized.
     */
    private Map<String, Method> messageMethods = null;

    public static PlayGameServicePlatform Instance()
    {
        if(null == instance)
            instance = new PlayGameServicePlatform();

        return instance;
    }

    public static void SyncPGSData()
    {
        Instance().GoogleSignInClient();
    }

    public static void InitPGSSdk() {
        PlayGamesSdk.initialize(MarsMain.Instance().GetContext());
    }

    public static boolean IsSupported()
    {
        return _isSupported;
    }

    /********** Start of Constructor **********/
    public PlayGameServicePlatform()
    {
        // Handlers are found by name, so renaming MsgSupportPGS or MsgSupportGamePromotion, or
        // making either non-public, throws NoSuchMethodException. That skips the remaining puts
        // and the PGSPassMessage assignment, which leaves messages unrouted.
        messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());
        try
        {
            messageMethods.put(PGSPLATFORM_SUPPORT_PGS_MSG, getClass().getMethod("MsgSupportPGS", String[].class));
            messageMethods.put(PGSPLATFORM_SUPPORT_GAME_PROMOTION_MSG, getClass().getMethod("MsgSupportGamePromotion", String[].class));
            // Each construction replaces this static hook, so passed messages reach the
            // DoMessageProcess of the latest instance.
            ExtendedPlatform.PGSPassMessage = new ExtendedPlatform.PassMessage()
            {
                @Override
                public void DoPass(String messageId, String[] params)
                {
                    DoMessageProcess(messageId, params);
                }
            };
        }
        catch (NoSuchMethodException e)
        {
            UjLog.printStackTrace(e);
        }
    }
    /********** End of Constructor **********/

    /********** Start of Message Handles **********/
    public void MsgSupportPGS(String[] params)
    {
        // Without a Callback, the message is only logged and then dropped.
        if(null == Callback)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for PlayGameServicePlatform.Callback doEventSupportPGS");
        else 
            Callback.doEventSupportPGS(params);
    }
    
    public void MsgSupportGamePromotion(String[] params){
        if(null == Callback)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for PlayGameServicePlatform.Callback doEventSupportGamePromotion");
        else
            Callback.doEventSupportGamePromotion(params);
    }
    /********** End of Message Handles **********/

    /********** Start of Others **********/

    public void GoogleSignInClient()
    {
        // Uses MarsMain's current activity, so that activity must exist when this runs. A failed
        // isAuthenticated task counts as not authenticated and leads to SignIn.
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(MarsMain.Instance().GetActivity());
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                boolean isAuthenticated =
                        (task.isSuccessful() && task.getResult().isAuthenticated());

                if (isAuthenticated) {
                    // Continue with Play Games Services
                    RequestServerSideAccess();
                } else {
                    // Not authenticated yet: ask the player to sign in
                    UjLog.LogErr("[PlayGameServicePlatform] GoogleSignInClient onComplete not Authenticated : " + task.getException());
                    SignIn();
                }
            }
        });
    }

    public void RequestServerSideAccess()
    {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(MarsMain.Instance().GetActivity());
        String server_client_id = UjTools.GetStringResource("server_client_id");
        // On success the returned code goes to MarsPlatform through RequestSyncPGSData. On failure
        // MarsMain gets the sync result with param 2, which differs from the 1 that SignIn sends.
        gamesSignInClient.requestServerSideAccess(server_client_id, false)
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        String serverAuthToken = task.getResult();
                        RequestSyncPGSData(serverAuthToken);
                    } else {
                        // Fail to get ServerAuthCode
                        UjLog.LogErr("[PlayGameServicePlatform] GoogleSignInClient serverAuthToken error: " + task.getException());
                        MarsMain.Instance()
                        .SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT, new String[]{"2"});
                    }
                }
            });
    }

    public void RequestSyncPGSData(String serverAuthCode)
    {
        MarsPlatform.RequestSyncPGSData(serverAuthCode);
    }

    public void SignIn()
    {
        // A failed sign-in task reports the same result as an unauthenticated sign-in.
        PlayGames.getGamesSignInClient(MarsMain.Instance().GetActivity()).signIn()
        .addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult result) {
                // A successful interactive sign-in re-runs the authentication check in
                // GoogleSignInClient, which moves on to RequestServerSideAccess if the player is
                // now authenticated.
                if (result.isAuthenticated()) {
                    GoogleSignInClient();
                } else {
                    UjLog.LogErr("[PlayGameServicePlatform] SignIn onComplete not Authenticated false");
                    MarsMain.Instance()
                        .SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT, new String[]{"1"});
                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                UjLog.LogErr("[PlayGameServicePlatform] SignIn failed: " + e);
                MarsMain.Instance()
                    .SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT, new String[]{"1"});
            }
        });
    }

    /********** End of Others **********/

    public void DoMessageProcess(String messageId, String[] params)
    {
        try
        {
            // The params array is wrapped so that reflection passes it as the single String[]
            // argument instead of spreading it. An unknown messageId makes get return null, and
            // the resulting exception is caught and logged like any handler failure.
            Object[] args = new Object[]{params};
            messageMethods.get(messageId).invoke(Instance(), args);
        }
        catch (Exception e)
        {
            UjLog.printStackTrace(e);
        }
    }
}
