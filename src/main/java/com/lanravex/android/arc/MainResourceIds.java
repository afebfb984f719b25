/*
 * Exposes a single id, main, assigned in the static initializer.
 */
package com.lanravex.android.arc;

public final class MainResourceIds {
    public static final int main;

    static {
        main = 2131296256;
    }
}
