package com.belrifen.dev.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrifen.dev.LocalServer;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.wrappers.JSONObjectWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTest
{
    private Context context;
    private LocalServer server;

    @Before
    public void setUp() throws Exception
    {
        context = RuntimeEnvironment.getApplication();
        server = new LocalServer();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    // the echoed request "METHOD|Content-Type|Authorization|body" of an answer, checking its status
    private static String echo(String answer, int statusCode) throws Exception
    {
        assertNotNull(answer);
        JSONObject json = new JSONObject(answer);
        assertEquals(answer, statusCode, json.getInt("statusCode"));
        return json.getString("result");
    }

    @Test
    public void httpUtilityConnectsWithEachMethodAndBody() throws Exception
    {
        assertEquals("GET|application/x-www-form-urlencoded|null|\n", echo(new HttpUtility().connect(context, 1, server.base + "/a"), 200));
        assertEquals("POST|application/json|null|name=Ann+Lee&seats=2", echo(new HttpUtility(new JSONObjectWrapper("{\"name\":\"Ann Lee\",\"seats\":2}"))
                .connect(context, 2, server.base + "/a"), 200));
        // a nested object is sent as JSON
        assertEquals("PUT|application/json|null|{\"user\":{\"id\":3}}", echo(new HttpUtility(new JSONObjectWrapper("{\"user\":{\"id\":3}}"), "PUT")
                .connect(context, 3, server.base + "/a"), 200));
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("q", "x");
        assertEquals("POST|application/json|null|q=x", echo(new HttpUtility(parameters).connect(context, 4, server.base + "/a"), 200));
        assertEquals("GET|text/html|Bearer t|\n", echo(new HttpUtility("Bearer t", "GET", "text/html").connect(context, 5, server.base + "/a"), 200));
        assertEquals("gone\n", echo(new HttpUtility().connect(context, 6, server.base + "/missing"), 404));
        assertNull(new HttpUtility().connect(context, 7, "not a url"));
        assertNull(new HttpUtility().connect(context, 8, "http://127.0.0.1:1/a"));
    }

    @Test
    public void httpUtilitySendsKeysThatNeedEncodingAndDeleteBodies() throws Exception
    {
        assertEquals("POST|application/json|null|first+name=Ann", echo(new HttpUtility(new JSONObjectWrapper("{\"first name\":\"Ann\"}"))
                .connect(context, 1, server.base + "/a"), 200));
        assertEquals("", echo(new HttpUtility(new JSONObjectWrapper("{\"id\":4}"), "DELETE").connect(context, 2, server.base + "/a"), 200));
    }

    @Test
    public void httpUtilityWithAProgressListenerConnects() throws Exception
    {
        float[] progress = new float[1];
        HttpUtility http = new HttpUtility(new ProgressListener() {
            public void onProgress(float dividend, float divisor) { progress[0] = dividend; }
            public void onComplete(Context context, boolean success) { }
        });
        assertEquals("GET|application/x-www-form-urlencoded|null|\n", echo(http.connect(context, 1, server.base + "/a"), 200));
    }

    @Test
    public void httpUtilityConnectsThroughOkHttp() throws Exception
    {
        assertEquals("GET|null|null|", echo(new HttpUtility().connectOkHttp(context, 1, server.base + "/a"), 200));
        String post = echo(new HttpUtility(new JSONObjectWrapper("{\"a\":\"1\"}")).connectOkHttp(context, 2, server.base + "/a"), 200);
        assertEquals("POST|application/json; charset=utf-8|null|a=1", post);
        assertEquals("gone", echo(new HttpUtility("Bearer t", "DELETE", null).connectOkHttp(context, 3, server.base + "/missing"), 404));
        assertNull(new HttpUtility().connectOkHttp(context, 4, "http://127.0.0.1:1/a"));
    }

    @Test
    public void httpClientUtilityConnectsWithEachMethod() throws Exception
    {
        ArrayList<NameValuePair> headers = new ArrayList<>(List.of(new BasicNameValuePair("Authorization", "Bearer t")));
        ArrayList<NameValuePair> pairs = new ArrayList<>(List.of(new BasicNameValuePair("name", "Ann Lee")));
        assertEquals("GET|null|Bearer t|\n", echo(HttpClientUtility.connect(context, server.base + "/a", headers, (String) null), 200));
        assertEquals("POST|application/x-www-form-urlencoded|Bearer t|name=Ann+Lee\n", echo(HttpClientUtility.connect(context, server.base + "/a", pairs, headers), 200));
        assertEquals("POST|application/json|null|{\"a\":1}\n", echo(HttpClientUtility.connect(context, server.base + "/a", new JSONObject("{\"a\":1}"), null), 200));
        assertEquals("PUT|text/plain|null|name=Ann+Lee\n", echo(HttpClientUtility.connect(context, server.base + "/a", HttpClientUtility.METHOD_PUT, pairs, null, null, "text/plain"), 200));
        assertEquals("DELETE|application/json|null|{\"id\":4}\n", echo(HttpClientUtility.connect(context, server.base + "/a", HttpClientUtility.METHOD_DELETE, null, new JSONObject("{\"id\":4}"), null), 200));
        assertEquals("gone\n", echo(HttpClientUtility.connect(context, server.base + "/missing"), 404));
        assertNull(HttpClientUtility.connect(context, "http://127.0.0.1:1/a"));
        assertNull(HttpClientUtility.connect(context, "not a url"));
    }

    @Test
    public void httpClientUtilitySendsNothingOffline() throws Exception
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(down);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        assertFalse(HardwareUtility.isInternetAvailable(context));
        assertNull(HttpClientUtility.connect(context, server.base + "/a"));
    }

    @Test
    public void okHttpUtilitySendsJsonAsAFormWithAuthorization() throws Exception
    {
        OkHttpUtility http = new OkHttpUtility(OkHttpUtility.FORM_DATA_TYPE, "Bearer t");
        try (Response get = http.getData(server.base + "/a")) {
            assertEquals("GET|null|Bearer t|", get.body().string());
        }
        JSONObject data = new JSONObject("{\"name\":\"Ann Lee\",\"seats\":2}");
        try (Response post = http.postData(server.base + "/a", data)) {
            assertEquals("POST|application/x-www-form-urlencoded; charset=utf-8|Bearer t|name=Ann+Lee&seats=2", post.body().string());
        }
        try (Response put = new OkHttpUtility(MediaType.parse("text/plain")).putData(server.base + "/a", data)) {
            assertEquals("PUT|text/plain; charset=utf-8|null|name=Ann+Lee&seats=2", put.body().string());
        }
        try (Response delete = new OkHttpUtility().deleteData(server.base + "/missing", new JSONObject())) {
            assertEquals(404, delete.code());
        }
        // a nested object keeps the pairs after it apart
        try (Response post = http.postData(server.base + "/a", new JSONObject("{\"user\":{\"id\":3},\"seats\":2}"))) {
            assertEquals("POST|application/x-www-form-urlencoded; charset=utf-8|Bearer t|user=id=3&seats=2", post.body().string());
        }
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        form.put("q", "a b");
        form.put("empty", "");
        form.put(" ", "dropped");
        assertEquals("q=a+b&empty=none&", OkHttpUtility.generateRequestBody(form));
        assertEquals("", OkHttpUtility.generateRequestBody(new LinkedHashMap<>()));
    }
}
