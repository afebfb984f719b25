package a.a.a.a;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the support library's FragmentManager (obfuscated name a.a.a.a.u), handing on to
 * android.app.FragmentManager.
 */
public class u {
    private final FragmentManager manager;
    private final Map<v, FragmentManager.OnBackStackChangedListener> listeners = new HashMap<v, FragmentManager.OnBackStackChangedListener>();

    public u(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction() */
    public ag a() {
        return new ag(manager.beginTransaction());
    }

    /** findFragmentByTag(tag) */
    public m a(String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        return fragment instanceof m ? (m) fragment : null;
    }

    /** popBackStack(name, flags); flags 1 = POP_BACK_STACK_INCLUSIVE */
    public void a(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    /** getBackStackEntryCount() */
    public int b() {
        return manager.getBackStackEntryCount();
    }

    /** addOnBackStackChangedListener */
    public void a(final v listener) {
        FragmentManager.OnBackStackChangedListener l = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                listener.a();
            }
        };
        listeners.put(listener, l);
        manager.addOnBackStackChangedListener(l);
    }

    /** removeOnBackStackChangedListener */
    public void b(v listener) {
        FragmentManager.OnBackStackChangedListener l = listeners.remove(listener);
        if (l != null) {
            manager.removeOnBackStackChangedListener(l);
        }
    }
}
