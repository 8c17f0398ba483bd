/*
 * Grouped listing of items, each addressed by group and item index, giving a URL and per-column
 * string values, plus a release call.
 */
package com.startapp.android.publish.common.vendor.toolkit.cache.source;

public interface CacheSource
{
    int getGroupCount();
    
    int getItemCount(final int group);
    
    String getUrl(final int group, final int item);
    
    String getValue(final int group, final int item, final int column);
    
    void release();
}
