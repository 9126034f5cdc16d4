package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.billingclient.api.BillingStandIn;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;
import backend.BillingCommands;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        BillingStandIn.reset();
        backend = BackendStandIn.start();
        ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
    }

    @After
    public void stop() {
        backend.stop();
        BillingStandIn.reset();
    }

    /** Logs in, sets the character as the game does, and initialises billing with the registered key. */
    private void loginAndInit() throws Exception {
        // DEV ONLY until login merges
        com.pribevan.mars.core.LoginMgr.Instance().SetLoginSession("sess1");
        com.pribevan.mars.core.LoginMgr.Instance().SetPassKey("pk1");
        com.pribevan.mars.core.LoginMgr.Instance().SetPlayerID("p1");
        com.pribevan.mars.core.LoginMgr.Instance().CurrentLoginState = com.pribevan.mars.core.LoginMgr.LoginState.LOGIN_SUCCESS;
        backend.register(136, (request, reply) -> reply.add(1361, "0"));
        com.pribevan.mars.bridge.PlayerCharactorBridge.getInstance().setCharacterData("7", "Hero", "s1");
        assertNotNull(ExampleHostActivity.waitFor("PlayerCharactorBridge.doEventPlayerCharacterDataSetResult [0", 5000));
        BillingStandIn.addProduct("standin.gem.100", "inapp", 990000, "$0.99", "USD");
        assertEquals(0, GooglePlatform.Instance().InitGoogleIAB(BillingCommands.PLAY_KEY, "s1", "7", "Hero"));
        assertNotNull(ExampleHostActivity.waitFor("GooglePlatform.doEventInitSucceeded", 5000));
        assertNotNull(ExampleHostActivity.waitFor("GooglePlatform.doEventQueryInventory", 5000));
    }

    @Test
    public void initQueriesProducts() throws Exception {
        System.out.println("PLO provider " + org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider("com.pribevan.tcsmeng.lifecycle-process", 0));
        { java.lang.reflect.Field f = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized"); f.setAccessible(true); System.out.println("PLO dispatcher " + f.get(null)); }
        System.out.println("PLO state " + androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        loginAndInit();
        assertEquals("$0.99", GooglePlatform.GetSkuFormatPrice("standin.gem.100"));
        assertEquals(0, GooglePlatform.Instance().DoPurchase("101", "info"));
        ExampleHostActivity.waitFor("GooglePlatform.doEventUserCanceled", 5000);
        BillingStandIn.letNextPurchaseThrough();
        Thread.sleep(1100);
        assertEquals(0, GooglePlatform.Instance().DoPurchase("101", "info"));
        ExampleHostActivity.waitFor("GooglePlatform.doEventRequestGold", 5000);
        System.out.println(ExampleHostActivity.messages);
    }

    @Test
    public void purchaseBeforeInitFailsNotInitialised() throws Exception {
        assertEquals(67039, GooglePlatform.Instance().DoPurchase("101", "info"));
        assertEquals("GooglePlatform.doEventPurchaseFailed [[67039, ]]", ExampleHostActivity.waitFor("GooglePlatform.doEventPurchase", 5000));
    }
}
