/*
 * Receives the running total of bytes written so far.
 */
package com.lanravex.android.arc.locker.transfer;

public interface ProgressListener {
    void onProgress(long progress);
}
