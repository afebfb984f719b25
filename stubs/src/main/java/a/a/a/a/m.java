package a.a.a.a;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment (obfuscated name a.a.a.a.m), handing on to the
 * framework's fragment. It rests on android.app.DialogFragment so that l (the dialog fragment)
 * can extend it; added to a container it acts as a plain fragment.
 */
public class m extends DialogFragment {

    /** getActivity() */
    public final p i() {
        return (p) getActivity();
    }

    /** setArguments(Bundle) */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getArguments() */
    public final Bundle h() {
        return getArguments();
    }

    /** getResources() */
    public final Resources j() {
        return getResources();
    }

    /** getString(int) */
    public final String a(int resId) {
        return getString(resId);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onResume */
    public void p() {
    }

    /** onDestroy */
    public void c() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        p();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c();
    }
}
