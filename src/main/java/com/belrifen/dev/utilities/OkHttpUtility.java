package com.belrifen.dev.utilities;

import android.text.TextUtils;
import android.util.Log;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class that encapsulates standard OkHttp methodologies.
 * The main benefit of this class is to allow for easy customization of OkHttp code paths.
 */
public class OkHttpUtility {
    /**
     * The default media type to use in all data requests.  This is usually sufficient for Form Data requests.
     */
    public static final MediaType FORM_DATA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * The default media type to use to POST JSONObject requests
     */
    public static final MediaType FORM_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The client sending out the request.
     */
    private OkHttpClient
        client = new OkHttpClient();
    /**
     * The type of the content to be sent out in POST, PUT, and DELETE requests.
     */
    private MediaType
        contentType;
    /**
     * The authorization data.
     */
    private String
            authorization;
    /**
     * Constructor. Uses default form data content type.
     */
    public OkHttpUtility() {
        this.contentType = FORM_DATA_TYPE;
    }
    /**
     * Constructs using the specified content type.
     * @param contentType The type of content to send out in POST, PUT, and DELETE requests.
     */
    public OkHttpUtility(MediaType contentType) {
        this.contentType = contentType;
    }
    /**
     * Constructs using the specified content type and authorization bearer.
     * @param contentType The type of content to send out in POST, PUT, and DELETE requests.
     * @param authorization The authorization string to send out in every request.  Null or empty string values are omitted from the headers.
     */
    public OkHttpUtility(MediaType contentType, String authorization){
        this.contentType = contentType;
        this.authorization = authorization;
    }
    /**
     * Retrieves the content type (MediaType). This function may return null.
     * @return The type of content to send out in POST, PUT, and DELETE requests.
     */
    public MediaType getContentType() {
        return contentType;
    }
    /**
     * Sets the content type (MediaType).
     * Use this function to override the existing content type.  Usually used in succession of using the constructor method to ensure that the correct content type is set.
     * @param contentType The content type to set the internal variable to.
     */
    public void setContentType(MediaType contentType) {
        this.contentType = contentType;
    }
    /**
     * Retrives the authorization bearer value, if any.  Returns null if not yet set.
     * @return The authorization bearer value in the form of "Bearer AUTHORIZATION_TOKEN".
     */
    public String getAuthorization() {
        return authorization;
    }
    /**
     * Sets the authorization bearer value.
     * @param authorization The authorization bearer value in the form of "Bearer AUTHORIZATION_TOKEN".
     */
    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
    /**
     * Retrieves the current request builder used by this utility, including any custom modifications to headers.
     * @param requestURL The base URL to perform the request on.
     * @return Initialized and customized Request.Builder object.
     */
    private Request.Builder getRequestBuilder(String requestURL){
        Request.Builder
            builder = new Request.Builder()
                .url(requestURL);
        if(FormatUtility.isValidTrim(this.authorization))
            builder.addHeader("Authorization", this.authorization);
        return builder;
    }
    /**
     * Creates an initialized request body out of the specified parameters based on the currently set content type.
     * @param requestData The request data.
     * @return Initialized RequestBody object.
     */
    private RequestBody getRequestBody(String requestData){
        return RequestBody.create(contentType, requestData);
    }

