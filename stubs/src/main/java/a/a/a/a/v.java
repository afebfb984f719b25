package a.a.a.a;

/**
 * Stand-in for the support library's FragmentManager.OnBackStackChangedListener (obfuscated name
 * a.a.a.a.v): a() is onBackStackChanged().
 */
public interface v {
    void a();
}
