/*
 * Exercises the SDK's third-party jobs (Google and Play Games sign-in, Facebook, Twitter and Apple
 * login and binding, photo and link sharing, fan pages, and the DMM and Erolabs stores) under
 * Robolectric against a local backend. start launches the example host through an
 * ActivityController, waits for init and empties PrefsStore. stop destroys the host and resets
 * what tests set on the library singletons, so no state carries into the next test. When the SDK
 * starts an activity, the test takes the intent with nextStarted, builds that activity and answers
 * the screen it starts for a result. Web sign-ins are answered through the web view of the frame
 * the dialog host shows. Outcomes are read from the host's messages and the backend's account
 * records.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;


import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.FacebookSharePhotoActivity;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.PlatformProxyActivity;
import com.pribevan.mars.platform.PlayGameServicePlatform;
import com.pribevan.mars.platform.SocialMediaPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.platform.external.DmmAppStorePlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.Accounts;
import backend.BackendStandIn;
import backend.PlatformCommands;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.ui.AccountDialogHost;
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    /**
     * Tests that must seed settings or accounts before launch start this themselves, and start
     * then reuses it.
     */
    private BackendStandIn backend;

    /**
     * Kept so that stop can run the host's lifecycle to the end and nextStarted can read the
     * intents the host started.
     */
    private ActivityController<ExampleHostActivity> host;

    /** Starts the backend stand-in (unless the test did) and the example host, and waits for "initialised". */
    private void start() throws Exception {
        // Only started here when the test has not already done so, so seeded settings survive into
        // the launch.
        if (backend == null) backend = BackendStandIn.start();
        host = ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
        // A fresh device: no account stored by an earlier test in this JVM.
        PrefsStore.getInstance().clearStore();
    }

    @After
    public void stop() throws Exception {
        // The host goes away as a game's activity does; the next test (of any class) starts as a
        // fresh install would.
        if (host != null) {
            PrefsStore.getInstance().clearStore();
            host.pause().stop().destroy();
        }
        // Each of these clears state a test may have set on a singleton: the Facebook login, the
        // Google account, the Play Games player and whether the share dialog can show.
        LoginManager.getInstance().logOut();
        GoogleSignIn.setSignedInUser(null);
        PlayGames.setSignedInPlayer(null);
        ShareDialog.setCanShow(false);
        if (backend != null) {
            // The Twitter test sets these keys as system properties, so each one is cleared by
            // key.
            PlatformCommands.twitterProperties(backend).keySet().forEach(System::clearProperty);
            backend.stop();
        }
    }

    @Test
    public void googleLoginThroughCredentialManager() throws Exception {
        start();
        // The Google account handed to the SDK. Its last field "gid-ann" is what the backend
        // records under platform 3, and the legacy test reads its first field back as the account
        // uid.
        GoogleSignIn.setSignedInUser(new GoogleSignInAccount("g1", "ann@example.com", "Ann Lee", "Ann", null, "gid-ann"));
        GooglePlatform.LoginByGoogle();
        // The success message carries 0 and the account's e-mail address.
        assertNotNull(ExampleHostActivity.waitFor("GooglePlatform.doEventGooglePlayLoginSuccess [[0, ann@example.com]]", 10000));
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 10000));
        assertNotNull(Accounts.of(backend).byPlatform(3, "gid-ann"));
    }

    @Test
    public void googleLoginCancelledByTheUser() throws Exception {
        start();
        // With no signed-in user set, the sign-in is expected to end in a cancel with code 2 and
        // the quoted message.
        GooglePlatform.LoginByGoogle();
        assertEquals("GooglePlatform.doEventGooglePlayLoginCancel [[2, The user cancelled the sign-in.]]",
                ExampleHostActivity.waitFor("GooglePlatform.doEventGooglePlayLogin", 10000));
    }

    @Test
    public void googleBindThenUnbind() throws Exception {
        // A guest login first, so that there is a player for the Google account to bind to. The
        // bind message carries that player id and 3.
        startAsGuest();
        GoogleSignIn.setSignedInUser(new GoogleSignInAccount("g2", "bo@example.com", "Bo", "Bo", null, "gid-bo"));
        GooglePlatform.BindByGoogle();
        assertEquals("MarsPlatform.doMsgProcessDelegateBindSuccess [[" + LoginMgr.Instance().GetPlayerID() + ", 3]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateBindSuccess", 10000));
        assertTrue(GooglePlatform.IsBindGoogle());
        GooglePlatform.UnBindByGoogle();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateUnBindSuccess", 10000));
        assertFalse(GooglePlatform.IsBindGoogle());
    }

    @Test
    public void bindingAPlatformUserBoundToAnotherAccountIsRefused() throws Exception {
        backend = BackendStandIn.start();
        // Before the host launches, another account is already linked to "gid-cy" under 3, so the
        // bind is expected to fail with 36007 and IsBindGoogle to stay false.
        Accounts.of(backend).create(null).platformUids.put(3, "gid-cy");
        startAsGuest();
        GoogleSignIn.setSignedInUser(new GoogleSignInAccount("g3", "cy@example.com", "Cy", "Cy", null, "gid-cy"));
        GooglePlatform.BindByGoogle();
        assertEquals("MarsPlatform.doMsgProcessDelegateError [[36007]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateError", 10000));
        assertFalse(GooglePlatform.IsBindGoogle());
    }

    @Test
    public void googleLegacySignInThenRevokeAndSignOut() throws Exception {
        start();
        GoogleSignIn.setSignedInUser(new GoogleSignInAccount("g4", "di@example.com", "Di", "Di", null, "gid-di"));
        GooglePlatform.LoginGooglePlay();
        // The legacy flow starts GoogleLoginProxyActivity. The test builds it from the started
        // intent, takes the sign-in intent it started for a result and answers RESULT_OK with that
        // same intent as data.
        Activity proxy = Robolectric.buildActivity(GoogleLoginProxyActivity.class, nextStarted()).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        assertNotNull(ExampleHostActivity.waitFor("GooglePlatform.doEventGooglePlayLoginSuccess", 5000));
        // GetGoogleAccountUID gives the account's first field, "g4", and not its "gid-di" id.
        assertEquals("g4", GooglePlatform.GetGoogleAccountUID());

        GooglePlatform.RevokeAccess();
        // RevokeAccess and SignOut each start the proxy activity again, and each has to be built
        // before its effect shows.
        Robolectric.buildActivity(GoogleLoginProxyActivity.class, nextStarted()).setup();
        assertNotNull(ExampleHostActivity.waitFor("GooglePlatform.doEventGooglePlayRevokeAccess", 5000));
        GooglePlatform.SignOut();
        // For sign-out the proxy finishes right after setup.
        assertTrue(Robolectric.buildActivity(GoogleLoginProxyActivity.class, nextStarted()).setup().get().isFinishing());

        // A sign-in screen that gives back no data is reported as a failure.
        GooglePlatform.LoginGooglePlay();
        Activity again = Robolectric.buildActivity(GoogleLoginProxyActivity.class, nextStarted()).setup().get();
        // RESULT_CANCELED with null data is expected to give LoginFail with code 8; only the
        // prefix is matched, so the text after the code is not checked.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNotNull(ExampleHostActivity.waitFor("GooglePlatform.doEventGooglePlayLoginFail [[8, ", 5000));
    }

    @Test
    public void playGamesSync() throws Exception {
        start();
        // The signed-in Play Games player must be set before InitPGSSdk. The sync that follows is
        // expected to report 0.
        PlayGames.setSignedInPlayer("pgs-code-1");
        PlayGameServicePlatform.InitPGSSdk();
        PlayGameServicePlatform.SyncPGSData();
        assertEquals("MarsPlatform.doMsgProcessSyncPGSDataResult [[0]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessSyncPGSDataResult", 10000));
    }

    @Test
    public void sharePhotoToAppThroughChooser() throws Exception {
        start();
        SocialMediaPlatform.Instance().SharePhotoToInstagram(png());
        // Instagram is not installed, so the share is expected to open the market details page for
        // its package.
        assertEquals("market://details?id=com.instagram.android", nextStarted().getDataString());

        // With LINE installed, the share goes through PlatformProxyActivity and a system chooser.
        installApp("jp.naver.line.android");
        SocialMediaPlatform.Instance().SharePhotoToLine(png());
        PlatformProxyActivity proxy = Robolectric.buildActivity(PlatformProxyActivity.class, nextStarted()).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(proxy).getNextStartedActivityForResult();
        // The chooser wraps the send intent in EXTRA_INTENT. The send intent is pinned to the LINE
        // package and streams a content: URI.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jp.naver.line.android", send.getPackage());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        IntentSender chosen = chooser.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Firing the chooser's result IntentSender with a chosen component acts as the user
        // picking LINE, which gives OnSend. The activity result later gives OnSuccess.
        chosen.sendIntent(proxy, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("jp.naver.line.android", "jp.naver.line.android.ShareActivity")), null, null);
        assertNotNull(ExampleHostActivity.waitFor("SocialMediaPlatform.doCallbackSharePhotoOnSend [[Line]]", 5000));
        shadowOf(proxy).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertNotNull(ExampleHostActivity.waitFor("SocialMediaPlatform.doCallbackSharePhotoOnSuccess [[Line]]", 5000));
    }

    @Test
    public void instagramSharesAFileTheGameNames() throws Exception {
        start();
        // The picture is written to the app's files directory, and its path is what SharePhoto
        // takes.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        Files.write(picture.toPath(), png());
        InstagramPlatform.SharePhoto(picture.getPath());
        PlatformProxyActivity proxy = Robolectric.buildActivity(PlatformProxyActivity.class, nextStarted()).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(proxy).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Cancelling the chooser is reported as OnCancel.
        shadowOf(proxy).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(ExampleHostActivity.waitFor("SocialMediaPlatform.doCallbackSharePhotoOnCancel", 5000));
    }

    @Test
    public void sharesThatCannotOpenReportAndFinish() throws Exception {
        start();
        installApp("com.facebook.katana");
        // ShareDialog.setCanShow is not set to true here, unlike in facebookShareLink, and the
        // share activity is expected to finish at once and report an error.
        FacebookPlatform.SharePhoto(png());
        assertTrue(Robolectric.buildActivity(FacebookSharePhotoActivity.class, nextStarted()).setup().get().isFinishing());
        assertNotNull(ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnError [[SharePhoto", 5000));

        // The test never writes a file at this path, and the proxy is expected to finish and
        // report a cancel.
        InstagramPlatform.SharePhoto("/proc/none.png");
        assertTrue(Robolectric.buildActivity(PlatformProxyActivity.class, nextStarted()).setup().get().isFinishing());
        assertNotNull(ExampleHostActivity.waitFor("SocialMediaPlatform.doCallbackSharePhotoOnCancel", 5000));
    }

    @Test
    public void fanPagesOpenFromTheSettings() throws Exception {
        backend = BackendStandIn.start();
        backend.settings.put("socialMedia", new JSONObject()
                .put("0", new JSONObject().put("Name", "Facebook").put("ID", "4242").put("URL", "https://fb.example/fan"))
                .put("1", new JSONObject().put("Name", "NaverCafe").put("ID", "").put("URL", "https://cafe.example/fan")));
        start();
        assertTrue(SocialMediaPlatform.OpenFacebookFanPage());
        assertEquals("fb://page/4242", nextStarted().getDataString());
        assertTrue(SocialMediaPlatform.OpenNaverCafeFanPage());
        assertEquals("https://cafe.example/fan", nextStarted().getDataString());
        assertFalse(SocialMediaPlatform.OpenTwitterFanPage());
    }

    @Test
    public void noFanPagesWithoutSocialMediaSettings() throws Exception {
        backend = BackendStandIn.start();
        // With the whole socialMedia entry gone, even the Facebook fan page does not open.
        backend.settings.remove("socialMedia");
        start();
        assertFalse(SocialMediaPlatform.OpenFacebookFanPage());
    }

    @Test
    public void facebookShareLink() throws Exception {
        start();
        installApp("com.facebook.katana");
        // The sharer activity's screen intent carries the shared link as its data, and RESULT_OK
        // is reported as a Sharer success.
        ShareDialog.setCanShow(true);
        FacebookPlatform.ShareLink("https://game.example/event");
        Activity sharer = Robolectric.buildActivity(FacebookSharerActivity.class, nextStarted()).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(sharer).getNextStartedActivityForResult();
        assertEquals("https://game.example/event", screen.intent.getDataString());
        shadowOf(sharer).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertNotNull(ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnSuccess [[Sharer", 5000));
    }

    private Intent nextStarted() {
        // Idling first lets posted startActivity calls run. The call then takes the next intent
        // started from the host, which is null if none was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host.get()).getNextStartedActivity();
    }

    private static void installApp(String packageName) {
        // Registers minimal package info with the shadow package manager so that the SDK's package
        // lookups find the app.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static byte[] png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses an 8 by 8 ARGB bitmap to PNG at quality 100, giving real image bytes for the
        // share and tweet calls.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void facebookLogin() throws Exception {
        start();
        // The user id "fb-42" appears in the success message and is what the backend records under
        // platform 1.
        LoginManager.setUser("fb-42", "Eve", Uri.parse("https://fb.example/eve.png"), "fb-token-eve");
        FacebookPlatform.LoginByFacebook(new String[] {"public_profile"});
        answerFacebookScreen(FacebookLoginActivity.class, Activity.RESULT_OK);
        assertNotNull(ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnSuccess [[Login, fb-42]]", 10000));
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 10000));
        assertNotNull(Accounts.of(backend).byPlatform(1, "fb-42"));
    }

    @Test
    public void facebookLoginCancelledByTheUser() throws Exception {
        start();
        LoginManager.setUser("fb-43", "Fay", Uri.parse("https://fb.example/fb-43.png"), "fb-token-fay");
        FacebookPlatform.LoginByFacebook(new String[] {"public_profile"});
        answerFacebookScreen(FacebookLoginActivity.class, Activity.RESULT_CANCELED);
        // A cancelled Facebook screen gives OnCancel for Login and no delegate message.
        assertEquals("FacebookPlatform.doFacebookCallbackOnCancel [[Login]]",
                ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallback", 5000));

        // A login whose profile never loads is reported as an error after 10 s.
        FacebookPlatform.LoginByFacebook(new String[] {"public_profile"});
        answerFacebookScreen(FacebookLoginActivity.class, Activity.RESULT_OK, false);
        assertEquals("FacebookPlatform.doFacebookCallbackOnError [[Login, Facebook profile not loaded]]",
                ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnError", 5000));
    }

    @Test
    public void twitterLoginThroughOAuthThenTweet() throws Exception {
        backend = BackendStandIn.start();
        // The backend supplies the Twitter settings as system properties, set before the host
        // launches so that the SDK reads them; stop clears them.
        PlatformCommands.twitterProperties(backend).forEach(System::setProperty);
        startAsGuest();
        TwitterPlatform.LoginByTwitter();
        allowOnTwitter();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 10000));
        // The Twitter login is recorded on the backend under platform 6 as "at-tw-user".
        assertNotNull(Accounts.of(backend).byPlatform(6, "at-tw-user"));
        String playerId = LoginMgr.Instance().GetPlayerID();

        TwitterPlatform.PostTweetWithImage("hello", png());
        assertEquals("TwitterPlatform.doTwitterEventPostTweetSucceeded [null]",
                ExampleHostActivity.waitFor("TwitterPlatform.doTwitterEventPostTweet", 10000));
        // Cleared so that the second tweet's waitFor cannot match the first tweet's message.
        ExampleHostActivity.messages.clear();
        TwitterPlatform.PostTweet("hello again");
        assertEquals("TwitterPlatform.doTwitterEventPostTweetSucceeded [null]",
                ExampleHostActivity.waitFor("TwitterPlatform.doTwitterEventPostTweet", 10000));

        // A second login against the same backend: an OAuth round of its own.
        ExampleHostActivity.messages.clear();
        TwitterPlatform.LoginByTwitter();
        allowOnTwitter();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 10000));
        // The second OAuth round must map to the same player as the first login.
        assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
    }

    /** The user allows on the authorisation page the SDK shows, which sends the browser back to the callback URL. */
    private static void allowOnTwitter() throws Exception {
        // Frame 126 is the Twitter authorisation page.
        WebView page = webViewOfFrame(126);
        HttpURLConnection authorise = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header still holds the callback URL for the
        // test to read.
        authorise.setInstanceFollowRedirects(false);
        String callback = authorise.getHeaderField("Location");
        // The callback is reported to the page's WebViewClient as finished loading, and the SDK
        // takes it from there.
        shadowOf(page).getWebViewClient().onPageFinished(page, callback);
    }

    @Test
    public void appleSignInFromThePageConsoleMessage() throws Exception {
        start();
        ApplePlatform.LoginByApple();
        WebView page = webViewOfFrame(125);
        // The Apple frame loads the backend's "apple/login" page.
        assertEquals(backend.url() + "apple/login", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("{\"code\":\"apple-code-gus\"}", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertNotNull(ExampleHostActivity.waitFor("ApplePlatform.doAppleEventSIWASucceeded", 5000));
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 10000));
        // The code from the console message is what the backend records under platform 23.
        assertNotNull(Accounts.of(backend).byPlatform(23, "apple-code-gus"));
    }

    @Test
    public void appleBindThenUnbind() throws Exception {
        startAsGuest();
        ApplePlatform.BindByApple();
        signInWithApple("apple-code-hu");
        // The bind message carries the guest's player id and 23.
        assertEquals("MarsPlatform.doMsgProcessDelegateBindSuccess [[" + LoginMgr.Instance().GetPlayerID() + ", 23]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateBindSuccess", 10000));
        assertTrue(ApplePlatform.IsBindApple());
        ApplePlatform.UnBindApple();
        // Unbinding goes through the Apple sign-in page too, and the same code is given again.
        signInWithApple("apple-code-hu");
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateUnBindSuccess", 10000));
        assertFalse(ApplePlatform.IsBindApple());
    }

    /** Answers the Apple sign-in page the SDK shows as the page does: by a console message with the code. */
    private static void signInWithApple(String code) throws InterruptedException {
        WebView page = webViewOfFrame(125);
        shadowOf(page).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("{\"code\":\"" + code + "\"}", "", 1, ConsoleMessage.MessageLevel.LOG));
        // Polls for up to 500 rounds of a 10 ms waitFor on "-" until the frame leaves 125, so the
        // next step does not act on the old frame.
        for (int i = 0; i < 500 && AccountDialogHost.getInstance().getCurrentFrameID() == 125; i++) {
            ExampleHostActivity.waitFor("-", 10);
        }
    }

    @Test
    public void dmmStoreInitLoginAndOrder() throws Exception {
        start();
        DmmAppStorePlatform dmm = DmmAppStorePlatform.Instance();
        dmm.InitDmmGameStore("dmm-app", false);
        // Init is expected to report 0 with an empty list.
        assertEquals("DmmAppStorePlatform.doEventInitResult [0, []]",
                ExampleHostActivity.waitFor("DmmAppStorePlatform.doEventInitResult", 5000));
        // LoginByDmmAppStore returns 0 at once, and the login success arrives later as a message.
        assertEquals(0, dmm.LoginByDmmAppStore("dmm-user-7"));
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 10000));
        dmm.InitDmmBilling("", "", "");
        assertEquals(0, dmm.CreateUJOrder("pay-1", "301", 1, 120, ""));
        String order = ExampleHostActivity.waitFor("DmmAppStorePlatform.doEvenCreateOrder", 10000);
        // The order message is expected to start with "[0, [UJ"; the order id after that prefix
        // varies, so only the prefix is checked.
        assertTrue(order, order.startsWith("DmmAppStorePlatform.doEvenCreateOrder [0, [UJ"));
        dmm.RequestUJOrderList();
        // One order was created above, so the list count is 1.
        assertEquals("PribevanPlatform.doUJEventUJOrderListCount [[1]]",
                ExampleHostActivity.waitFor("PribevanPlatform.doUJEventUJOrderListCount", 10000));
    }

    @Test
    public void erolabsInitLoginBindLogout() throws Exception {
        start();
        ErolabsPlatform erolabs = ErolabsPlatform.Instance();
        erolabs.InitErolabs("ero-key", false);
        assertEquals("ErolabsPlatform.doErolabsEventInitResult [0, [0]]",
                ExampleHostActivity.waitFor("ErolabsPlatform.doErolabsEventInitResult", 5000));
        // A guest login comes before binding, so the Erolabs uid attaches to this player.
        LoginMgr.Instance().LoginByOneClickV2();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 10000));
        String playerId = LoginMgr.Instance().GetPlayerID();
        erolabs.BindByErolabs("ero-user-1");
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateBindSuccess", 10000));
        erolabs.LogoutErolabs();
        ExampleHostActivity.messages.clear();
        erolabs.LoginByErolabs("ero-user-1");
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 10000));
        // After logging out, a login with the bound uid must return the same player.
        assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
    }

    /** Starts as start() does, then logs in as a guest. */
    private void startAsGuest() throws Exception {
        start();
        LoginMgr.Instance().LoginByOneClickV2();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 20000));
        ExampleHostActivity.messages.clear();
    }

    /** The web view of the frame the SDK shows, once it shows the given frame. */
    private static WebView webViewOfFrame(int frameId) throws InterruptedException {
        // Waits for up to 500 rounds of 10 ms. The assert that follows turns a timeout into a
        // clear failure before the "webview" lookup.
        for (int i = 0; i < 500 && AccountDialogHost.getInstance().getCurrentFrameID() != frameId; i++) {
            ExampleHostActivity.waitFor("-", 10);
        }
        assertEquals(frameId, AccountDialogHost.getInstance().getCurrentFrameID());
        return AccountDialogHost.getInstance().getCurrentFrame().findView("webview");
    }

    @Test
    public void facebookBindThenUnbind() throws Exception {
        startAsGuest();
        LoginManager.setUser("fb-44", "Gil", Uri.parse("https://fb.example/fb-44.png"), "fb-token-gil");
        FacebookPlatform.BindByFacebook();
        answerFacebookScreen(FacebookLoginActivity.class, Activity.RESULT_OK);
        // The bind message carries the guest's player id and 1.
        assertEquals("MarsPlatform.doMsgProcessDelegateBindSuccess [[" + LoginMgr.Instance().GetPlayerID() + ", 1]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateBindSuccess", 10000));
        assertTrue(FacebookPlatform.IsBindFacebook());
        FacebookPlatform.UnBindByFacebook(new String[] {"public_profile"});
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateUnBindSuccess", 10000));
        assertFalse(FacebookPlatform.IsBindFacebook());
    }

    @Test
    public void facebookAsPlatform16WhenTheSettingsSaySo() throws Exception {
        backend = BackendStandIn.start();
        // With this client setting, the Facebook login is recorded under platform 16 instead of 1.
        backend.settings.put("clientSpecialCase", new JSONObject().put("Use_Pribevan_Facebook", "1"));
        start();
        LoginManager.setUser("fb-45", "Hal", Uri.parse("https://fb.example/fb-45.png"), "fb-token-hal");
        LoginMgr.Instance().LoginByFacebook();
        answerFacebookScreen(FacebookLoginActivity.class, Activity.RESULT_OK);
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 10000));
        assertNotNull(Accounts.of(backend).byPlatform(16, "fb-45"));
        FacebookPlatform.UnBindByFacebook();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateUnBindSuccess", 10000));
        // The unbind removes the record under 16 from the backend.
        assertNull(Accounts.of(backend).byPlatform(16, "fb-45"));
    }

    @Test
    public void facebookFriendsRequestsEventsAndPhotoShare() throws Exception {
        start();
        LoginManager.setUser("fb-46", "Ida", Uri.parse("https://fb.example/fb-46.png"), "fb-token-ida");
        FacebookPlatform.RequestFriendList();
        answerFacebookScreen(RequestExtendedPermissionActivity.class, Activity.RESULT_OK);
        // RequestFriendList first asks for permissions. Success for that is reported with the user
        // id, then the friend list with 0 entries.
        assertNotNull(ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnSuccess [[Request_Pemissions, fb-46]]", 5000));
        assertNotNull(ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnSuccess [[FriendList, 0]]", 5000));
        assertEquals(0, FacebookPlatform.GetFriendList().length);
        assertEquals("fb-46", FacebookPlatform.GetGameFBUserID());

        FacebookRequestList.GetRequestList();
        assertNotNull(ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnSuccess [[Send_Request_Data", 5000));
        FacebookRequestList.DeleteRequest("req-1");
        assertNotNull(ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnSuccess [[Delete_Request", 5000));
        // The event logger is initialised before LogEvent. The test checks no message for the
        // event.
        FacebookPlatform.InitAppEventLogger();
        FacebookPlatform.LogEvent("level_up", "1.5", "{\"level\":\"3\"}");

        installApp("com.facebook.katana");
        ShareDialog.setCanShow(true);
        FacebookPlatform.SharePhoto(png());
        answerFacebookScreen(FacebookSharePhotoActivity.class, Activity.RESULT_CANCELED);
        assertNotNull(ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnCancel [[SharePhoto]]", 5000));
        FacebookPlatform.LogOut();
        // LogOut clears Facebook's current access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /** Starts the Facebook activity the SDK started, and answers the screen it opens with the result code. */
    private void answerFacebookScreen(Class<? extends Activity> type, int resultCode) throws InterruptedException {
        answerFacebookScreen(type, resultCode, true);
    }

    private void answerFacebookScreen(Class<? extends Activity> type, int resultCode, boolean profileLoads) throws InterruptedException {
        Intent started = null;
        // Polls for up to 500 rounds of 10 ms until the host has started an activity.
        for (int i = 0; i < 500 && started == null; i++) {
            ExampleHostActivity.waitFor("-", 10);
            started = shadowOf(host.get()).getNextStartedActivity();
        }
        // The started activity must be of the expected type before the test builds it and answers
        // its screen.
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The result is given with null data, so only the result code drives the outcome.
        shadowOf(activity).receiveResult(screen.intent, resultCode, null);
        if (!profileLoads) {
            Profile.setCurrentProfile(null);
        }
        // Idles 200 ms when the profile loads. Otherwise the current profile is cleared and the
        // looper idles 10 s, long enough for the profile poll to give up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(profileLoads ? 200 : 10000));  // the profile poll
    }
}
