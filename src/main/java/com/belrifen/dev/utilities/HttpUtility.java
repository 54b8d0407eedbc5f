/*
 * Sends HTTP requests and folds each reply into a JSON string with status code, status message and
 * body text, returning null when the call fails. An instance holds the authorization, method,
 * content type, body object and progress listener, set by constructors or setters; connect and
 * connectOkHttp read these at call time, so settings must be made before the call. connect uses
 * HttpURLConnection and chooses between a key-value text body and JSON text; connectOkHttp hands
 * the same settings to OkHttpUtility. The static uploadFile posts one file as a multipart body,
 * and downloadFile streams a 200 reply into a file.
 */
package com.belrifen.dev.utilities;

import android.content.Context;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable and keep their settings between calls, so calling connect twice on one
 * instance sends the same body again.
 */
public class HttpUtility {
	/*
	 * statics
	 */
	public static final String CONTENT_TYPE_APP_WWWFORM_URLENCODED		=	"application/x-www-form-urlencoded";
	public static final String CONTENT_TYPE_APP_JSON					=	"application/json";
	public static final String CONTENT_TYPE_TEXT_HTML					=	"text/html";
	
	public static final String REQUEST_PROPERTY_CONTENT_TYPE			= "Content-Type";
	public static final String REQUEST_PROPERTY_AUTHORIZATION			= "Authorization";
	
	public static final String REQUEST_METHOD_GET						=	"GET";
	public static final String REQUEST_METHOD_POST						=	"POST";
	public static final String REQUEST_METHOD_PUT						=	"PUT";
	public static final String REQUEST_METHOD_DELETE					=	"DELETE";
	
	/**
	 * Keys of the JSON object that connect, connectOkHttp and uploadFile return as a string.
	 */
	public static final String OUTPUT_STATUS_CODE						= 	"statusCode";
	public static final String OUTPUT_STATUS_MESSAGE					= 	"statusMessage";
	public static final String OUTPUT_RESULT							= 	"result";
	public static final String OUTPUT_ERROR								= 	"error";
	
	/*
	 * members
	 */
	private String authorization										= 	null;
	/**
	 * Passed to setRequestMethod and compared with contentEquals, so it must not be null when
	 * connect or connectOkHttp runs.
	 */
	private String requestMethod										=	null;
	private String requestContentType									=	null;
	/**
	 * Request body. connect writes it only when JSONObjectWrapper.isValid accepts it, so a null
	 * body gives a request with no payload.
	 */
	private JSONObjectWrapper requestObject								=	null;
	private ProgressListener listener									=	null;
	
	/*
	 * HttpUtility methods
	 */
	public HttpUtility() {
		// Default settings are GET with a form-urlencoded content type and no body.
		setRequestMethod(REQUEST_METHOD_GET);
		setRequestContentType(CONTENT_TYPE_APP_WWWFORM_URLENCODED);
	}
	/**
	 * A body given without a method defaults to POST with JSON content.
	 */
	public HttpUtility(JSONObjectWrapper requestObject) {
		setRequestMethod(REQUEST_METHOD_POST);
		setRequestContentType(CONTENT_TYPE_APP_JSON);
		setRequestObject(requestObject);
	}
	public HttpUtility(JSONObjectWrapper requestObject, String requestMethod) {
		setRequestMethod(requestMethod);
		setRequestContentType(CONTENT_TYPE_APP_JSON);
		setRequestObject(requestObject);
	}
	/**
	 * A JSONException from converting the map is swallowed, which leaves requestObject null, and
	 * connect then sends no body.
	 */
	public HttpUtility(HashMap<String, String> parameters) {
		setRequestMethod(REQUEST_METHOD_POST);
		setRequestContentType(CONTENT_TYPE_APP_JSON);
		try {
			setRequestObject(parameters);
		} catch (JSONException e) {
		}
	}
	/**
	 * The chosen method is paired with a form content type and no body; a body can still be added
	 * with setRequestObject.
	 */
	public HttpUtility(String requestMethod) {
		setRequestMethod(requestMethod);
		setRequestContentType(CONTENT_TYPE_APP_WWWFORM_URLENCODED);
	}
	/**
	 * Chains to the default constructor, so the request is a GET with form content and only the
	 * listener differs.
	 */
	public HttpUtility(ProgressListener listener) {
		this();
		setProgressListener(listener);
	}
	/**
	 * No body is set here; setRequestObject must be called before connecting if one is needed.
	 */
	public HttpUtility(String authorization, String requestMethod, String requestContentType) {
		setAuthorization(authorization);
		setRequestMethod(requestMethod);
		setRequestContentType(requestContentType);
	}
	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	public void setRequestContentType(String requestContentType) {
		this.requestContentType = requestContentType;
	}
	public void setRequestObject(JSONObjectWrapper jo) {
		requestObject = jo;
	}
	
