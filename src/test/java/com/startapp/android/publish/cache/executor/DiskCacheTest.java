/*
 * Robolectric tests of the DiskCache singleton, each starting from a fresh instance because setUp
 * gets it with a context and tearDown releases it. They expect one shared instance rooted at the
 * SuperCache folder in the cache directory. Committed content should stay ready across a release
 * and reopen. A URL should register only once whether given as http or https, and concurrent
 * registrations should lose nothing. A source's groups should all load without replacing entries
 * that were already there.
 */
package com.startapp.android.publish.cache.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.startapp.android.publish.common.vendor.toolkit.cache.source.CacheSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest
{
    private Context context;
    private DiskCache cache;

    @Before
    public void setUp() {
        this.context = RuntimeEnvironment.getApplication();
        this.cache = DiskCache.getInstance(this.context);
    }

    @After
    public void tearDown() {
        DiskCache.getInstance().release();
    }

    /**
     * The test expects an editor opened for a key that has never been committed to be not ready;
     * the bytes written and the commit are what make it ready.
     */
    private void store(final String key, final String content) throws Exception {
        final CacheEditor editor = this.cache.openEditor(key);
        assertFalse(editor.isReady());
        editor.getOutputStream().write(content.getBytes());
        editor.commit();
    }

    @Test
    public void opensOneCacheUnderSuperCacheAndReopensItAfterRelease() throws Exception {
        // Once created, the no-argument getter returns the same instance, and so does calling
        // again with a context.
        assertSame(this.cache, DiskCache.getInstance());
        assertSame(this.cache, DiskCache.getInstance(this.context));
        assertEquals(new File(this.context.getCacheDir(), "SuperCache").getAbsolutePath(), this.cache.getDirectory());
        this.store("kept", "body");

        final DiskCache released = this.cache;
        released.release();
        // After release the no-argument getter gives null until a context is supplied again.
        assertNull(DiskCache.getInstance());
        this.cache = DiskCache.getInstance(this.context);

        assertNotSame(released, this.cache);
        // The new instance sees "kept" as ready, so committed content is expected to persist on
        // disk across a release.
        assertTrue(this.cache.openEditor("kept").isReady());
    }

    @Test
    public void committedContentIsReadyUnderItsKey() throws Exception {
        this.store("video_1-a", "hello");

        assertTrue(this.cache.openEditor("video_1-a").isReady());
        // The stored record is read directly: column 0 holds the body and column 1 the status
        // string "RDY".
        assertEquals("hello", DiskCache.cacheStorage.get("video_1-a").getString(0));
        assertEquals("RDY", DiskCache.cacheStorage.get("video_1-a").getString(1));
    }

    @Test
    public void registersEachUrlOnceWhateverItsScheme() {
        assertTrue(this.cache.addEntry("http://ads.example/a.mp4", "a"));
        // The https form of a.mp4 counts as the same URL, so it is refused and "other" is never
        // stored, as the https lookup returning "a" shows.
        assertFalse(this.cache.addEntry("https://ads.example/a.mp4", "other"));
        assertTrue(this.cache.addEntry("https://ads.example/b.mp4", "b"));

        assertEquals("a", this.cache.get("https://ads.example/a.mp4"));
        assertEquals("b", this.cache.get("http://ads.example/b.mp4"));
        assertNull(this.cache.get("http://ads.example/c.mp4"));
        // Both size and getCount count distinct URLs, so two here.
        assertEquals(2, this.cache.size());
        assertEquals(2, this.cache.getCount());
    }

    @Test
    public void registersEveryUrlWhenDownloadsFinishTogether() throws Exception {
        // Three threads register disjoint ranges 0-499, 500-999 and 1000-1499, so exactly 1500
        // distinct URLs; any update lost under concurrent addEntry would show as a smaller count.
        final Thread[] threads = new Thread[3];
        for (int t = 0; t < threads.length; ++t) {
            final int first = 500 * t;
            threads[t] = new Thread(() -> {
                for (int i = first; i < first + 500; ++i) {
                    this.cache.addEntry("http://ads.example/" + i, "k" + i);
                }
            });
            threads[t].start();
        }
        for (final Thread thread : threads) {
            thread.join();
        }

        assertEquals(1500, this.cache.size());
        assertEquals(1500, this.cache.getCount());
    }

    @Test
    public void loadsEveryGroupOfASourceAndKeepsEarlierEntries() {
        try {
            // A null source is expected to throw IllegalArgumentException and nothing else.
            this.cache.setSource(null);
            fail("a null source was taken");
        }
        catch (IllegalArgumentException expected) {}
        // Registered first so that the source's https a.mp4 collides with it.
        this.cache.addEntry("http://ads.example/a.mp4", "earlier");

        this.cache.setSource(new CacheSource() {
            private final String[][] urls = { { "https://ads.example/a.mp4", "http://ads.example/b.mp4" }, { "https://ads.example/c.mp4" } };

            public int getGroupCount() {
                return this.urls.length;
            }

            public int getItemCount(final int group) {
                return this.urls[group].length;
            }

            public String getUrl(final int group, final int item) {
                return this.urls[group][item];
            }

            public String getValue(final int group, final int item, final int column) {
                // A value encodes group, item and column, so b.mp4 (group 0, item 1, column 0)
                // gives "v010" and c.mp4 (group 1, item 0) gives "v100"; the expected values show
                // column 0 is the one stored.
                return "v" + group + item + column;
            }

            public void release() {}
        });

        // Three distinct URLs result: a keeps "earlier" while b and c come from the source.
        assertEquals(3, this.cache.size());
        assertEquals("earlier", this.cache.get("http://ads.example/a.mp4"));
        assertEquals("v010", this.cache.get("https://ads.example/b.mp4"));
        assertEquals("v100", this.cache.get("http://ads.example/c.mp4"));
    }
}
