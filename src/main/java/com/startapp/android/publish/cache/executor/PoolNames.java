/*
 * Holds one static StringBuilder shared process-wide, created when the class loads.
 */
package com.startapp.android.publish.cache.executor;

final class PoolNames
{
    static final StringBuilder sharedBuilder;
    
    static {
        sharedBuilder = new StringBuilder();
    }
}
