package com.lanravex.android.arc.core.request;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.core.callback.ResultCallback;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Text channel to the core executable.
 *
 * The far end listens on the loopback address (127.0.0.1), TCP port taken from the int preference
 * {@code coreChannelPort} in the default preferences; 0 or unset means no channel. Each command
 * is one UTF-8 line ending in '\n' (for example {@code ISRUNNING}, {@code SCREENSTATUS|4},
 * {@code DISCONNECT}); a query is answered with one line ({@code RUNNING} while a session runs).
 *
 * {@link #send(String, ResultCallback)} asks once on its own connection and always calls the
 * callback, with null when nothing answers. An instance keeps one connection open for
 * fire-and-forget lines: {@link #start()}, then {@link #send(String)}.
 */
public class RequestSender {

    private static final String TAG = RequestSender.class.getSimpleName();
    public static final String PORT_PREFERENCE = "coreChannelPort";
    private static final int TIMEOUT_MILLIS = 3000;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Socket socket;

    static int getPort() {
        RemoteControlApp app = RemoteControlApp.getInstance();
        return app == null ? 0 : PreferenceUtil.getDefaultPreferences(app).getInt(PORT_PREFERENCE, 0);
    }

    private static Socket connect() throws IOException {
        int port = getPort();
        if (port <= 0) {
            throw new IOException("no core channel port");
        }
        Socket s = new Socket();
        s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), TIMEOUT_MILLIS);
        s.setSoTimeout(TIMEOUT_MILLIS);
        return s;
    }

    private static void writeLine(Socket s, String line) throws IOException {
        OutputStream out = s.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String ask(String cmd) {
        try (Socket s = connect()) {
            writeLine(s, cmd);
            return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (IOException e) {
            AppLog.warn(TAG, "core channel: " + cmd + " >> " + e.getMessage());
            return null;
        }
    }

    /**
     * Asks on a background thread; the callback runs on that thread.
     */
    public static void send(final String cmd, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ask(cmd);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, TAG).start();
    }

    public void start() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    private void open() {
        try {
            if (socket == null || socket.isClosed()) {
                socket = connect();
            }
        } catch (IOException e) {
            AppLog.warn(TAG, "core channel not open: " + e.getMessage());
            socket = null;
        }
    }

    /**
     * Writes one line on the open connection (opened again when it dropped); nothing answers.
     */
    public void send(final String line) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                open();
                if (socket == null) {
                    return;
                }
                try {
                    writeLine(socket, line);
                } catch (IOException e) {
                    AppLog.warn(TAG, "core channel write failed: " + e.getMessage());
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    socket = null;
                }
            }
        });
    }

    /**
     * Asks on its own connection and waits for the one-line answer; null when nothing answers.
     * Not for the main thread.
     */
    public String sendCommand(String cmd) {
        return ask(cmd);
    }
}
