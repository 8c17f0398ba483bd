/*
 * Robolectric tests that run DownloadTask against a local HTTP server. The server records each
 * path it serves and replies with "body of" and the path, using status 404 for "missing". Paths
 * starting with "hold-" block on latches so downloads can be kept busy on purpose. The first test
 * runs tasks inline on the calling thread. The second blocks three downloads inside a
 * PriorityExecutor so the later ones wait in its queue, then checks the order in which they reach
 * the server.
 */
package com.startapp.android.publish.cache.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest
{
    /**
     * Synchronized because the server's handler threads append to it concurrently.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * firstHold releases only hold-0; otherHolds later releases hold-1 and hold-2.
     */
    private final CountDownLatch firstHold = new CountDownLatch(1);
    private final CountDownLatch otherHolds = new CountDownLatch(1);
    private HttpServer server;
    private DiskCache cache;

    @Before
    public void setUp() throws Exception {
        this.cache = DiskCache.getInstance(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which url reads back.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps a blocked request from stalling the server's other requests.
        this.server.setExecutor(Executors.newCachedThreadPool());
        this.server.createContext("/", this::answer);
        this.server.start();
    }

    @After
    public void tearDown() {
        this.server.stop(0);
        DiskCache.getInstance().release();
    }

    private void answer(final HttpExchange exchange) throws IOException {
        // Strips the leading slash, so "/clip" becomes "clip".
        final String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.equals("hold-0")) {
                // The 10-second timeout stops a failed test from hanging, and the path is recorded
                // only after the wait, so the order of requests follows the order of release.
                this.firstHold.await(10, TimeUnit.SECONDS);
            }
            else if (path.startsWith("hold-")) {
                this.otherHolds.await(10, TimeUnit.SECONDS);
            }
        }
        catch (InterruptedException ex) {}
        this.requests.add(path);
        final byte[] body = ("body of " + path).getBytes();
        exchange.sendResponseHeaders(path.equals("missing") ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String url(final String path) {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/" + path;
    }

    @Test
    public void downloadsIntoTheCacheOnceAndRegistersTheUrl() throws Exception {
        // Only one "clip" request is expected, so the second run must find the key already cached
        // and skip the download.
        new DownloadTask(this.url("clip"), true, "clip").run();
        new DownloadTask(this.url("clip"), true, "clip").run();
        new DownloadTask(this.url("missing"), true, "missing").run();
        // The 404 left key "missing" not ready, so this download under the same key proceeds and
        // its body replaces the failed one.
        new DownloadTask(this.url("found"), true, "missing").run();

        assertEquals("body of clip", DiskCache.cacheStorage.get("clip").getString(0));
        assertEquals("body of found", DiskCache.cacheStorage.get("missing").getString(0));
        assertEquals("clip", this.cache.get(this.url("clip")));
        assertNull(this.cache.get(this.url("missing")));
        assertEquals(Arrays.asList("clip", "missing", "found"), this.requests);
        // The test expects the calling thread to be named "Blockbuster-Idle" after run returns.
        assertEquals("Blockbuster-Idle", Thread.currentThread().getName());
    }

    @Test
    public void queuedDownloadsRunHighestPriorityFirstInSubmissionOrder() throws Exception {
        final PriorityExecutor executor = new PriorityExecutor();
        final List<Future<?>> holds = new ArrayList<Future<?>>();
        // Submitted first; the test relies on these blocked downloads occupying the executor's
        // workers so the next four stay queued.
        for (int i = 0; i < 3; ++i) {
            holds.add(executor.submit(new DownloadTask(this.url("hold-" + i), true, "hold-" + i)));
        }
        final List<Future<?>> queued = new ArrayList<Future<?>>();
        final String[] names = { "low", "high-1", "normal", "high-2" };
        final Priority[] priorities = { Priority.LOW, Priority.HIGH, Priority.NORMAL, Priority.HIGH };
        for (int i = 0; i < names.length; ++i) {
            queued.add(executor.submit(new DownloadTask(this.url(names[i]), true, names[i], priorities[i])));
        }

        // Freeing only hold-0 leaves one worker to drain the queue one task at a time, giving a
        // fixed order: the two HIGH tasks in submission order, then NORMAL, then LOW.
        this.firstHold.countDown();
        for (final Future<?> future : queued) {
            future.get(20, TimeUnit.SECONDS);
        }
        this.otherHolds.countDown();
        for (final Future<?> future : holds) {
            future.get(20, TimeUnit.SECONDS);
        }
        executor.shutdown();

        // Only the first five entries are checked because hold-1 and hold-2 are recorded after
        // otherHolds is released.
        assertEquals(Arrays.asList("hold-0", "high-1", "high-2", "normal", "low"), this.requests.subList(0, 5));
        for (final String name : names) {
            // Each queued download registers its URL under its own key.
            assertEquals(name, this.cache.get(this.url(name)));
        }
    }
}
