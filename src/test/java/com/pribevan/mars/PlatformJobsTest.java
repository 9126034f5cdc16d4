package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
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

import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.PlatformProxyActivity;
import com.pribevan.mars.platform.SocialMediaPlatform;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.pribevan.mars.platform.PlayGameServicePlatform;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    private BackendStandIn backend;

    private ActivityController<ExampleHostActivity> host;

    /** Starts the backend stand-in (unless the test did) and the example host, and waits for "initialised". */
    private void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        if (backend == null) backend = BackendStandIn.start();
        host = ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
    }

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    @Test
    public void googleLogin() throws Exception {
        start();
        GoogleSignIn.setSignedInUser(new GoogleSignInAccount("g1", "ann@example.com", "Ann Lee", "Ann", null, "gtoken-ann"));
        GooglePlatform.LoginByGoogle();
        assertNotNull(ExampleHostActivity.waitFor("GooglePlatform.doEventGooglePlayLoginSuccess", 10000));
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessLogin", 10000));
    }

    @Test
    public void playGamesSync() throws Exception {
        start();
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
        assertEquals("market://details?id=com.instagram.android", nextStarted().getDataString());

        installApp("jp.naver.line.android");
        SocialMediaPlatform.Instance().SharePhotoToLine(png());
        PlatformProxyActivity proxy = Robolectric.buildActivity(PlatformProxyActivity.class, nextStarted()).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(proxy).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jp.naver.line.android", send.getPackage());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        IntentSender chosen = chooser.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        chosen.sendIntent(proxy, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("jp.naver.line.android", "jp.naver.line.android.ShareActivity")), null, null);
        assertNotNull(ExampleHostActivity.waitFor("SocialMediaPlatform.doCallbackSharePhotoOnSend [[Line]]", 5000));
        shadowOf(proxy).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertNotNull(ExampleHostActivity.waitFor("SocialMediaPlatform.doCallbackSharePhotoOnSuccess [[Line]]", 5000));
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
    public void facebookShareLink() throws Exception {
        start();
        installApp("com.facebook.katana");
        ShareDialog.setCanShow(true);
        FacebookPlatform.ShareLink("https://game.example/event");
        Activity sharer = Robolectric.buildActivity(FacebookSharerActivity.class, nextStarted()).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(sharer).getNextStartedActivityForResult();
        assertEquals("https://game.example/event", screen.intent.getDataString());
        shadowOf(sharer).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertNotNull(ExampleHostActivity.waitFor("FacebookPlatform.doFacebookCallbackOnSuccess [[Sharer", 5000));
    }

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host.get()).getNextStartedActivity();
    }

    private static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static byte[] png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