	public void setRequestObject(JSONObject jo) throws JSONException {
		requestObject = new JSONObjectWrapper(jo);
	}
	
	/**
	 * Each map entry becomes a string-valued property of the new JSON object, which replaces any
	 * earlier body.
	 */
	public void setRequestObject(HashMap<String, String> parameters) throws JSONException {
		JSONObject jo = new JSONObject(parameters);
		requestObject = new JSONObjectWrapper(jo);
	}
	
	public JSONObjectWrapper getRequestObject() {
		return requestObject;
	}
	/**
	 * Text built by FormatUtility.getKeyValuePairs from the body; connect sends it instead of JSON
	 * text when the content type is not application/json and no top-level value is a JSONObject.
	 */
	public String getRequestBody() {
		return FormatUtility.getKeyValuePairs(requestObject);
	}
	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Passes the current field values, so setters called after construction take effect on the
	 * next call.
	 */
	public String connect(Context context, int requestCode, String url) {
		return connect(context,
				requestCode,
				url,
				authorization,
				requestMethod,
				requestContentType,
				listener);
	}
	
	public String connectOkHttp(Context context, int requestCode, String url) {
		return connectOkHttp(context,
				requestCode,
				url,
				authorization,
				requestMethod,
				requestContentType);
	}
	
	/**
	 * The request body is always the stored requestObject, not a parameter. Only JSONException and
	 * IOException are caught and turned into a null return.
	 */
	public String connectOkHttp(Context context, int requestCode, String url, String authorization, String requestMethod, String requestContentType) {
		DebugLog.w(context, "connectOkHttp requestCode:" + requestCode + "|requestMethod:" + (requestMethod == null ? "NULL" : requestMethod) + "|requestContentType:" + (requestContentType == null ? "NULL" : requestContentType) + "|url:" + (url == null ? "NULL" : url) + "***");
		DebugLog.w(context, "connectOkHttp authorization:" + (authorization == null ? "NULL" : "<hidden>") + "***");
		try {
			JSONObjectWrapper jo = getRequestObject();
			DebugLog.w(context, "connectOkHttp requestObject:" + (jo == null ? "NULL" : jo.toString()) + "***");
			// A content type that FormatUtility.isValid rejects falls back to
			// OkHttpUtility.FORM_DATA_TYPE.
			MediaType requestMediaType = FormatUtility.isValid(requestContentType) ? MediaType.parse(requestContentType) : OkHttpUtility.FORM_DATA_TYPE;
			OkHttpUtility okHttpUtility = new OkHttpUtility(requestMediaType, authorization);
			Response response = null;
			if (requestMethod.contentEquals(REQUEST_METHOD_GET)) {
				response = okHttpUtility.getData(url);
			} else if (requestMethod.contentEquals(REQUEST_METHOD_POST)) {
				response = okHttpUtility.postData(url, jo);
			} else if (requestMethod.contentEquals(REQUEST_METHOD_PUT)) {
				response = okHttpUtility.putData(url, jo);
			} else if (requestMethod.contentEquals(REQUEST_METHOD_DELETE)) {
				response = okHttpUtility.deleteData(url, jo);
			}
			// A method other than the four named ones leaves response null, so the result holds
			// statusCode -1, an empty message and an empty result.
			JSONObject responseObject = new JSONObject();
			responseObject.put(OUTPUT_STATUS_CODE, response != null ? response.code() : -1);
			responseObject.put(OUTPUT_STATUS_MESSAGE, response != null ? response.message() : "");
			// The whole reply body is read into memory as one string.
			responseObject.put(OUTPUT_RESULT, response != null ? response.body().string() : "");
			DebugLog.w(context, "connectOkHttp responseObject:" + responseObject.toString() + "***");
			return responseObject.toString();
		} catch (JSONException e) {
			PrintException.print(context, e);
		} catch (IOException e) {
			PrintException.print(context, e);
		}
		return null;
	}
	
