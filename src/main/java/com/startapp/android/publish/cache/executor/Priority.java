/*
 * Declaration order matters: PriorityFutureTask compares ordinals, so HIGH runs before NORMAL and
 * LOW.
 */
package com.startapp.android.publish.cache.executor;

public enum Priority
{
    LOW, 
    NORMAL, 
    HIGH;
}
