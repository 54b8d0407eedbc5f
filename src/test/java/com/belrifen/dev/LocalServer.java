package com.belrifen.dev;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

// Test kit: an HTTP server on 127.0.0.1 (/missing answers 404 "gone", /png a 6x4 red PNG, /file 40000 bytes,
// any other path echoes "METHOD|Content-Type|Authorization|body"), and a way to let an AsyncTask finish
public class LocalServer
{
    public final byte[] file = new byte[40000];
    public final byte[] png;
    public final String base;
    private final HttpServer server;

    public LocalServer() throws Exception
    {
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream pngOut = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOut);
        png = pngOut.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] answer = path.equals("/png") ? png : path.equals("/file") ? file : path.equals("/missing") ? "gone".getBytes()
                    : (exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                    + exchange.getRequestHeaders().getFirst("Authorization") + "|" + new String(body, "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    // waits for the background work, then runs what it posted to the main thread (progress, onPostExecute)
    public static <R> R finish(AsyncTask<?, ?, R> task) throws Exception
    {
        R result = task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
