package com.startapp.android.publish.cache.executor;

final class BlockbusterBuilder extends ThreadLocal
{
    protected final StringBuilder newBuilder() {
        return new StringBuilder("Blockbuster-");
    }
    
    @Override
    protected final Object initialValue() {
        return this.newBuilder();
    }
}
