package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.pribevan.mars.bridge.MarsLogReporterBirdge;
import com.pribevan.mars.bridge.NetworkStateBridge;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private BackendStandIn backend;

    /** Starts the backend and the example host and waits until the SDK reports it is initialised. */
    private void start() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start();
        }
        ExampleHostRun.launch(backend.url());
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void networkStateAnswersFromTheDevice() throws Exception {
        start();
        NetworkStateBridge bridge = NetworkStateBridge.getInstance();
        assertTrue(bridge.IsNetworkConnect());
        assertFalse(bridge.IsWiFiConnect());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertTrue(bridge.IsWiFiConnect());
        assertTrue(bridge.IsVPN());
        assertEquals("WIFI", bridge.GetNetworkType());
        assertFalse(bridge.IsNotMetered());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NONE", bridge.GetCellularType());
    }

    @Test
    public void logLinesReachTheGameAtTheServersLevel() throws Exception {
        backend = BackendStandIn.start();
        backend.settings.put("marsLogReport", new JSONObject()
                .put("log_report_enabled", true).put("crash_report_enabled", true).put("reportLevel", 3));
        start();
        UjLog.LogWarn("a warning");
        UjLog.LogErr("an error");
        assertEquals("MarsLogReporterBirdge.doEventLogReportResult [3, [[MARS] an error]]",
                ExampleHostActivity.waitFor("MarsLogReporterBirdge.doEventLogReportResult", 2000));
        assertFalse(ExampleHostActivity.messages.toString().contains("a warning"));
        MarsLogReporterBirdge.getInstance().setLogReportThreshold(4);
        UjLog.LogWarn("a second warning");
        assertTrue(ExampleHostActivity.messages.contains(
                "MarsLogReporterBirdge.doEventLogReportResult [4, [[MARS] a second warning]]"));
    }

    @Test
    public void anUncaughtExceptionIsReportedOnceAndHandedOn() throws Exception {
        backend = BackendStandIn.start();
        backend.settings.put("marsLogReport", new JSONObject().put("crash_report_enabled", true));
        start();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread worker = new Thread("worker");
        handler.uncaughtException(worker, new IllegalStateException("boom"));
        handler.uncaughtException(worker, new IllegalStateException("again"));
        String report = ExampleHostActivity.waitFor("MarsLogReporterBirdge.doEventCrashReportResult", 2000);
        assertTrue(report, report.startsWith("MarsLogReporterBirdge.doEventCrashReportResult [3, [FATAL EXCEPTION: worker"));
        assertTrue(report.contains("IllegalStateException: boom"));
        assertEquals(1, ExampleHostActivity.messages.stream().filter(m -> m.contains("CrashReport")).count());
    }
}
