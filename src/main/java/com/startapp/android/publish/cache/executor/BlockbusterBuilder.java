/*
 * Per-thread StringBuilder seeded with the "Blockbuster-" prefix, created the first time each
 * thread calls get().
 */
package com.startapp.android.publish.cache.executor;

final class BlockbusterBuilder extends ThreadLocal<StringBuilder>
{
    protected final StringBuilder newBuilder() {
        return new StringBuilder("Blockbuster-");
    }
    
    @Override
    protected final StringBuilder initialValue() {
        return this.newBuilder();
    }
}
