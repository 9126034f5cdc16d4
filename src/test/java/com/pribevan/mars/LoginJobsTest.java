package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;
import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private BackendStandIn backend;

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    /** Starts the backend and the example host and waits until the SDK is initialised. */
    private void start() throws Exception {
        backend = BackendStandIn.start();
        ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
    }

    @Test
    public void guestLoginV2EndsInLoginSuccess() throws Exception {
        start();
        LoginMgr.Instance().LoginByOneClickV2();
        String success = ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 20000);
        assertNotNull(success);
        Accounts.Account account = Accounts.of(backend).byPlayerId(LoginMgr.Instance().GetPlayerID());
        assertEquals("MarsPlatform.doMsgProcessDelegateSuccess [[" + account.token + ", " + account.session + ", "
                + account.passKey + "]]", success);
    }
}
