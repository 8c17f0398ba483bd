/*
 * Adapts a PrioritizedTask into a FutureTask whose result is null, and makes it Comparable so the
 * executor's priority queue can order pending work.
 */
package com.startapp.android.publish.cache.executor;

import java.util.concurrent.FutureTask;

final class PriorityFutureTask extends FutureTask<DownloadTask> implements Comparable<PriorityFutureTask>
{
    private final PrioritizedTask task;
    
    public PriorityFutureTask(final PrioritizedTask task) {
        super(task, null);
        this.task = task;
    }
    
    // Higher priority first; equal priorities are ordered by their sequence number.
    public final int compareByPriority(final PriorityFutureTask priorityFutureTask) {
        final Priority priority = this.task.getPriority();
        final Priority otherPriority = priorityFutureTask.task.getPriority();
        if (priority == otherPriority) {
            // Two NORMAL tasks with sequences 4 and 7 give 4 - 7 = -3, so sequence 4 runs first.
            return this.task.getSequence() - priorityFutureTask.task.getSequence();
        }
        else {
            // This HIGH against another LOW gives 0 - 2 = -2, which places HIGH ahead.
            return otherPriority.ordinal() - priority.ordinal();
        }
    }
    
    @Override
    public final int compareTo(final PriorityFutureTask other) {
        return this.compareByPriority(other);
    }
}
