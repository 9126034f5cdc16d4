/*
 * Starts the SDK through the example host against a BackendStandIn and checks the message strings
 * the host records. The three cases are: initialisation completes and the settings reply arrives;
 * a port with no listener ends in an init failure with code -100; and constructing UnityPlugin
 * lets MarsPlatform.UnityFC_OpenMainFrame show the account dialog on frame 109. Each wait on
 * ExampleHostActivity.waitFor is capped at 20000 ms. The backend is stopped in finally, so its
 * port is released even when an assertion fails.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.unity.UnityPlugin;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backend.BackendStandIn;
import pribevan.marssdk.ui.AccountDialogHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startReachesInitialisedThroughTheBackend() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        try {
            ExampleHostRun.launch(backend.url());
            // assertNotNull fails the test when waitFor gives null for this prefix within the
            // 20000 ms limit.
            assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
            assertTrue(ExampleHostActivity.messages.contains("MarsPlatform.doMsgProcessGetSettingComplete [[]]"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void startWithNothingListeningReportsFailure() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // that port with nothing listening, so the SDK's first request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ExampleHostRun.launch("http://127.0.0.1:" + port + "/");
        // The prefix without Completed or Failed matches either outcome, so the assertion shows
        // which one arrived rather than only timing out.
        assertEquals("MarsPlatform.doMsgProcessInitMSDKFailed [[-100]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDK", 20000));
    }

    @Test
    public void unityPluginOpensTheMainFrame() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        try {
            // A fresh frame host: an earlier test's one keeps a dialog of that test's activity.
            java.lang.reflect.Field host = AccountDialogHost.class.getDeclaredField("instance");
            host.setAccessible(true);
            host.set(null, null);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new UnityPlugin(activity, backend.url());
            MarsPlatform.UnityFC_OpenMainFrame();
            // Idling the main looper runs the work the open call posted to the main thread, so the
            // dialog and its frame exist before the asserts read them.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(109, AccountDialogHost.getInstance().getCurrentFrameID());
            assertTrue(AccountDialogHost.getInstance().isShowing());
        } finally {
            backend.stop();
        }
    }
}
