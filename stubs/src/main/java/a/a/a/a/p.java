package a.a.a.a;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (obfuscated name a.a.a.a.p): an
 * android.app.Activity whose f() gives the fragment manager wrapper u.
 */
public class p extends Activity {
    private u manager;

    /** getSupportFragmentManager() */
    public u f() {
        if (manager == null) {
            manager = new u(getFragmentManager());
        }
        return manager;
    }
}