	/**
	 * Authorization, method and content type come from the parameters, but the body still comes
	 * from the requestObject field. Any exception is printed and null is returned, and the finally
	 * block disconnects in every case.
	 */
	public String connect(Context context, int requestCode, String url, String authorization, String requestMethod, String requestContentType, ProgressListener listener) {
		HttpURLConnection con = null;
		DebugLog.w(context, "connect requestCode:" + requestCode + "|requestMethod:" + (requestMethod == null ? "NULL" : requestMethod) + "|requestContentType:" + (requestContentType == null ? "NULL" : requestContentType) + "|url:" + (url == null ? "NULL" : url) + "***");
		DebugLog.w(context, "connect authorization:" + (authorization == null ? "NULL" : "<hidden>") + "***");
		try {
			URL requestUrl = new URL(url);
			con = (HttpURLConnection) requestUrl.openConnection();
			con.setRequestMethod(requestMethod);
			// Headers are added only for non-blank values, so a null or whitespace-only
			// authorization sends no Authorization header.
			if (FormatUtility.isValidTrim(authorization)) {
				con.setRequestProperty(REQUEST_PROPERTY_AUTHORIZATION, authorization);
			}
			if (FormatUtility.isValidTrim(requestContentType)) {
				con.setRequestProperty(REQUEST_PROPERTY_CONTENT_TYPE, requestContentType);
			}
			con.setDoInput(true);
			// Output is enabled only for POST, PUT and DELETE.
			con.setDoOutput((requestMethod.contentEquals(REQUEST_METHOD_POST)
					|| requestMethod.contentEquals(REQUEST_METHOD_PUT) || requestMethod.contentEquals(REQUEST_METHOD_DELETE)));
			con.setUseCaches(false);
			// Both timeouts are 60 * 1000 = 60000 ms, so a silent server blocks the calling thread
			// for up to a minute per phase.
			con.setConnectTimeout(60 * 1000);
			con.setReadTimeout(60 * 1000);
			con.connect();
			if (JSONObjectWrapper.isValid(requestObject)) {
				String key;
				// Key-value text is chosen unless the content type is application/json. The loop
				// then forces JSON when any top-level value is itself an object: with form content
				// and body {"a":"1","b":{"c":"2"}}, key b ends the loop and the JSON text is sent.
				boolean useKeyValuePairs = !CONTENT_TYPE_APP_JSON.equals(requestContentType);
				for (Iterator<String> iterator = requestObject.keys(); iterator.hasNext();) {
					key = iterator.next();
					if (requestObject.get(key) instanceof JSONObject) {
						useKeyValuePairs = false;
						break;
					}
				}
				String requestBody = getRequestBody();
				
				DebugLog.w(context, "connect useKeyValuePairs:" + useKeyValuePairs + "***");
				DebugLog.w(context, "connect requestObject:" + (requestObject == null ? "NULL" : requestObject.toString()) + "***");
				DebugLog.w(context, "connect requestBody:" + requestBody + "***");
				
				OutputStream os = con.getOutputStream();
				// The key-value text is encoded with the platform default charset, while JSON text
				// is always UTF-8.
				os.write(useKeyValuePairs ? requestBody.getBytes() : requestObject.toString().getBytes("UTF-8"));
				os.flush();
				os.close();
			}
			// Reading the response code completes the exchange and waits for the server's status
			// line.
			int responseCode = con.getResponseCode();
			String responseMessage = con.getResponseMessage();
			
			String resultString = "";
			
			DebugLog.w(context, "connect disposition:" + con.getHeaderField("Content-Disposition") + "|contentType:" + con.getContentType() + "|contentLength:" + con.getContentLength() + "***");
			// Only 200 counts as success; any other code, including other 2xx codes, takes the
			// error branch, and if getErrorStream returns null the result stays empty.
			if (responseCode == HttpURLConnection.HTTP_OK) {	/*	200	*/
				InputStream inputStream = con.getInputStream();
				if (requestMethod.contentEquals(REQUEST_METHOD_GET)) {
					resultString = Utilities.readBufferedReader(context, new InputStreamReader(inputStream));
				} else if (requestMethod.contentEquals(REQUEST_METHOD_POST) || requestMethod.contentEquals(REQUEST_METHOD_PUT)) {
					// POST and PUT replies are read through the progress listener; GET and DELETE
					// replies are read without it.
					resultString = Utilities.readStreamString(context, new BufferedInputStream(inputStream), listener);
				} else if (requestMethod.contentEquals(REQUEST_METHOD_DELETE)) {
					resultString = Utilities.readBufferedReader(context, new InputStreamReader(inputStream));
				}
			} else {	/*	error response, see HttpURLConnection.getResponseCode()	*/
				if (con.getErrorStream() != null) {
					InputStream error = con.getErrorStream();
					resultString = Utilities.readBufferedReader(context, new InputStreamReader(error));
				}
			}
			con.disconnect();
			DebugLog.w(context, "connect responseCode:" + responseCode + "|responseMessage:" + responseMessage + "|resultString:" + resultString + "***");
			JSONObject responseObject = new JSONObject();
			responseObject.put(OUTPUT_STATUS_CODE, responseCode);
			responseObject.put(OUTPUT_STATUS_MESSAGE, responseMessage);
			responseObject.put(OUTPUT_RESULT, resultString);
			DebugLog.w(context, "connect responseObject:" + responseObject.toString() + "***");
			return responseObject.toString();
		} catch (MalformedURLException e) {
			PrintException.print(context, e);
		} catch (IOException e) {
			PrintException.print(context, e);
		} catch (Exception e) {
			PrintException.print(context, e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Static, so it ignores any instance settings and sends no Authorization header. The listener
	 * gets onComplete(true) once a reply has been parsed and onComplete(false) when an exception
	 * ends the upload.
	 */
	public static String uploadFile(Context context, String url, File file, ProgressListener listener) {
		DebugLog.w(context, "uploadFile url:" + (url == null ? "NULL" : url) + "|file:" + (file == null ? "NULL" : file.getAbsolutePath()) + "***");
		HttpURLConnection con = null;
		// The same fixed boundary text opens and closes the single file part and is declared in
		// the Content-Type header.
		String boundary = "*****";
		try {
			URL requestUrl = new URL(url);
			con = (HttpURLConnection) requestUrl.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod(REQUEST_METHOD_POST);
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("ENCTYPE", "multipart/form-data");
			con.setRequestProperty(REQUEST_PROPERTY_CONTENT_TYPE, "multipart/form-data;boundary=" + boundary);
			// The file name travels twice: as this custom request header and in the part's
			// Content-Disposition line.
			con.setRequestProperty("file", file.getName());
			
			// The file is opened before the output stream, so a missing file raises
			// FileNotFoundException before any body bytes are written.
			FileInputStream fileInputStream = new FileInputStream(file.getAbsolutePath());
			DataOutputStream dsOut = null;
			try {
				dsOut = new DataOutputStream(con.getOutputStream());
				
				// write first boundary and attributes like name and file name
				dsOut.writeBytes("--" + boundary + "\r\n");
				// The part carries no Content-Type line of its own; the blank line written next
				// separates the part headers from the raw file bytes.
				dsOut.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"\r\n");
				dsOut.writeBytes("\r\n");
				
				Utilities.copyStreams(context, fileInputStream, dsOut, listener, false);
				// The CRLF ends the file data so the closing boundary, marked by its trailing
				// dashes, starts on its own line.
				dsOut.writeBytes("\r\n");
				
				// write last boundary
				dsOut.writeBytes("--" + boundary + "--" + "\r\n");
				dsOut.flush();
			} finally {
				// close streams
				fileInputStream.close();
				if (dsOut != null) {
					dsOut.close();
				}
			}
			
			int responseCode = con.getResponseCode();
			String responseMessage = con.getResponseMessage();
			String resultString = "";
			
			DebugLog.w(context, "connect disposition:" + con.getHeaderField("Content-Disposition") + "|contentType:" + con.getContentType() + "|contentLength:" + con.getContentLength() + "***");
			if (responseCode == HttpURLConnection.HTTP_OK) {	/*	200	*/
				InputStream inputStream = con.getInputStream();
				resultString = Utilities.readBufferedReader(context, new InputStreamReader(inputStream));
			} else {	/*	error response, see HttpURLConnection.getResponseCode()	*/
				if (con.getErrorStream() != null) {
					InputStream error = con.getErrorStream();
					resultString = Utilities.readBufferedReader(context, new InputStreamReader(error));
				}
			}
			con.disconnect();
			DebugLog.w(context, "uploadFile responseCode:" + responseCode + "|responseMessage:" + responseMessage + "|resultString:" + resultString + "***");
			JSONObject responseObject = new JSONObject();
			responseObject.put(OUTPUT_STATUS_CODE, responseCode);
			responseObject.put(OUTPUT_STATUS_MESSAGE, responseMessage);
			responseObject.put(OUTPUT_RESULT, resultString);
			DebugLog.w(context, "uploadFile responseObject:" + responseObject.toString() + "***");
			// Success here means a reply was received, whatever its code: a 500 reply still
			// reports true to the listener and returns its JSON.
			if (listener != null) {
				listener.onComplete(context, true);
			}
			return responseObject.toString();
		} catch (MalformedURLException e) {
			PrintException.print(context, e);
		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
		} catch (IOException e) {
			PrintException.print(context, e);
		} catch (JSONException e) {
			PrintException.print(context, e);
		} catch (Exception e) {
			PrintException.print(context, e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		// Reached only after an exception was caught, so the listener learns of the failure before
		// null is returned.
		if (listener != null) {
			listener.onComplete(context, false);
		}
		return null;
	}
	
	/**
	 * Issues a plain GET with the connection's default settings. It returns the result of
	 * copyStreams for a 200 reply and false for any other code or a caught exception.
	 */
	public static boolean downloadFile(Context context, String url, File destinationFile, ProgressListener listener) {
		DebugLog.w(context, "downloadFile url:" + (url == null ? "NULL" : url) + "|destinationFile:" + (destinationFile == null ? "NULL" : destinationFile.getAbsolutePath()) + "***");
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.connect();
			int responseCode = con.getResponseCode();
			DebugLog.w(context, "uploadFile responseCode:" + responseCode + "|responseMessage:" + con.getResponseMessage() + "|disposition:" + con.getHeaderField("Content-Disposition") + "|contentType:" + con.getContentType() + "|contentLength:" + con.getContentLength() + "***");
			if (responseCode == HttpURLConnection.HTTP_OK) {	/*	200	*/
				InputStream is = con.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// FileOutputStream creates or truncates the destination, so an existing file is
				// replaced by the download.
				FileOutputStream fos = new FileOutputStream(destinationFile);
				DebugLog.w(context, "downloadFile inputStream:" + (is != null ? is.available() : "NULL") + "|bufferedInputStream:" + bis.available() + "***");
				// The return runs inside the try, so the finally block disconnects only after the
				// copy has finished.
				return Utilities.copyStreams(context, bis, fos, listener);
			} else {	/*	error response, see HttpURLConnection.getResponseCode()	*/
				// A non-200 reply body is only logged, never written to the destination file.
				if (con.getErrorStream() != null) {
					InputStream error = con.getErrorStream();
					DebugLog.w(context, "downloadFile resultString:" + Utilities.readBufferedReader(context, new InputStreamReader(error)) + "***");
				}
			}
		} catch (MalformedURLException e) {
			PrintException.print(context, e);
		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
		} catch (IOException e) {
			PrintException.print(context, e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return false;
	}
}
