package a.a.a.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's LocalBroadcastManager (obfuscated name a.a.a.b.d): a plain
 * in-process receiver registry; a sent intent reaches each matching receiver on the main thread.
 */
public class d {
    private static d instance;

    private final Context appContext;
    private final Handler handler;
    private final List<Object[]> entries = new ArrayList<Object[]>();

    private d(Context context) {
        appContext = context;
        handler = new Handler(Looper.getMainLooper());
    }

    /** getInstance(context) */
    public static synchronized d a(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new d(app);
        }
        return instance;
    }

    /** registerReceiver(receiver, filter) */
    public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
        entries.add(new Object[] {receiver, filter});
    }

    /** unregisterReceiver(receiver) */
    public synchronized void a(BroadcastReceiver receiver) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i)[0] == receiver) {
                entries.remove(i);
            }
        }
    }

    /** sendBroadcast(intent): true when at least one receiver matched */
    public boolean a(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        synchronized (this) {
            for (Object[] entry : entries) {
                IntentFilter filter = (IntentFilter) entry[1];
                if (filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "d") >= 0) {
                    targets.add((BroadcastReceiver) entry[0]);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}
