package com.mellavo.eesy.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/**
 * Runs of the event screens for the tests of home, agenda, feedback, questions and notification: a
 * signed-in user who joined the sample event, waits that let the app's background tasks finish,
 * the texts a screen shows, and a web server on 127.0.0.1 that is also the proxy of every other
 * host (it answers them 404), so no request leaves this machine.
 */
public final class EventRun {

    private EventRun() {}

    /** Signs Ann Lee in (users/attendee with the given speakerId), writes the sample event and joins it. */
    public static String join(String speakerId) throws Exception {
        TestData.sandboxResources();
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

    /** The launcher, then the screen it opens (the event home). */
    public static ActivityController<MainActivity> openHome() {
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return home;
    }

    /** Builds the activity the given one started last, which must be the expected one. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        settle();
        return controller;
    }

    /** Runs the main looper for three seconds of its clock. */
    public static void settle() {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            pause();
        }
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads). */
    public static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Every row of a list as its texts (also rows not on screen). */
    public static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(row(list, i)));
        }
        return rows;
    }

    /** Row i of a list, bound by its adapter (to read or click it). */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The web server on 127.0.0.1, and the proxy of every other host while a test runs. */
    public static class LocalWeb extends ExternalResource {
        private final Map<String, Object[]> pages = Collections.synchronizedMap(new HashMap<>());
        /** "METHOD target body" of each request, also the proxied ones ("CONNECT host:443"). */
        public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        private ServerSocket server;
        private ProxySelector previous;

        @Override
        protected void before() throws IOException {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(this::serve, "local-web");
            thread.setDaemon(true);
            thread.start();
            previous = ProxySelector.getDefault();
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getLocalPort()));
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY : proxy);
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
            pages.put(path, new Object[] {status, body});
        }

        private void serve() {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    String[] request = line(in).split(" ");
                    int length = 0;
                    for (String header = line(in); !header.isEmpty(); header = line(in)) {
                        if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
                    }
                    byte[] body = new byte[length];
                    new DataInputStream(in).readFully(body);
                    requests.add(request[0] + " " + request[1] + " " + new String(body, StandardCharsets.UTF_8));
                    Object[] page = request[1].startsWith("/") ? pages.get(URI.create(request[1]).getPath()) : null;
                    byte[] content = page == null ? new byte[0] : (byte[]) page[1];
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 " + (page == null ? 404 : page[0]) + " X\r\nContent-Length: " + content.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(content);
                } catch (IOException | RuntimeException ignored) {
                }
            }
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
