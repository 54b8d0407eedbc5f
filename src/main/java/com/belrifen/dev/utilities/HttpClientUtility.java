/*
 * Sends one HTTP GET, POST, PUT or DELETE request through the Apache HttpClient and returns the
 * outcome packed into a JSON string. Every convenience overload funnels into the seven-argument
 * connect. That method checks connectivity, builds the request with headers and an optional form
 * or JSON body, and executes it on a fresh client from getNewHttpClient. It then collects the
 * status line plus either the body or an error text. The redirect handler installed by
 * getNewHttpClient writes each response it inspects into the per-call HttpContext, so the
 * ClientProtocolException handler can report the last status seen.
 */
package com.belrifen.dev.utilities;

import android.content.Context;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PrintException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientUtility
{
  /**
   * Keys of the JSON object returned by connect: OUTPUT_RESULT holds the raw response body, and
   * OUTPUT_ERROR holds a fixed description of what failed.
   */
  public static final String OUTPUT_RESULT = "result";
  public static final String OUTPUT_ERROR = "error";
  public static final String OUTPUT_STATUS_CODE = "statusCode";
  public static final String OUTPUT_STATUS_MESSAGE = "statusMessage";
  /**
   * Values for the method argument of connect: GET has its own branch, and the other three choose
   * the request class in the switch.
   */
  public static final int METHOD_GET = 0;
  public static final int METHOD_POST = 1;
  public static final int METHOD_PUT = 2;
  public static final int METHOD_DELETE = 3;
  /**
   * Key under which the redirect handler stores the most recent response in the per-call
   * HttpContext; it is read back only after a ClientProtocolException.
   */
  private static final String REDIRECT_RESPONSE = "redirectResponse";

  public HttpClientUtility()
  {
  }

  public static String connect(Context context, String urlAddress)
  {
    // Passes null headers and, through the six-argument overload, a null content type.
    return connect(context, urlAddress, METHOD_GET, null, null, null);
  }

  public static String connect(Context context, String urlAddress, ArrayList<NameValuePair> headers, String contentType)
  {
    // The GET branch never reads contentType, so this argument has no effect on the request.
    return connect(context, urlAddress, METHOD_GET, null, null, headers, contentType);
  }

  public static String connect(Context context, String urlAddress, ArrayList<NameValuePair> nameValuePairs, ArrayList<NameValuePair> headers)
  {
    // A null contentType makes a form body default to application/x-www-form-urlencoded.
    return connect(context, urlAddress, METHOD_POST, nameValuePairs, null, headers, null);
  }

  public static String connect(Context context, String urlAddress, ArrayList<NameValuePair> nameValuePairs, ArrayList<NameValuePair> headers, String contentType)
  {
    // A non-null contentType replaces the form default.
    return connect(context, urlAddress, METHOD_POST, nameValuePairs, null, headers, contentType);
  }

  public static String connect(Context context, String urlAddress, JSONObject json, ArrayList<NameValuePair> headers)
  {
    // A null contentType makes a non-null json body default to application/json.
    return connect(context, urlAddress, METHOD_POST, null, json, headers);
  }

  public static String connect(Context context, String urlAddress, JSONObject json, ArrayList<NameValuePair> headers, String contentType)
  {
    return connect(context, urlAddress, METHOD_POST, null, json, headers, contentType);
  }

  public static String connect(Context context, String urlAddress, int method, ArrayList<NameValuePair> nameValuePairs, JSONObject jsonObject, ArrayList<NameValuePair> headers)
  {
    // Fills in a null contentType, so each body type uses its default.
    return connect(context, urlAddress, method, nameValuePairs, jsonObject, headers, null);
  }

  /**
   * Returns null when offline or after IO, JSON or unexpected failures; otherwise returns a JSON
   * string. For example, a 200 reply with body ok yields statusCode 200, its reason phrase and
   * result ok.
   */
  public static String connect(Context context, String urlAddress, int method, ArrayList<NameValuePair> nameValuePairs, JSONObject jsonObject, ArrayList<NameValuePair> headers, String contentType)
  {
    // Returns null before any request is built, so callers must treat null differently from an
    // error JSON.
    if(!HardwareUtility.isInternetAvailable(context))
      return null;
    String methodText = "";
    JSONObject rootJson = new JSONObject();
    // Created per call and passed to execute, so the redirect handler and the
    // ClientProtocolException handler see the same attributes.
    HttpContext httpContext = new BasicHttpContext();
    // Declared outside the try so finally can shut it down; it stays null if anything fails before
    // the client is created.
    HttpClient httpClient = null;
    try
    {
      String url = FormatUtility.getEncodedUrl(urlAddress);
      DebugLog.w(context, "Executing HTTP request... encodedUrl:" + url + "***");
      HttpRequestBase request = null;
      HttpResponse response;
      if(method == METHOD_GET)
      {
        request = new HttpGet(url);
        methodText = "GET method";
        DebugLog.w(context, "headersSize:" + (headers != null ? Integer.valueOf(headers.size()) : "NULL") + "***");
        // A null or empty headers list adds no headers.
        if(headers != null && headers.size() > 0)
          for(NameValuePair pair : headers)
          {
            String headerName = pair.getName();
            String headerValue = pair.getValue();
            DebugLog.w(context, "headerName:" + headerName + "|headerValue:" + headerValue + "***");
            request.addHeader(headerName, headerValue);
          }
        // The client is created only after the request is fully built, so a failure while building
        // leaves nothing to shut down.
        httpClient = getNewHttpClient();
        response = httpClient.execute(request, httpContext);
      }
      else
      {
        switch(method)
        {
          case METHOD_POST:
            request = new HttpPost(url);
            methodText = "POST method";
            break;
          case METHOD_PUT:
            request = new HttpPut(url);
            methodText = "PUT method";
            break;
          case METHOD_DELETE:
            request = new HttpDeleteWithBody(url);
            methodText = "DELETE method";
            break;
        }

        DebugLog.w(context, "headersSize:" + (headers != null ? Integer.valueOf(headers.size()) : "NULL") + "***");
        if(headers != null && headers.size() > 0)
          for(NameValuePair pair : headers)
          {
            String headerName = pair.getName();
            String headerValue = pair.getValue();
            DebugLog.w(context, "headerName:" + headerName + "|headerValue:" + headerValue + "***");
            request.addHeader(headerName, headerValue);
          }

        DebugLog.w(context, "nameValuePairsSize:" + (nameValuePairs != null ? Integer.valueOf(nameValuePairs.size()) : "NULL") + "***");
        // Form pairs win: if both nameValuePairs and jsonObject are given, only the form body is
        // sent, and with neither no body is set. The casts hold because HttpPost, HttpPut and
        // HttpDeleteWithBody all extend HttpEntityEnclosingRequestBase.
        if(nameValuePairs != null && nameValuePairs.size() > 0)
        {
          for(NameValuePair pair : nameValuePairs)
            DebugLog.w(context, "parameterName:" + pair.getName() + "|parameterValue:" + pair.getValue() + "***");
          UrlEncodedFormEntity urlEncodedForm = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
          // A caller's value is applied only when FormatUtility.isValidTrim accepts it; otherwise
          // the entity keeps the type its constructor set.
          if(contentType == null)
            contentType = "application/x-www-form-urlencoded";
          if(FormatUtility.isValidTrim(contentType))
            urlEncodedForm.setContentType(contentType);
          DebugLog.w(context, "contentType:" + contentType + "***");
          ((HttpEntityEnclosingRequestBase) request).setEntity(urlEncodedForm);
        }
        else
        if(jsonObject != null)
        {
          DebugLog.w(context, "stringEntity:" + jsonObject.toString() + "***");
          StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
          // Same rule as the form branch, falling back to the type StringEntity set itself.
          if(contentType == null)
            contentType = "application/json";
          if(FormatUtility.isValidTrim(contentType))
            stringEntity.setContentType(contentType);
          DebugLog.w(context, "contentType:" + contentType + "***");
          ((HttpEntityEnclosingRequestBase) request).setEntity(stringEntity);
        }

        httpClient = getNewHttpClient();
        response = httpClient.execute(request, httpContext);
      }

      DebugLog.w(context, "Done executing HTTP request method:" + methodText + "|encodedUrl:" + url + "***");

      String responseBody = null;
      // Status fields are put before the body is read, so they are present even when the entity is
      // missing.
      int statusCode = response.getStatusLine().getStatusCode();
      String statusMessage = response.getStatusLine().getReasonPhrase();
      DebugLog.i(context, "Connection statusCode:" + statusCode + "|reason:" + statusMessage + "***");
      rootJson.put(OUTPUT_STATUS_CODE, statusCode);
      rootJson.put(OUTPUT_STATUS_MESSAGE, statusMessage);

      HttpEntity httpEntity = response.getEntity();
      DebugLog.i(context, "Getting HTTP entity...");
      if(httpEntity != null)
      {
        InputStream content = httpEntity.getContent();
        // InputStreamReader without a charset decodes with the platform default, not the charset
        // declared by the response.
        InputStreamReader reader = new InputStreamReader(content);
        responseBody = Utilities.readBufferedReader(context, reader);
        DebugLog.i(context, "Connection result:" + responseBody + "***");
        String output = responseBody;
        rootJson.put(OUTPUT_RESULT, output);
      }
      else
      {
        // With no entity, the result holds the status fields plus this error instead of a result
        // key.
        String output = "HTTP Entity is null. -- BelrifenDev";
        rootJson.put(OUTPUT_ERROR, output);
      }
      
      return rootJson.toString();
    }
    //Java heap space
    catch(OutOfMemoryError oome)
    {
      // Returns rootJson, which may already hold status fields if memory ran out while reading the
      // body.
      DebugLog.e(context, "Exception e:" + oome.getMessage() + "***");
      try
      {
        String output = "OutOfMemoryError encountered.";
        rootJson.put(OUTPUT_ERROR, output);
      }
      catch(JSONException e)
      {
        PrintException.print(context, e);
      }

      return rootJson.toString();
    }
    //Target host is not valid
    catch(IllegalArgumentException e)
    {
      // Any status fields put before the exception stay in the returned JSON.
      try
      {
        PrintException.print(context, e);
        String output = "IllegalArgumentException encountered.";
        rootJson.put(OUTPUT_ERROR, output);
      }
      catch(JSONException jsone)
      {
        PrintException.print(context, jsone);
      }

      return rootJson.toString();
    }

    catch(UnsupportedEncodingException e)
    {
      try
      {
        PrintException.print(context, e);
        String output = "UnsupportedEncodingException encountered.";
        rootJson.put(OUTPUT_ERROR, output);
      }
      catch(JSONException jsone)
      {
        PrintException.print(context, jsone);
      }

      return rootJson.toString();
    }

    // Status is taken from the last response seen by the redirect handler
    catch(ClientProtocolException e)
    {
      // Builds a new object rather than reusing rootJson, because execute failed before any status
      // was stored.
      PrintException.print(context, e);
      int statusCode = -1;
      String statusMessage = e.getMessage();
      HttpResponse redirectResponse = (HttpResponse) httpContext.getAttribute(REDIRECT_RESPONSE);
      // Without a recorded redirect response, statusCode stays -1 and the message comes from the
      // exception.
      if(redirectResponse != null)
      {
        statusCode = redirectResponse.getStatusLine().getStatusCode();
        statusMessage = redirectResponse.getStatusLine().getReasonPhrase();
      }
      try
      {
        JSONObject outputJson = new JSONObject();
        outputJson.put(OUTPUT_STATUS_CODE, statusCode);
        outputJson.put(OUTPUT_STATUS_MESSAGE, statusMessage);
        String output = "ClientProtocolException encountered.";
        outputJson.put(OUTPUT_ERROR, output);
        return outputJson.toString();
      }
      catch (JSONException jsone)
      {
        PrintException.print(context, jsone);
        // Unlike the other handlers, a JSON failure here returns null.
        return null;
      }
    }

    //No connection
    catch(HttpHostConnectException e)
    {
      // Thrown by execute when the host cannot be reached, so the status is reported as -1 with
      // the exception message.
      PrintException.print(context, e);
      try
      {
        JSONObject outputJson = new JSONObject();
        int statusCode = -1;
        String statusMessage = e.getMessage();
        outputJson.put(OUTPUT_STATUS_CODE, statusCode);
        outputJson.put(OUTPUT_STATUS_MESSAGE, statusMessage);
        String error = "HttpHostConnectException encountered.";
        outputJson.put(OUTPUT_ERROR, error);
        return outputJson.toString();
      }
      catch (JSONException jsone)
      {
        PrintException.print(context, jsone);
      }

      // Reached only if building the JSON failed, and returns rootJson, which is still empty at
      // this point.
      return rootJson.toString();
    }

    catch(IOException ioe)
    {
      // Other IO failures, including errors while reading the body, return null and drop any
      // status already collected.
      PrintException.print(context, ioe);
      return null;
    }

    catch (JSONException jsone)
    {
      PrintException.print(context, jsone);
      return null;
    }

    //General exception
    catch(Exception e)
    {
      PrintException.print(context, e);
      return null;
    }
    finally
    {
      // Each call owns its client, so shutting down its connection manager here frees the
      // connections; no client is reused across calls.
      if(httpClient != null)
        httpClient.getConnectionManager().shutdown();
    }
  }

  private static HttpClient getNewHttpClient()
  {
    try
    {
      SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
      // Hostnames are checked with the library's browser-compatible verifier.
      sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
      BasicHttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "UTF-8");
      SchemeRegistry registry = new SchemeRegistry();
      // Default ports are 80 for http and 443 for https when the URL gives none.
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      registry.register(new Scheme("https", sf, 443));
      ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
      DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);
      // Records every response it is asked about and overwrites the previous one, so the attribute
      // ends up holding the last response examined before a failure.
      httpClient.setRedirectHandler(new DefaultRedirectHandler()
      {
        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context)
        {
          context.setAttribute(REDIRECT_RESPONSE, response);
          return super.isRedirectRequested(response, context);
        }
      });
      return httpClient;
    }
    catch(Exception e)
    {
      // Any setup failure falls back to a plain client without the recording redirect handler, so
      // REDIRECT_RESPONSE is never set on that path.
      return new DefaultHttpClient();
    }
  }
}
