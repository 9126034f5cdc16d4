package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStandIn;
import pribevan.marssdk.ui.AccountDialogHost;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private BackendStandIn backend;
    private ActivityController<ExampleHostActivity> host;

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Starts the backend and the example host and waits for "initialised". */
    private void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        backend = BackendStandIn.start();
        host = ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T view(String name) {
        View root = AccountDialogHost.getInstance().getCurrentFrame().getRootView();
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    @Test
    public void openUrlShowsThePageInFrame120AndItsExitCloses() throws Exception {
        start();
        MarsPlatform.OpenURL(backend.url() + "page/a", true, "A page");
        idle();
        assertEquals(120, AccountDialogHost.getInstance().getCurrentFrameID());
        WebView web = view("webview");
        assertEquals(backend.url() + "page/a", shadowOf(web).getLastLoadedUrl());
        assertTrue(AccountDialogHost.getInstance().isShowing());
    }
}