    /**
     * The request text of a JSONObject: its JSON text for a JSON content type, else its url encoded pairs.
     * @param requestData The request data.
     * @return The text to send.
     */
    private String getRequestText(JSONObject requestData){
        boolean isJson = contentType != null && "json".equals(contentType.subtype()) && JSONObjectWrapper.isValid(requestData);
        return isJson ? requestData.toString() : FormatUtility.getKeyValuePairs(requestData);
    }
    /**
     * Sends a GET request.
     * @param requestURL The full request URL including parameters.
     * @return Response object.
     * @throws IOException Thrown during request execution.
     */
    public Response getData(String requestURL)
        throws IOException{
        Request
                request = getRequestBuilder(requestURL)
                .build();
        return client.newCall(request).execute();
    }
    /**
     * Sends out a POST request.
     * @param requestURL The URL to send out the request to.
     * @param requestData The request parameters, if available.
     * @return Response object.
     * @throws IOException Thrown during request execution.
     */
    public Response postData(String requestURL, JSONObject requestData)
        throws IOException {
        Request.Builder
            requestBuilder = getRequestBuilder(requestURL);
        RequestBody
            requestBody = getRequestBody(getRequestText(requestData));
        if(requestBody !=  null)
            requestBuilder.post(requestBody);
        Request
                request = requestBuilder.build();
        return client.newCall(request).execute();
    }
    /**
     * Sends out a PUT request.
     * @param requestURL The URL to send out the request to.
     * @param requestData The request parameters, if available.
     * @return Response object.
     * @throws IOException Thrown during request execution.
     */
    public Response putData(String requestURL, JSONObject requestData)
            throws IOException {
        Request.Builder
                requestBuilder = getRequestBuilder(requestURL);
        RequestBody
                requestBody = getRequestBody(getRequestText(requestData));
        if(requestBody !=  null)
            requestBuilder.put(requestBody);
        Request
                request = requestBuilder.build();
        return client.newCall(request).execute();
    }
    /**
     * Sends out a DELETE request.
     * @param requestURL The URL to send out the request to.
     * @param requestData The request parameters, if available.
     * @return Response object.
     * @throws IOException Thrown during request execution.
     */
    public Response deleteData(String requestURL, JSONObject requestData)
            throws IOException {
        Request.Builder
                requestBuilder = getRequestBuilder(requestURL);
        RequestBody
                requestBody = getRequestBody(getRequestText(requestData));
        if(requestBody !=  null)
            requestBuilder.delete(requestBody);
        Request
                request = requestBuilder.build();
        return client.newCall(request).execute();
    }
    /**
     * Generates a Request Body on the fly based on a JSONObject.
     * @param requestData The data to set the request body to.
     * @return A RequestBody object or null if no request data is passed.
     */
    private static RequestBody getRequestBody(JSONObject requestData){
        if(!JSONObjectWrapper.isValid(requestData))
            return null;
        MultipartBody.Builder
            formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        try {
            Iterator<?>
                parameterKeys = requestData.keys();
            while(parameterKeys.hasNext()){
                String parameterKey = (String)parameterKeys.next();
                Log.w(OkHttpUtility.class.getSimpleName(),"getRequestBody parameterKey:"+parameterKey+"***");
                if(requestData.get(parameterKey) instanceof JSONObject){
                    JSONObject parameterValue = (JSONObject) requestData.get(parameterKey);
                    formBuilder.addPart(getRequestBody(parameterValue));
                }else{
                    String parameterValue = String.valueOf(requestData.get(parameterKey));
                    Log.w(OkHttpUtility.class.getSimpleName(),"getRequestBody parameterKey:"+parameterKey
                            +"|parameterValue:"+parameterValue+"***");
                    formBuilder.addFormDataPart(parameterKey, parameterValue);
                }
            }
        }
        catch (JSONException e) {
            PrintException.print(FormatUtility.class.getSimpleName(), e);
        }
        for(MultipartBody.Part formPart : formBuilder.build().parts())
            Log.w(OkHttpUtility.class.getSimpleName(),"getRequestBody formPart:"+formPart.body().toString()+"***");
        return formBuilder.build();
    }
    /**
     * Forms the request body out of the given POST parameters.
     * @param urlParameters The parameters to pass into the request body as a LinkedHashMap.
     * @return Initialized request body as a string object.
     * @throws UnsupportedEncodingException Thrown during URL encoding.
     */
    public static String generateRequestBody(LinkedHashMap<String, String> urlParameters)
            throws UnsupportedEncodingException {
        if(urlParameters == null)
            return "";
        if(urlParameters.size() == 0)
            return "";
        StringBuilder
                requestBody = new StringBuilder();
        boolean
                lastPropertyReached = false;
        List<Map.Entry<String, String>>
                parameterListing = new ArrayList<>(urlParameters.entrySet());
        for (int i = 0; i < parameterListing.size(); i++) {
            Map.Entry<String, String>
                    currentEntry = parameterListing.get(i);
            String
                    entryKey = currentEntry.getKey(),
                    entryValue = currentEntry.getValue();
            if (i == (parameterListing.size() - 1))
                lastPropertyReached = true;
            requestBody.append(appendUrlValue(entryKey, entryValue, lastPropertyReached));
        }
        return requestBody.toString();
    }
    /**
     * Generates a single line of URL formatted property based on the key and value pairs.
     * @param key The key of the property that has to be encoded within the URL.
     * @param value The value of the property that has to be encoded within the URL.  Null or empty values are sent as "none".
     * @param lastProperty True, if this line is the last line within the URL; False, otherwise.
     * @return A URL property that is formatted with an ampersand delimiter at the end unless it is the last property, or an empty string if the key is invalid.
     * @throws UnsupportedEncodingException Thrown during the encoding of the key and values, usually thrown due to an invalid code page or invalid characters present within the link.
     */
    public static String appendUrlValue(String key, String value, boolean lastProperty)
            throws UnsupportedEncodingException{
        if(!FormatUtility.isValidTrim(key))
            return "";
        if (TextUtils.isEmpty(value))
            value = "none";

        String
                urlParameter = URLEncoder.encode(key, "UTF-8")
                +"="+URLEncoder.encode(value.trim(), "UTF-8");
        if (!lastProperty)
            urlParameter +="&";
        return urlParameter;
    }
}
