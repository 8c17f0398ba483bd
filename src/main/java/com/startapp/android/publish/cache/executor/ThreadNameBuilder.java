package com.startapp.android.publish.cache.executor;

final class ThreadNameBuilder extends ThreadLocal
{
    protected final StringBuilder newBuilder() {
        return new StringBuilder("Blockbuster-");
    }
    
    @Override
    protected final Object initialValue() {
        return this.newBuilder();
    }
}
