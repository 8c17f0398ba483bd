/*
 * Wraps one DiskLruCache entry for a download. The constructor either finds a finished entry and
 * opens its stored content for reading, or starts a fresh edit whose value 0 receives the
 * downloaded bytes. The caller writes through getOutputStream. It then calls commit to mark the
 * entry finished and reopen it for reading, or abort to drop the partial edit.
 */
package com.startapp.android.publish.cache.executor;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CacheEditor
{
    final DiskCache cache;
    private String key;
    private boolean ready;
    private InputStream inputStream;
    private OutputStream outputStream;
    private DiskLruCache.Snapshot snapshot;
    private DiskLruCache.Editor editor;
    
    // Value 1 of an entry holds the "RDY" marker once its content was fully written.
    public CacheEditor(final DiskCache cache, String key) throws IOException {
        this.cache = cache;
        this.key = key;
        this.snapshot = DiskCache.cacheStorage.get(key);
        if (this.snapshot == null) {
            this.editor = DiskCache.cacheStorage.edit(key);
            this.ready = false;
            this.outputStream = this.editor.newOutputStream(0);
        }
        else {
            this.ready = this.snapshot.getString(1).equals("RDY");
            if (!this.ready) {
                this.inputStream = null;
                // An entry without the marker is treated as incomplete and removed. No editor is
                // opened on this path, so editor and outputStream stay null and ready stays false.
                DiskCache.cacheStorage.remove(key);
            }
            else {
                this.inputStream = this.snapshot.getInputStream(0);
            }
        }
    }
    
    public final OutputStream getOutputStream() {
        return this.outputStream;
    }
    
    public final boolean isReady() {
        return this.ready;
    }
    
    public final void commit() {
        if (!this.ready) {
            // ready is set before the writes below, so commit does its work at most once, even if
            // a later step throws.
            this.ready = true;
            try {
                // Writing the marker into value 1 before committing is what lets a later
                // constructor on the same key see the entry as ready.
                this.editor.newOutputStream(1).write("RDY".getBytes());
                this.editor.commit();
                this.snapshot = DiskCache.cacheStorage.get(this.key);
                this.inputStream = this.snapshot.getInputStream(0);
            }
            catch (Exception ex) {}
        }
    }
    
    public final void abort() {
        if (!this.ready && this.editor != null) {
            try {
                this.outputStream.close();
                this.editor.abort();
            }
            catch (Exception ex) {}
        }
    }
}
