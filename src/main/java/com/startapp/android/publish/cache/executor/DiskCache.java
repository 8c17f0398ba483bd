package com.startapp.android.publish.cache.executor;

import android.content.Context;
import android.content.SharedPreferences;

import com.startapp.android.publish.common.logging.Logger;
import com.jakewharton.disklrucache.DiskLruCache;
import com.startapp.android.publish.common.vendor.toolkit.cache.source.CacheSource;
import com.startapp.android.publish.common.vendor.toolkit.util.StorageUtils;
import com.startapp.android.publish.common.vendor.toolkit.util.Validation;

import java.io.IOException;
import java.util.HashMap;

public class DiskCache
{
    static DiskLruCache cacheStorage;
    static DiskCache instance;
    private static Context appContext;
    private final String cacheName;
    private HashMap<String, String> entries;
    private CacheSource source;
    
    private DiskCache(final Context context) {
        this.cacheName = "SuperCache";
        DiskCache.appContext = context;
        this.entries = new HashMap<String, String>();
        try {
            // Two values per entry (the content and the ready marker used by CacheEditor) and a
            // limit of 52428800 bytes, which is 50 MiB. A failure is only logged and leaves
            // cacheStorage unset.
            this.openStorage(2, 52428800L);
        }
        catch (Exception ex) {
            Logger.log("SuperCache", "init Error", ex);
        }
    }
    
    public static DiskCache getInstance() {
        // Returns null until getInstance(Context) has run, and again after release.
        return DiskCache.instance;
    }
    
    public static DiskCache getInstance(final Context context) {
        if (DiskCache.instance == null) {
            // Only the first context is kept; later calls ignore their argument.
            DiskCache.instance = new DiskCache(context);
        }
        return DiskCache.instance;
    }
    
    private void incrementCount() {
        final SharedPreferences sharedPreferences = DiskCache.appContext.getSharedPreferences("", Context.MODE_PRIVATE);
        // Read-modify-write of the persisted counter; its only caller here is the synchronized
        // addEntry.
        sharedPreferences.edit().putInt("SuperCache", 1 + sharedPreferences.getInt("SuperCache", 0)).commit();
    }
    
    public CacheEditor openEditor(final String key) throws IOException {
        return new CacheEditor(this, key);
    }
    
    public void openStorage(final int valueCount, final long maxSize) throws IOException {
        DiskCache.cacheStorage = DiskLruCache.open(StorageUtils.getCacheDir(DiskCache.appContext, "SuperCache"), 1, valueCount, maxSize);
    }
    
    public void setSource(final CacheSource source) {
        Validation.check(source);
        this.source = source;
        // Seeds the map immediately, so the source must be readable at the moment it is set.
        this.loadSource();
    }
    
    public synchronized boolean addEntry(final String url, final String key) {
        final String address = url.replace("http://", "").replace("https://", "");
        boolean result = false;
        // An existing entry is kept. A duplicate URL returns false, does not overwrite the key and
        // does not bump the counter.
        if (DiskCache.instance.entries.get(address) == null) {
            DiskCache.instance.entries.put(address, key);
            this.incrementCount();
            result = true;
        }
        return result;
    }
    
    public int size() {
        return DiskCache.instance.entries.size();
    }
    
    public synchronized String get(final String url) {
        return DiskCache.instance.entries.get(url.replace("http://", "").replace("https://", ""));
    }
    
    public int getCount() {
        // Counts successful addEntry calls across runs, whereas size covers only this process's
        // map, including entries seeded from the source.
        return DiskCache.appContext.getSharedPreferences("", Context.MODE_PRIVATE).getInt("SuperCache", 0);
    }
    
    public String getDirectory() {
        return DiskCache.cacheStorage.getDirectory().getAbsolutePath();
    }
    
    protected synchronized void loadSource() {
        final int groupCount = this.source.getGroupCount();
        int group;
        int itemCount;
        int item;
        String address;
        for (group = 0; group < groupCount; ++group) {
            itemCount = this.source.getItemCount(group);
            item = 0;
            while (item < itemCount) {
                // Uses the same prefix stripping as addEntry and takes value index 0 of the item
                // as the cache key. The first occurrence wins on duplicates, and seeding leaves
                // the counter unchanged.
                address = this.source.getUrl(group, item).replace("http://", "").replace("https://", "");
                if (DiskCache.instance.entries.get(address) == null) {
                    DiskCache.instance.entries.put(address, this.source.getValue(group, item, 0));
                }
                ++item;
            }
        }
    }
    
    public void release() {
        try {
            // The steps run in order inside one try. If one throws, the later ones are skipped and
            // the exception is dropped.
            DiskCache.cacheStorage.close();
            DiskCache.instance = null;
            DiskCache.appContext = null;
            this.entries.clear();
            this.entries = null;
            this.source.release();
            this.source = null;
        }
        catch (Exception ex) {}
    }
}
