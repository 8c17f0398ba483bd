/*
 * Fixed pool of three worker threads taking work from a PriorityBlockingQueue, so queued tasks run
 * in PriorityFutureTask order rather than submission order. submit wraps each runnable and throws
 * ClassCastException unless it implements PrioritizedTask.
 */
package com.startapp.android.publish.cache.executor;

import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor
{
    public PriorityExecutor() {
        super(3, 3, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), new PriorityThreadFactory());
    }
    
    @Override
    public Future<?> submit(final Runnable runnable) {
        final PriorityFutureTask priorityFutureTask = new PriorityFutureTask((PrioritizedTask)runnable);
        this.execute(priorityFutureTask);
        return priorityFutureTask;
    }
}
