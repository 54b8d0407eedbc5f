/*
 * Blocking HTTP helpers that do three jobs: a GET that returns the body text, a form-encoded POST
 * that returns the raw OkHttp Response, and a lookup of a single redirect target. Each call builds
 * a new OkHttpClient and waits for the reply, so it must run off Android's main thread; GetTask
 * and PostTask call these helpers from doInBackground.
 */
package com.mellavo.eesylib.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    /**
     * Content type sent with POST bodies; the caller must pass data already encoded as key=value
     * pairs, because postData does no encoding.
     */
    private static final MediaType FORM_DATA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final String TAG = "HttpHelper";

    public static String getData(String uRL) throws IOException {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(uRL)
                .build();

        Response response = client.newCall(request).execute();
        // The body is read whatever the HTTP status is, so an error page's text is returned just
        // like a successful reply.
        return response.body().string();
    }

    public static Response postData(String uRL, String data) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(FORM_DATA_TYPE, data);

        Request request = new Request.Builder()
                .url(uRL)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();
        // The caller owns this Response and must read or close its body; PostTask reads it with
        // body().string().
        return response;
    }

    public static String expandUrl(String shortenedUrl) throws IOException {
        URL url = new URL(shortenedUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setConnectTimeout(5000);
        // Redirects are turned off so the Location header of the first reply can be read rather
        // than followed; if the server sends no redirect, the method returns null.
        connection.setInstanceFollowRedirects(false);
        connection.setReadTimeout(5000);
        connection.connect();
        connection.getContentType();
        String location = connection.getHeaderField("Location");
        // For a status of 400 or above, getInputStream throws an IOException, so the method fails
        // instead of returning the header it has already read.
        connection.getInputStream().close();
        return location;
    }

}
