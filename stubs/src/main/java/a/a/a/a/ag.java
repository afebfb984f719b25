package a.a.a.a;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentTransaction (obfuscated name a.a.a.a.ag), handing
 * on to android.app.FragmentTransaction.
 */
public class ag {
    private final FragmentTransaction transaction;

    public ag(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add(fragment, tag) */
    public ag a(m fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** add(containerId, fragment, tag) */
    public ag a(int containerId, m fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** replace(containerId, fragment, tag) */
    public ag b(int containerId, m fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    /** addToBackStack(name) */
    public ag a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit() */
    public int a() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss() */
    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
