package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

    private void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        backend = BackendStandIn.start();
        ExampleHostRun.launch(backend.url());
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
}
