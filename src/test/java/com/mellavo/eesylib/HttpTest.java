/*
 * Runs an embedded HttpServer on a loopback port around each test and checks HttpHelper, GetTask
 * and PostTask against it. Three paths serve it: /sheet answers a fixed JSON body, /count records
 * the request body and Content-Type before answering, and /s answers a 301 redirect with no body.
 * GetTask and PostTask work in the background and hand their results back on the main looper. Each
 * test therefore waits on get() and then idles the main looper before asserting. closedUrl
 * supplies an address where the connection fails, to reach the null-result branch.
 */
package com.mellavo.eesylib;

import static org.junit.Assert.*;

import com.mellavo.eesylib.util.GetTask;
import com.mellavo.eesylib.util.HttpHelper;
import com.mellavo.eesylib.util.PostTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private HttpServer server;
    private String base;
    /**
     * Volatile because the server's handler thread writes these fields while the test thread reads
     * them after the call returns.
     */
    private volatile String received;
    private volatile String contentType;

    /**
     * The length is taken in bytes, not characters, because sendResponseHeaders must announce the
     * exact body size before any body is written. Closing the stream through try-with-resources
     * ends the exchange.
     */
    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one; backlog
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sheet", exchange -> respond(exchange, 200, "{\"rows\":1}"));
        server.createContext("/count", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            respond(exchange, 200, "{\"statusCode\":200}");
        });
        server.createContext("/s", exchange -> {
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1/long/path");
            // A length of -1 sends the headers with no body, so the Location header alone carries
            // the answer.
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, since port 0 is only resolved when the server is
        // created.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Binds a free port only to learn its number and releases it on return, so a connection to the
     * URL is normally refused.
     */
    private static String closedUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/x";
        }
    }

    @Test
    public void httpHelperGetsPostsAndExpands() throws IOException {
        assertEquals("{\"rows\":1}", HttpHelper.getData(base + "/sheet"));
        assertEquals(200, HttpHelper.postData(base + "/count", "a=1&b=2").code());
        assertEquals("a=1&b=2", received);
        assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
        // Asserts the Location value itself, so expandUrl must report the redirect target rather
        // than fetch it; this server does not serve /long/path.
        assertEquals("http://127.0.0.1/long/path", HttpHelper.expandUrl(base + "/s"));
    }

    @Test
    public void getTaskHandsTheBodyOrNull() throws Exception {
        // "unset" tells a callback that never ran apart from one that delivered null.
        final String[] result = {"unset", "unset"};
        new GetTask(response -> result[0] = response).execute(base + "/sheet").get();
        new GetTask(response -> result[1] = response).execute(closedUrl()).get();
        ShadowLooper.idleMainLooper();
        assertEquals("{\"rows\":1}", result[0]);
        assertNull(result[1]);
    }

    @Test
    public void postTaskHandsTheTagAndResponseBody() throws Exception {
        // One row per task, each holding the tag and the response the callback received.
        final String[][] result = new String[2][];
        new PostTask((tag, response) -> result[0] = new String[] {tag, response})
                .execute(base + "/count", "event=ABC", "sent", "failed").get();
        new PostTask((tag, response) -> result[1] = new String[] {tag, response})
                .execute(closedUrl(), "event=ABC", "sent", "failed").get();
        ShadowLooper.idleMainLooper();
        assertEquals("event=ABC", received);
        assertEquals("sent", result[0][0]);
        assertEquals("{\"statusCode\":200}", result[0][1]);
        assertEquals("failed", result[1][0]);
        assertNull(result[1][1]);
    }
}
