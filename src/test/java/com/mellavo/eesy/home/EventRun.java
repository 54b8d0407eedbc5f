package com.mellavo.eesy.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesy.welcome.SplashActivity;

import io.realm.Realm;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs of the event screens for the tests of home, agenda, feedback, questions and notification:
 * a signed-in user who joined the sample event, a looper that also waits for the app's background
 * tasks, the texts a screen shows, and a web server on 127.0.0.1 that also takes, as their proxy,
 * every request the app makes to another host (and answers them 404, or refuses https tunnels),
 * so nothing leaves this machine.
 */
public final class EventRun {

    private EventRun() {}

    /** Signs Ann Lee in (users/attendee with the given speakerId), writes the sample event and joins it. */
    public static String join(String speakerId) throws Exception {
        String uid = TestData.signIn("ann@example.com", "Ann", "Lee").getUid();
        TestData.writeSampleEvent();
        PreferencesWrapper.setEventCode(RuntimeEnvironment.getApplication(), TestData.EVENT_CODE);
        MainApp.setContentDatabaseReference("GANAPP/" + TestData.EVENT_CODE);
        MainApp.getFirebaseDatabase().getReference("users/attendee/" + uid + "/speakerId").setValue(speakerId);
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        User.updateUserLocal(RuntimeEnvironment.getApplication(), realm, "Ann", "Lee", "ann@example.com", null, null, null, speakerId, uid, null);
        realm.close();
        settle();
        return uid;
    }

    public static DatabaseReference content() {
        return MainApp.getContentDatabaseReference();
    }

    /** The launcher, then the screen it opens (the event home), started and settled. */
    public static ActivityController<MainActivity> openHome() {
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return home;
    }

    /** Builds and starts the activity the given one started last. */
    public static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        settle();
        return controller;
    }

    /** Runs the main looper, letting background tasks (HTTP, parsing) finish, for about a second. */
    public static void settle() {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            pause();
        }
    }

    public static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            pause();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("never happened: " + what);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Every row of a list, bound by its adapter (also rows not on screen), as its visible texts. */
    @SuppressWarnings("unchecked")
    public static List<List<String>> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    /** Binds row i of a list and returns its view (to click it). */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The web server on 127.0.0.1; it is also the proxy of every other host while it runs. */
    public static class LocalWeb extends ExternalResource {
        private final Map<String, byte[]> pages = Collections.synchronizedMap(new HashMap<>());
        private final Map<String, Integer> statuses = Collections.synchronizedMap(new HashMap<>());
        /** "METHOD target body" of each request that reached the server. */
        public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        /** Each address the app asked for on another host. */
        public final List<String> outside = Collections.synchronizedList(new ArrayList<>());
        private ServerSocket server;
        private ProxySelector previous;

        @Override
        protected void before() throws IOException {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(this::serve, "local-web");
            thread.setDaemon(true);
            thread.start();
            previous = ProxySelector.getDefault();
            final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getLocalPort()));
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                        return Collections.singletonList(Proxy.NO_PROXY);
                    }
                    outside.add(uri.toString());
                    return Collections.singletonList(proxy);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }

        @Override
        protected void after() {
            ProxySelector.setDefault(previous);
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getLocalPort() + path;
        }

        public void serve(String path, int status, byte[] body) {
            statuses.put(path, status);
            pages.put(path, body);
        }

        private void serve() {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    answer(socket);
                } catch (IOException ignored) {
                }
            }
        }

        private void answer(Socket socket) throws IOException {
            InputStream in = socket.getInputStream();
            String requestLine = line(in);
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0) break;
                read += n;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return;
            }
            requests.add(parts[0] + " " + parts[1] + " " + new String(body, StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            if ("CONNECT".equals(parts[0])) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String path = URI.create(parts[1]).getPath();
            Integer status = parts[1].startsWith("/") ? statuses.get(path) : null;
            byte[] page = status == null ? new byte[0] : pages.get(path);
            out.write(("HTTP/1.1 " + (status == null ? 404 : status) + " X\r\nContent-Length: " + page.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(page);
            out.flush();
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
                if (c != '\r') bytes.write(c);
            }
            return bytes.toString("UTF-8");
        }
    }
}
