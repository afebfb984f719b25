package com.lanravex.android.arc.util;

/**
 * Simple struct for holding memory statistics pertinent to the application.
 */
public final class MemoryStatus {
    /** The number of bytes available on the system. */
    public long availableMemory;
    /** The total bytes of memory for the system. */
    public long totalMemory;

}
