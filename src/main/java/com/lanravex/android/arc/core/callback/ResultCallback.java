package com.lanravex.android.arc.core.callback;

/**
 * Receives the core executable's answer to a text command; null when nothing answered.
 */
public interface ResultCallback {
    void onResult(String result);
}
