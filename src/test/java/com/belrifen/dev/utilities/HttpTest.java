/*
 * Checks the HTTP helpers HttpUtility, HttpClientUtility and OkHttpUtility against a LocalServer
 * that echoes each request as "METHOD|Content-Type|Authorization|body". HttpUtility and
 * HttpClientUtility return answers as JSON holding statusCode and result, which echo unpacks,
 * while OkHttpUtility hands back the raw Response. The expected strings pin down, for each
 * constructor or overload, the method, content type, authorization and body encoding sent, and
 * unreachable or malformed URLs are expected to give null. HttpClientUtility is also run with
 * Robolectric's connectivity shadow set offline.
 */
package com.belrifen.dev.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;

import com.belrifen.dev.LocalServer;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.wrappers.JSONObjectWrapper;

import java.util.*;

import okhttp3.*;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private String url;

    @Before
    public void setUp() throws Exception { server = new LocalServer(); url = server.base + "/a"; }

    @After
    public void tearDown() { server.stop(); }

    // the echoed request "METHOD|Content-Type|Authorization|body" of an answer, checking its status
    private static String echo(String answer, int statusCode) throws Exception
    {
        // A null answer fails here rather than inside JSONObject, and the answer itself is the
        // message on a status mismatch.
        assertNotNull(answer);
        JSONObject json = new JSONObject(answer);
        assertEquals(answer, statusCode, json.getInt("statusCode"));
        return json.getString("result");
    }

    private static JSONObjectWrapper json(String text) throws Exception { return new JSONObjectWrapper(text); }

    @Test
    public void httpUtilityConnectsWithEachMethodAndBody() throws Exception
    {
        // With no body, HttpUtility sends GET with the form content type.
        assertEquals("GET|application/x-www-form-urlencoded|null|\n", echo(new HttpUtility().connect(context, 1, url), 200));
        // A JSON object alone switches to POST with application/json, sending the object text as
        // is.
        assertEquals("POST|application/json|null|{\"name\":\"Ann Lee\",\"seats\":2}", echo(new HttpUtility(json("{\"name\":\"Ann Lee\",\"seats\":2}")).connect(context, 2, url), 200));
        // a nested object is sent as JSON
        assertEquals("PUT|application/json|null|{\"user\":{\"id\":3}}", echo(new HttpUtility(json("{\"user\":{\"id\":3}}"), "PUT").connect(context, 3, url), 200));
        // A map is also sent as a JSON POST.
        assertEquals("POST|application/json|null|{\"q\":\"x\"}", echo(new HttpUtility(new HashMap<>(Map.of("q", "x"))).connect(context, 4, url), 200));
        // The three strings set Authorization, method and content type, in that order.
        assertEquals("GET|text/html|Bearer t|\n", echo(new HttpUtility("Bearer t", "GET", "text/html").connect(context, 5, url), 200));
        // A 404 still yields an answer, with the server's body as result.
        assertEquals("gone\n", echo(new HttpUtility().connect(context, 6, server.base + "/missing"), 404));
        // A malformed URL and a closed port both give null instead of an answer.
        assertNull(new HttpUtility().connect(context, 7, "not a url"));
        assertNull(new HttpUtility().connect(context, 8, "http://127.0.0.1:1/a"));
    }

    @Test
    public void httpUtilitySendsKeysThatNeedEncodingAndDeleteBodies() throws Exception
    {
        HttpUtility form = new HttpUtility(null, HttpUtility.REQUEST_METHOD_POST, HttpUtility.CONTENT_TYPE_APP_WWWFORM_URLENCODED);
        form.setRequestObject(json("{\"first name\":\"Ann\"}"));
        // With the form content type the object becomes key=value pairs, and the space in the key
        // is encoded as +.
        assertEquals("POST|application/x-www-form-urlencoded|null|first+name=Ann", echo(form.connect(context, 1, url), 200));
        // A DELETE request carries the JSON body too.
        assertEquals("DELETE|application/json|null|{\"id\":4}\n", echo(new HttpUtility(json("{\"id\":4}"), "DELETE").connect(context, 2, url), 200));
    }

    @Test
    public void httpUtilityWithAProgressListenerConnectsAndReportsProgress() throws Exception
    {
        float[] progress = new float[1];
        HttpUtility http = new HttpUtility(new ProgressListener() {
            public void onProgress(float dividend, float divisor) { progress[0] = dividend; }
            public void onComplete(Context context, boolean success) { }
        });
        assertEquals("GET|application/x-www-form-urlencoded|null|\n", echo(http.connect(context, 1, url), 200));
        http.setRequestMethod(HttpUtility.REQUEST_METHOD_POST);
        http.setRequestObject(json("{\"a\":\"1\"}"));
        String answer = echo(http.connect(context, 2, url), 200);
        // Set afterwards on the same instance, POST and an object send the object as a form,
        // unlike the JSON sent when the object is given to the constructor.
        assertEquals("POST|application/x-www-form-urlencoded|null|a=1", answer);
        // The last progress dividend equals the character count of the echoed result.
        assertEquals(answer.length(), progress[0], 0f);
    }

    @Test
    public void httpUtilityConnectsThroughOkHttp() throws Exception
    {
        // Through OkHttp a bodiless GET carries no content type and no trailing newline.
        assertEquals("GET|null|null|", echo(new HttpUtility().connectOkHttp(context, 1, url), 200));
        // OkHttp adds a charset to the JSON content type.
        assertEquals("POST|application/json; charset=utf-8|null|{\"a\":\"1\"}", echo(new HttpUtility(json("{\"a\":\"1\"}")).connectOkHttp(context, 2, url), 200));
        // The three-string constructor's DELETE reaches /missing, and the 404 body comes back
        // without a newline.
        assertEquals("gone", echo(new HttpUtility("Bearer t", "DELETE", null).connectOkHttp(context, 3, server.base + "/missing"), 404));
        assertNull(new HttpUtility().connectOkHttp(context, 4, "http://127.0.0.1:1/a"));
    }

    @Test
    public void httpClientUtilityConnectsWithEachMethodOrNotAtAllOffline() throws Exception
    {
        ArrayList<NameValuePair> headers = new ArrayList<>(List.of(new BasicNameValuePair("Authorization", "Bearer t")));
        ArrayList<NameValuePair> pairs = new ArrayList<>(List.of(new BasicNameValuePair("name", "Ann Lee")));
        // Headers and form pairs are both name-value lists; the cast to String selects the
        // headers-and-string overload, which sends a GET.
        assertEquals("GET|null|Bearer t|\n", echo(HttpClientUtility.connect(context, url, headers, (String) null), 200));
        // Pairs first, then headers, sends a form POST with the Authorization header.
        assertEquals("POST|application/x-www-form-urlencoded|Bearer t|name=Ann+Lee\n", echo(HttpClientUtility.connect(context, url, pairs, headers), 200));
        assertEquals("POST|application/json|null|{\"a\":1}\n", echo(HttpClientUtility.connect(context, url, new JSONObject("{\"a\":1}"), null), 200));
        // The longer overload names method and content type; the pairs are still sent form-encoded
        // under text/plain.
        assertEquals("PUT|text/plain|null|name=Ann+Lee\n", echo(HttpClientUtility.connect(context, url, HttpClientUtility.METHOD_PUT, pairs, null, null, "text/plain"), 200));
        assertEquals("DELETE|application/json|null|{\"id\":4}\n", echo(HttpClientUtility.connect(context, url, HttpClientUtility.METHOD_DELETE, null, new JSONObject("{\"id\":4}"), null), 200));
        // Context and URL alone send a GET, and a 404 still gives an answer.
        assertEquals("gone\n", echo(HttpClientUtility.connect(context, server.base + "/missing"), 404));
        assertNull(HttpClientUtility.connect(context, "http://127.0.0.1:1/a"));
        assertNull(HttpClientUtility.connect(context, "not a url"));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // One disconnected Wi-Fi NetworkInfo is installed for both Wi-Fi and mobile and then as
        // the active network, so all three report disconnected.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) shadowOf(cm).setNetworkInfo(type, down);
        shadowOf(cm).setActiveNetworkInfo(down);
        assertFalse(HardwareUtility.isInternetAvailable(context));
        // Offline, connect returns null even though the local server is running.
        assertNull(HttpClientUtility.connect(context, url));
    }

    @Test
    public void okHttpUtilitySendsJsonAsAFormWithAuthorization() throws Exception
    {
        // The form media type and bearer token apply to the GET and both POSTs made with http.
        OkHttpUtility http = new OkHttpUtility(OkHttpUtility.FORM_DATA_TYPE, "Bearer t");
        JSONObject data = new JSONObject("{\"name\":\"Ann Lee\",\"seats\":2}");
        try (Response get = http.getData(url); Response post = http.postData(url, data);
             Response put = new OkHttpUtility(MediaType.parse("text/plain")).putData(url, data);
             Response delete = new OkHttpUtility().deleteData(server.base + "/missing", new JSONObject());
             // a nested object keeps the pairs after it apart
             Response nested = http.postData(url, new JSONObject("{\"user\":{\"id\":3},\"seats\":2}"))) {
            assertEquals("GET|null|Bearer t|", get.body().string());
            // The JSON object is sent as form pairs, with its space encoded as +.
            assertEquals("POST|application/x-www-form-urlencoded; charset=utf-8|Bearer t|name=Ann+Lee&seats=2", post.body().string());
            assertEquals("PUT|text/plain; charset=utf-8|null|name=Ann+Lee&seats=2", put.body().string());
            assertEquals(404, delete.code());
            // The inner object becomes the single value id%3D3, its = percent-encoded.
            assertEquals("POST|application/x-www-form-urlencoded; charset=utf-8|Bearer t|user=id%3D3&seats=2", nested.body().string());
        }
        // A LinkedHashMap keeps insertion order, so the pair order in the expected string is
        // fixed.
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        form.put("q", "a b");
        form.put(" ", "dropped");
        form.put("empty", "");
        // generateRequestBody encodes a map directly: the blank key is dropped and the empty value
        // is sent as none.
        assertEquals("q=a+b&empty=none", OkHttpUtility.generateRequestBody(form));
    }
}
