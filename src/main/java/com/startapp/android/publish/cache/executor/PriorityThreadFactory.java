/*
 * Supplies PriorityThread instances, so every pool worker runs at background priority.
 */
package com.startapp.android.publish.cache.executor;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory
{
    @Override
    public Thread newThread(final Runnable runnable) {
        return new PriorityThread(runnable);
    }
}
