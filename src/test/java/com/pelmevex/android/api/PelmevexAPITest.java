/*
 * Drives PelmevexAPI through its public calls against a local AdServer and asserts the exact order
 * of listener callbacks. The engine works on its own threads and through service commands, so
 * every wait goes through PelmeVexHost.waitFor, which delivers those commands and idles the main
 * looper while polling. Each test runs start before loading; tearDown destroys the engine and runs
 * the resulting service commands before stopping the server.
 */
package com.pelmevex.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.PelmeVexHost;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.Tracker;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.workflow.PelmeVexRuntime;
import com.pelmevex.server.AdServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The engine as plugin.pelmeVex drives it, against the local ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class PelmevexAPITest {

    private final List<String> events = new ArrayList<>();
    /**
     * The proxy turns every listener callback into "method firstArgument", for example "onAdReady
     * level1". Returning null suffices for void methods.
     */
    private final IAdEventsListener listener = (IAdEventsListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{IAdEventsListener.class}, (proxy, method, args) -> {
                events.add(method.getName() + " " + args[0]);
                return null;
            });
    private AdServer server;
    private Activity activity;
    private IPelmevexAPI api;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(0);
        // ad1.html refers to logo.png, so loading level1 needs both files.
        server.serve("level1", Map.of("ad1.html", "<img src=logo.png>".getBytes(StandardCharsets.UTF_8),
                "logo.png", new byte[]{1, 2, 3}));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = PelmevexAPI.getInstance();
    }

    @After
    public void tearDown() {
        // onDestroy only queues service commands; runServices delivers them so the engine stops
        // while the server is still up.
        api.onDestroy(activity);
        PelmeVexHost.runServices();
        server.stop();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        PelmeVexHost.waitFor(done, events);
    }

    private void waitFor(String event) throws InterruptedException {
        waitFor(() -> events.contains(event));
    }

    private void start() throws InterruptedException {
        // Resuming comes first because callbacks that finish while paused are held back, and
        // onStarted would otherwise not arrive.
        api.onResume(activity);
        api.initialize(activity, server.manifestUrl(), "app-1", listener);
        waitFor("onStarted started");
    }

    /** Connections still established to the ad server, from Linux's TCP tables. */
    private long openConnections() throws IOException {
        // /proc/net/tcp writes ports as four uppercase hex digits after a colon, so port 8080
        // becomes ":1F90".
        String port = String.format(":%04X", URI.create(server.url("/")).getPort());
        long open = 0;
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                String[] fields = line.trim().split("\\s+");
                // fields[2] is the remote address and fields[3] the state, where 01 means
                // established. A connection is counted only when its far end is the server's port.
                // The header line never matches.
                open += fields[2].endsWith(port) && fields[3].equals("01") ? 1 : 0;
            }
        }
        return open;
    }

    private AdViewActivity show(String zone) {
        // The ad screen is started from the main looper, so idling lets Robolectric record the
        // intent, which is then built into a real activity.
        api.show(activity, zone);
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(AdViewActivity.class, screen).setup().get();
    }

    @Test
    public void loadsShowsAndReportsTheAdScreensClickRewardAndClose() throws Exception {
        start();
        api.load(activity, "unknown");
        waitFor("onAdUnavailable unknown");
        api.load(activity, "level1");
        waitFor("onAdReady level1");

        AdViewActivity screen = show("level1");
        File page = new File(activity.getDir("pelmevex", 0), "ad1.html");
        // The creative is saved under the app's pelmevex directory and opened from there, byte for
        // byte as served.
        assertEquals("file://" + page, screen.getIntent().getStringExtra("url"));
        assertEquals("<img src=logo.png>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        screen.openURL("https://shop.example/offer");
        screen.rewardConfirmation();
        screen.close();
        waitFor("onAdClosed level1");

        assertEquals(List.of("onStarted started", "onAdUnavailable unknown", "onAdReady level1",
                "onAdShown level1", "onAdClicked level1", "onAdRewardConfirmation level1", "onAdClosed level1"), events);
        assertTrue(screen.isFinishing());
        // The first request the engine makes is the manifest POST.
        assertEquals("POST /v2/manifest", server.requests.get(0));
    }

    @Test
    public void aLoadedZoneIsAnsweredAgainWithoutAskingTheServer() throws Exception {
        start();
        api.load(activity, "level1");
        waitFor("onAdReady level1");
        int requests = server.requests.size();

        api.load(activity, "level1");
        // The events are onStarted, the first ready and this second ready.
        waitFor(() -> events.size() == 3);

        assertEquals("onAdReady level1", events.get(2));
        // The repeat load is answered from what was already loaded; the server sees no new
        // request.
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void loadsAndClosesThatEndWhileNoListenerIsSetAreReplayedOnceOnResume() throws Exception {
        start();
        api.load(activity, "level1");
        // Pausing before the load completes means onAdReady is held; the wait checks the service
        // state instead of events.
        api.onPause(activity);
        waitFor(() -> PelmeVexService.getByZone("level1") != null && PelmeVexService.getByZone("level1").isLoaded());
        assertFalse(events.contains("onAdReady level1"));
        api.onResume(activity);
        waitFor("onAdReady level1");

        AdViewActivity screen = show("level1");
        api.onPause(activity);
        screen.close();
        api.onResume(activity);
        waitFor("onAdClosed level1");
        // A second pause and resume must not deliver the held events again.
        api.onPause(activity);
        api.onResume(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("onStarted started", "onAdReady level1", "onAdShown level1", "onAdClosed level1"), events);
    }

    @Test
    public void aCreativeWithoutAPageOrAnUnreachableServerLeavesTheZoneUnavailable() throws Exception {
        // nopage serves no ad1.html, so its creative has no page.
        server.serve("nopage", Map.of("logo2.png", new byte[]{4}));
        File stale = new File(activity.getDir("pelmevex", 0), "old.png");
        assertTrue(stale.createNewFile());
        start();
        api.load(activity, "nopage");
        waitFor("onAdUnavailable nopage");
        // Loading clears files left from earlier in the pelmevex directory.
        assertFalse(stale.exists());

        server.stop();
        api.load(activity, "level1");
        waitFor("onAdUnavailable level1");
    }

    @Test
    public void aStoppedEngineLeavesNoManifestThreadBehind() throws Exception {
        start();
        api.onDestroy(activity);
        PelmeVexHost.runServices();
        // The manifest thread ends asynchronously, so the test polls until no live thread has a
        // frame in ManifestManagerImpl.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(ManifestManagerImpl.class.getName())));
    }

    @Test
    public void downloadsThatTheServerRefusesHandTheirConnectionsBack() throws Exception {
        PelmeVexRuntime http = new PelmeVexRuntime(null);
        URI missing = new URI(server.url("/asset/missing.png"));
        // i runs from 0 to 100, which is 101 requests. If a 404 kept its connection, the request
        // beyond the limit of 100 would not fail with this message.
        for (int i = 0; i <= 100; i++) { // the client keeps at most 100 connections to one server
            Exception refused = assertThrows(Exception.class, () -> http.doStringGet(missing, "UTF-8", null));
            assertEquals(missing + " failed to download. HttpResponse: 404", refused.getMessage());
        }
    }

    @Test
    public void aTrackerEventWhoseValueHasASpaceIsSentAndLeavesNoConnectionOpen() throws Exception {
        // %VALUE% is filled with "Closed by user", so the request URL must carry spaces.
        new Tracker("apptrak", server.url("/asset/logo.png?value=%VALUE%"), null, false)
                .postEvent(TrackerManager.OnPause, "Closed by user", Macros.getInstance(), null);
        assertEquals(List.of("GET /asset/logo.png"), server.requests);
        // Checked right after postEvent returns, so the response must already be closed.
        assertEquals(0, openConnections());
    }
}
