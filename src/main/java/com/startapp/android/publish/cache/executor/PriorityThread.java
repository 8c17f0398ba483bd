/*
 * Worker thread that lowers itself to Android's background scheduling priority before running its
 * task.
 */
package com.startapp.android.publish.cache.executor;

import android.os.Process;

class PriorityThread extends Thread
{
    public PriorityThread(final Runnable runnable) {
        super(runnable);
    }
    
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
