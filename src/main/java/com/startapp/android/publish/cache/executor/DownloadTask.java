/*
 * A runnable that downloads one URL into the disk cache under a given key. It carries a priority
 * and a creation sequence that PriorityFutureTask uses for ordering. run names the worker thread
 * after the URL, opens a CacheEditor and stops if the entry is already ready. Otherwise it streams
 * the HTTP body into the editor, commits it and registers the URL with DiskCache.
 * DiskCache.getInstance(Context) must have been called beforehand, because run uses the
 * no-argument getInstance.
 */
package com.startapp.android.publish.cache.executor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask implements PrioritizedTask
{
    /**
     * Shared by all tasks, so ids rise in construction order starting at 1; among equal
     * priorities, lower ids run first.
     */
    private static final AtomicInteger idCounter;
    private static final ThreadLocal<StringBuilder> builders;
    private static final Object lock;
    String cacheKey;
    final int id;
    Priority priority = Priority.NORMAL;
    String url;
    boolean useCache;
    
    static {
        lock = new Object();
        builders = new ThreadNameBuilder();
        idCounter = new AtomicInteger();
    }
    
    public DownloadTask(final String url, final boolean useCache, final String cacheKey) {
        this.id = DownloadTask.idCounter.incrementAndGet();
        this.url = url;
        this.useCache = useCache;
        this.cacheKey = cacheKey;
    }
    
    public DownloadTask(final String url, final boolean useCache, final String cacheKey, final Priority priority) {
        this(url, useCache, cacheKey);
        this.priority = priority;
    }
    
    @Override
    public Priority getPriority() {
        return this.priority;
    }
    
    @Override
    public int getSequence() {
        return this.id;
    }
    
    // Keeps the 12-character "Blockbuster-" prefix and replaces the rest with the given text.
    static void setThreadName(final String name) {
        final StringBuilder builder = DownloadTask.builders.get();
        builder.ensureCapacity(12 + name.length());
        builder.replace(12, builder.length(), name);
        Thread.currentThread().setName(builder.toString());
    }
    
    @Override
    public void run() {
        InputStream inputStream = null;
        CacheEditor openEditor = null;
        try {
            try {
                setThreadName(this.url);
                openEditor = DiskCache.getInstance().openEditor(this.cacheKey);
                // An entry already committed earlier ends the task without any network access; the
                // finally block still resets the thread name.
                if (openEditor.isReady()) {
                    return;
                }
                final HttpURLConnection connection = (HttpURLConnection)new URL(this.url).openConnection();
                connection.setUseCaches(true);
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                // Reading the response code forces the request, but the code itself is not
                // checked. For error statuses getInputStream throws, which lands in the outer
                // catch.
                connection.getResponseCode();
                inputStream = connection.getInputStream();
                if (openEditor.isReady()) {
                    return;
                }
                // Copies in 256-byte chunks until read returns -1 at the end of the stream.
                final byte[] buffer = new byte[256];
                while (true) {
                    final int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    openEditor.getOutputStream().write(buffer, 0, read);
                }
                openEditor.commit();
                // The URL is added to the map only after commit returns.
                DiskCache.getInstance().addEntry(this.url, this.cacheKey);
            }
            finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                finally {
                    // Runs even on early return or failure, so idle workers always carry this
                    // name.
                    Thread.currentThread().setName("Blockbuster-Idle");
                }
            }
        }
        catch (Exception ex) {
            // Any failure, including a 10 s read timeout or a 15 s connect timeout, discards the
            // partial edit. openEditor is still null if opening the editor itself failed.
            if (openEditor != null) {
                openEditor.abort();
            }
            ex.printStackTrace();
        }
    }
}
