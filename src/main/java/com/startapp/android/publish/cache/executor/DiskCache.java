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
            this.openStorage(2, 52428800L);
        }
        catch (Exception ex) {
            Logger.log("SuperCache", "init Error", ex);
        }
    }
    
    public static DiskCache getInstance() {
        return DiskCache.instance;
    }
    
    public static DiskCache getInstance(final Context context) {
        if (DiskCache.instance == null) {
            DiskCache.instance = new DiskCache(context);
        }
        return DiskCache.instance;
    }
    
    private void incrementCount() {
        final SharedPreferences sharedPreferences = DiskCache.appContext.getSharedPreferences("", 0);
        sharedPreferences.edit().putInt("SuperCache", 1 + sharedPreferences.getInt("SuperCache", 0)).commit();
    }
    
    public CacheEditor openEditor(final String s) throws IOException {
        return new CacheEditor(this, s);
    }
    
    public void openStorage(final int n, final long n2) throws IOException {
        DiskCache.cacheStorage = DiskLruCache.open(StorageUtils.getCacheDir(DiskCache.appContext, "SuperCache"), 1, n, n2);
    }
    
    public void setSource(final CacheSource source) {
        Validation.check(source);
        this.source = source;
        this.loadSource();
    }
    
    public synchronized boolean addEntry(final String s, final String s2) {
        final boolean defaultResult = false;
        final String replace = s.replace("http://", "").replace("https://", "");
        boolean result = defaultResult;
        if (DiskCache.instance.entries.get(replace) == null) {
            DiskCache.instance.entries.put(replace, s2);
            this.incrementCount();
            result = true;
        }
        return result;
    }
    
    public int size() {
        return DiskCache.instance.entries.size();
    }
    
    public synchronized String get(final String s) {
        return DiskCache.instance.entries.get(s.replace("http://", "").replace("https://", ""));
    }
    
    public int getCount() {
        return DiskCache.appContext.getSharedPreferences("", 0).getInt("SuperCache", 0);
    }
    
    public String getDirectory() {
        return DiskCache.cacheStorage.getDirectory().getAbsolutePath();
    }
    
    protected synchronized void loadSource() {
        final int groupCount = this.source.getGroupCount();
        int n;
        int count;
        int i;
        String replace;
        String replace2;
        for (n = 0; n < groupCount; ++n) {
            count = this.source.getItemCount(n);
            i = 0;
            while (i < count) {
                replace = this.source.getUrl(n, i).replace("http://", "");
                replace2 = replace.replace("https://", "");
                if (DiskCache.instance.entries.get(replace2) == null) {
                    DiskCache.instance.entries.put(replace2, this.source.getValue(n, i, 0));
                }
                ++i;
            }
        }
    }
    
    public void release() {
        try {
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
