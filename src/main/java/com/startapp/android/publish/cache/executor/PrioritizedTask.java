/*
 * Runnable task that also reports its Priority and an integer sequence number.
 */
package com.startapp.android.publish.cache.executor;

public interface PrioritizedTask extends Runnable
{
    Priority getPriority();
    
    int getSequence();
}
