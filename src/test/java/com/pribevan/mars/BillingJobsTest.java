/*
 * Drives the billing paths of the SDK end to end under Robolectric: each test resets the billing
 * library class, starts the backend and the example host and waits for init; most then log in as a
 * guest, set a character and init Google billing with the key the backend knows. Purchases, order
 * lists, billing config, web billing and ErolabsPlatform coins are checked through the messages
 * the host records, matched by prefix with a 10 s wait. Helpers step the main looper and switch
 * the network by hand to reach a purchase that is paid but not yet verified. Because SDK
 * singletons live on between tests, stop() logs out and resets billing.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingStandIn;
import com.pribevan.mars.bridge.PlayerCharactorBridge;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.BackendStandIn;
import pribevan.marssdk.ui.AccountDialogHost;
import backend.BillingCommands;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    /**
     * One server, character and name shared by login and init; a refusal test switches to
     * character "8".
     */
    private static final String SERVER = "s1", CHARACTER = "7", NAME = "Hero";
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        // Reset before the backend starts, so products and purchase state from an earlier test are
        // gone.
        BillingStandIn.reset();
        backend = BackendStandIn.start();
        ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
    }

    @After
    public void stop() {
        // The SDK's singletons outlive a test here as in one app process: log out as a game does.
        LoginMgr.Instance().ClearMarsInfoForLogin();
        backend.stop();
        BillingStandIn.reset();
    }

    /** Logs in as a guest and sets the character, as a game does before billing. */
    private void login() throws Exception {
        LoginMgr.Instance().LoginByOneClickV2();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 20000));
        PlayerCharactorBridge.getInstance().setCharacterData(CHARACTER, NAME, SERVER);
        // The prefix includes "[0", so only a result beginning with 0 ends the wait.
        assertNotNull(ExampleHostActivity.waitFor("PlayerCharactorBridge.doEventPlayerCharacterDataSetResult [0", 5000));
    }

    /** Logs in, and initialises billing with the key the backend knows and one product in the store. */
    private void loginAndInit() throws Exception {
        login();
        // Priced 990000 micros, which the price getters later give as "0.99", shown as "$0.99" in
        // USD.
        BillingStandIn.addProduct("standin.gem.100", "inapp", 990000, "$0.99", "USD");
        // Init returns 0 at once; success arrives later as doEventInitSucceeded with 1.
        assertEquals(0, GooglePlatform.Instance().InitGoogleIABWithCountryCode(BillingCommands.PLAY_KEY, SERVER, CHARACTER, NAME, "TW"));
        assertEquals("GooglePlatform.doEventInitSucceeded [[1]]", wait("GooglePlatform.doEventInit"));
        // Init also queries the inventory, which must arrive before a test buys.
        assertNotNull(wait("GooglePlatform.doEventQueryInventory"));
    }

    private static String wait(String prefix) throws InterruptedException {
        // Returns null when no message with the prefix arrives within 10 s.
        return ExampleHostActivity.waitFor(prefix, 10000);
    }

    private static int count(String prefix) {
        int count = 0;
        for (String message : ExampleHostActivity.messages) {
            // Counts messages that start with the exact prefix, so "doEventInit" also counts
            // doEventInitSucceeded.
            count += message.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void initWithAKeyTheBackendDoesNotKnowReportsKeyMismatch() throws Exception {
        login();
        // Init returns 0 even with an unknown key; the mismatch arrives only as a message.
        assertEquals(0, GooglePlatform.Instance().InitGoogleIAB("some-other-key", SERVER, CHARACTER, NAME));
        assertEquals("GooglePlatform.doEventRSAKeyNotMatch [[0]]", wait("GooglePlatform.doEventRSAKeyNotMatch"));
        // No init message of any kind follows a key mismatch.
        assertEquals(0, count("GooglePlatform.doEventInit"));
    }

    @Test
    public void initQueriesTheProductsAndTheirPrices() throws Exception {
        loginAndInit();
        String inventory = wait("GooglePlatform.doEventQueryInventory");
        assertTrue(inventory, inventory.startsWith("GooglePlatform.doEventQueryInventory [0, [UJBillingProduct")
                && inventory.contains("\"productId\":\"standin.gem.100\""));
        assertEquals("USD", GooglePlatform.GetSkuCurrency("standin.gem.100"));
        assertEquals("$0.99", GooglePlatform.GetSkuFormatPrice("standin.gem.100"));
        // 990000 micros divided by 1,000,000 gives "0.99".
        assertEquals("0.99", GooglePlatform.GetSkuPrice("standin.gem.100"));
        assertEquals(990000, GooglePlatform.GetSkuPriceAmountMicros("standin.gem.100"));
        // A product not in the store gives "-1" as text and -1 as micros.
        assertEquals("-1", GooglePlatform.GetSkuFormatPrice("standin.gem.500"));
        assertEquals(-1, GooglePlatform.GetSkuPriceAmountMicros("standin.gem.500"));
    }

    @Test
    public void purchaseCancelledByTheUser() throws Exception {
        loginAndInit();
        // Without letNextPurchaseThrough the purchase ends as a user cancel.
        assertEquals(0, GooglePlatform.Instance().DoPurchase("101", "info"));
        assertEquals("GooglePlatform.doEventUserCanceled [[1, ]]", wait("GooglePlatform.doEventUserCanceled"));
        assertEquals(0, count("GooglePlatform.doEventPurchaseSucceeded"));
    }

    @Test
    public void paidPurchaseIsVerifiedByTheBackend() throws Exception {
        loginAndInit();
        BillingStandIn.letNextPurchaseThrough();
        assertEquals(0, GooglePlatform.Instance().DoPurchaseWithoutDelay("101", "info"));
        String succeeded = wait("GooglePlatform.doEventPurchaseSucceeded");
        // The order id is "UJ" followed by digits.
        assertTrue(succeeded, succeeded != null && succeeded.matches("GooglePlatform.doEventPurchaseSucceeded \\[\\[1, UJ\\d+]]"));
        assertEquals("GooglePlatform.doEventRequestGold [[1]]", wait("GooglePlatform.doEventRequestGold"));
    }

    @Test
    public void purchaseOfAProductMissingFromTheStoreFails() throws Exception {
        loginAndInit();
        assertEquals(0, GooglePlatform.Instance().DoPurchase("102", "info"));
        // Item 102 fails with code 67003.
        assertEquals("GooglePlatform.doEventPurchaseFailed [[67003, ]]", wait("GooglePlatform.doEventPurchaseFailed"));
    }

    @Test
    public void purchaseBeforeInitFailsNotInitialised() throws Exception {
        login();
        // Before init the call returns 67039 and reports the same code.
        assertEquals(67039, GooglePlatform.Instance().DoPurchase("101", "info"));
        assertEquals("GooglePlatform.doEventPurchaseFailed [[67039, ]]", wait("GooglePlatform.doEventPurchase"));
    }

    @Test
    public void orderListCountsTheVerifiedOrders() throws Exception {
        loginAndInit();
        BillingStandIn.letNextPurchaseThrough();
        GooglePlatform.Instance().DoPurchase("101", "info");
        assertNotNull(wait("GooglePlatform.doEventPurchaseSucceeded"));
        ExampleHostActivity.messages.clear();
        GooglePlatform.Instance().RequestUJOrderList();
        // One verified purchase gives a count of 1 and one gold request.
        assertEquals("GooglePlatform.doEventUJOrderListCount [[1]]", wait("GooglePlatform.doEventUJOrderListCount"));
        assertEquals("GooglePlatform.doEventRequestGold [[1]]", wait("GooglePlatform.doEventRequestGold"));
        // PribevanPlatform's own order list reports the same count under its own messages.
        assertEquals(0, PribevanPlatform.RequestUJOrderList(SERVER, CHARACTER, NAME));
        assertEquals("PribevanPlatform.doUJEventUJOrderListCount [[1]]", wait("PribevanPlatform.doUJEventUJOrderListCount"));
        assertEquals("PribevanPlatform.doUJEventRequestGold [[1]]", wait("PribevanPlatform.doUJEventRequestGold"));
    }

    @Test
    public void billingConfigGivesTheCountryCode() throws Exception {
        loginAndInit();
        assertEquals(0, GooglePlatform.Instance().getGoogleBillingConfigAsync());
        // The country code comes back empty although init passed "TW".
        assertEquals("GooglePlatform.doEventRequestBillingConfig [0, {\"countryCode\":\"\"}]", wait("GooglePlatform.doEventRequestBillingConfig"));
    }

    @Test
    public void logoutEndsBilling() throws Exception {
        loginAndInit();
        LoginMgr.Instance().ClearMarsInfoForLogin();
        assertNotNull(wait("MarsPlatform.doMsgProcessClearUserInfo"));
        // After logout both calls return 67039, as before init.
        assertEquals(67039, GooglePlatform.Instance().RequestUJOrderList());
        assertEquals(67039, GooglePlatform.Instance().DoPurchase("101", "info"));
        assertEquals("GooglePlatform.doEventPurchaseFailed [[67039, ]]", wait("GooglePlatform.doEventPurchaseFailed"));
    }

    /**
     * Buys item 101 with the device's network lost as Play answers: the purchase can't be sent
     * for verification and waits in the queue. The network is back on return.
     */
    private void buyWhileTheNetworkDrops() throws Exception {
        loginAndInit();
        BillingStandIn.letNextPurchaseThrough();
        assertEquals(0, GooglePlatform.Instance().DoPurchase("101", "info"));
        // Step the main thread to the order's report: Play's answer is then queued behind it.
        for (long end = System.currentTimeMillis() + 10000; count("GooglePlatform.doEventPurchaseUpdated [[101, 0") == 0; ) {
            // Gives up after 10 s.
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Dropping the network before the queued step runs makes it fail with a net error.
        setInternet(false);
        assertNotNull(wait("MarsPlatform.doMsgProcessDelegateNetError"));
        assertEquals(0, count("GooglePlatform.doEventPurchaseSucceeded"));
        // The network is back for the caller's next step.
        setInternet(true);
    }

    private static void setInternet(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A new capabilities object holds no capability until one is added.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Applied to the active network, so the SDK sees internet present or gone.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @Test
    public void unfinishedPurchaseIsVerifiedOnTheNextQuery() throws Exception {
        buyWhileTheNetworkDrops();
        // Querying purchases again finds the unverified purchase and verifies it.
        GooglePlatform.Instance().queryPurchases();
        String succeeded = wait("GooglePlatform.doEventPurchaseSucceeded");
        assertTrue(succeeded, succeeded != null && succeeded.matches("GooglePlatform.doEventPurchaseSucceeded \\[\\[1, UJ\\d+]]"));
    }

    @Test
    public void unfinishedPurchaseIsVerifiedFromPlayAfterTheNextStart() throws Exception {
        buyWhileTheNetworkDrops();
        // The game is closed and started again: only Play's purchase query knows the purchase now.
        ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
        // Init after login queries Play's purchases and verifies the one still waiting.
        loginAndInit();
        String succeeded = wait("GooglePlatform.doEventPurchaseSucceeded");
        assertTrue(succeeded, succeeded != null && succeeded.matches("GooglePlatform.doEventPurchaseSucceeded \\[\\[1, UJ\\d+]]"));
    }

    @Test
    public void purchaseReportedForAnotherCharacterIsRefused() throws Exception {
        buyWhileTheNetworkDrops();
        // The game switches character; billing's next pass reports the waiting purchase as its.
        assertEquals(0, GooglePlatform.Instance().InitGoogleIABWithCountryCode(BillingCommands.PLAY_KEY, SERVER, "8", "Villain", "TW"));
        // The backend refuses it with code 67009, and no success follows.
        assertEquals("GooglePlatform.doEventVerifyFail [[67009]]", wait("GooglePlatform.doEventVerifyFail"));
        assertEquals(0, count("GooglePlatform.doEventPurchaseSucceeded"));
    }

    @Test
    public void playPointsOrderIsClaimed() throws Exception {
        // Added before loginAndInit, so the store holds both products when init queries it.
        BillingStandIn.addProduct("standin.points.rew", "inapp", 0, "0 points", "USD");
        loginAndInit();
        BillingStandIn.letNextPurchaseThrough();
        GooglePlatform.Instance().DoPurchase("201", "info");
        String info = wait("GooglePlatform.doEventGotGPPOrderInfo");
        assertNotNull(info);
        // Takes the order id, a key starting with "GPA", from the JSON object in the message.
        java.util.regex.Matcher order = java.util.regex.Pattern.compile("\\{\"(GPA[^\"]+)\":\\{").matcher(info);
        assertTrue(info, order.find() && info.contains("\"designID\":\"201\""));
        // Claiming that one order gives a gold request with 1.
        GooglePlatform.GPPClaimOrder(new String[] {order.group(1)});
        assertEquals("GooglePlatform.doEventRequestGold [[1]]", wait("GooglePlatform.doEventRequestGold"));

        Thread.sleep(1100); // the purchase flow's one-second throttle
        ExampleHostActivity.messages.clear();
        BillingStandIn.letNextPurchaseThrough();
        GooglePlatform.Instance().DoPurchase("201", "info");
        assertNotNull(wait("GooglePlatform.doEventGotGPPOrderInfo"));
        GooglePlatform.GPPClaimAllOrder();
        // After the second order, claiming all of them reports 2.
        assertEquals("GooglePlatform.doEventRequestGold [[2]]", wait("GooglePlatform.doEventRequestGold"));
        assertEquals(0, count("GooglePlatform.doEventVerifyFail"));
    }

    /** Waits for the web billing frame (4) to show, and returns its page. */
    private static WebView webBillingPage() throws InterruptedException {
        // Polls every 10 s-bounded 10 ms step until frame 4 shows in the host dialog.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (AccountDialogHost.getInstance().isShowing() && AccountDialogHost.getInstance().getCurrentFrameID() == 4) {
                // The WebView is looked up by resource name through UjTools.
                return AccountDialogHost.getInstance().getDialog().findViewById(UjTools.GetResourceId("id", "webview"));
            }
        }
        throw new AssertionError("web billing frame not shown");
    }

    /** The page opens a link, as a tap on it does. */
    private static void tapLink(WebView page, String url) {
        // Passes a GET request from a gesture on the main frame to the page's client, as a tap
        // would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
    }

    @Test
    public void webBillingShowsThePaymentPageAndItsLinksWork() throws Exception {
        loginAndInit();
        PribevanPlatform.StartWebBilling("app1", "uid1", "", "tok1");
        WebView page = webBillingPage();
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(backend.url() + "webbilling?"));
        tapLink(page, "browser://?url=" + backend.url() + "webbilling/terms");
        assertEquals(backend.url() + "webbilling/terms", shadowOf(page).getLastLoadedUrl());
        // The page asks for the microphone: nothing is granted until the user answers, and Cancel denies.
        boolean[] grantedDenied = new boolean[2];
        shadowOf(page).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(backend.url()); }
            public String[] getResources() { return new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { grantedDenied[0] = true; }
            public void deny() { grantedDenied[1] = true; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(grantedDenied[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grantedDenied[1] && !grantedDenied[0]);
        // close:// is the address the page finishes on when it closes itself.
        shadowOf(page).getWebViewClient().onPageFinished(page, "close://");
        // Closing reports an order list count of 0 and hides the dialog.
        assertEquals("PribevanPlatform.doUJEventUJOrderListCount [[0]]", wait("PribevanPlatform.doUJEventUJOrderListCount"));
        assertTrue(!AccountDialogHost.getInstance().isShowing());

        PribevanPlatform.DoPurchase("app1", "uid1", "tok1", "101", "0.99");
        // The ujgoogleplay link with item 101 starts a Google purchase, which ends as a user
        // cancel as before.
        tapLink(webBillingPage(), "ujgoogleplay://?itemid=101");
        assertEquals("GooglePlatform.doEventUserCanceled [[1, ]]", wait("GooglePlatform.doEventUserCanceled"));
    }

    @Test
    public void erolabsEcoinPaysForItemsAndReportsWhenItIsShort() throws Exception {
        login();
        ErolabsPlatform erolabs = ErolabsPlatform.Instance();
        assertEquals(0, erolabs.InitErolabsBilling(SERVER, CHARACTER, NAME, "erolabs-token"));
        // Init returns 0 and reports 0.
        assertEquals("ErolabsPlatform.doErolabsEventBillingInitResult [0, [0]]", wait("ErolabsPlatform.doErolabsEventBillingInitResult"));
        erolabs.UpdateEcoin("erolabs-token");
        // The account holds 300 coins.
        assertEquals("ErolabsPlatform.doErolabsEventUpdateEcoinSucceeded [300, [300]]", wait("ErolabsPlatform.doErolabsEventUpdateEcoin"));
        erolabs.CheckEcoin("erolabs-token", "101", "100");
        // 300 coins cover a cost of 100 for item 101.
        assertEquals("ErolabsPlatform.doErolabsEventCheckEcoinEnough [300, [300, 101, 100]]", wait("ErolabsPlatform.doErolabsEventCheckEcoin"));
        erolabs.DoPurchase("101", "erolabs-token", "order-1");
        assertEquals("ErolabsPlatform.doErolabsEventRequestGold [1, [1]]", wait("ErolabsPlatform.doErolabsEventRequestGold"));
        ExampleHostActivity.messages.clear();
        // The order list reports the same single order again.
        assertEquals(0, erolabs.RequestUJOrderList());
        assertEquals("ErolabsPlatform.doErolabsEventRequestGold [1, [1]]", wait("ErolabsPlatform.doErolabsEventRequestGold"));
        erolabs.DoPurchase("102", "erolabs-token", "order-2");
        // Item 102 fails with code 1003.
        assertEquals("ErolabsPlatform.doErolabsEventPurchaseFailed [1003, [1003]]", wait("ErolabsPlatform.doErolabsEventPurchaseFailed"));
    }
}
