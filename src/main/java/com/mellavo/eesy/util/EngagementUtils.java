/*
 * Sends engagement analytics to the project's Cloud Functions over HTTP. Each public method builds
 * a URL whose host comes from the current Firebase project id, adds the stored event code and the
 * signed-in user id, and passes it to executePostApi or executeGetApi. Those run PostTask or
 * GetTask on AsyncTask's thread pool and give the raw API response to an optional
 * EngagementListener. POST callbacks also show a toast for any non-blank return string.
 */
package com.mellavo.eesy.util;

import android.os.AsyncTask;
import android.widget.Toast;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.DebugLog;
import com.google.firebase.FirebaseApp;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.GetTask;
import com.mellavo.eesylib.util.PostTask;
import com.mellavo.eesylib.util.PrintException;

import java.io.UnsupportedEncodingException;

public class EngagementUtils {
    private static final String PRE_DOMAIN = "https://us-central1-";

    private static final String POST_DOMAIN_COUNT = ".cloudfunctions.net/analytics/postCount";
    private static final String POST_DOMAIN_RATE = ".cloudfunctions.net/analytics/postRate";

    private static final String GET_DOMAIN_COUNT = ".cloudfunctions.net/count/getCount";

    /**
     * Separates the path segments that getCountApi uses in place of query parameters.
     */
    private static final String DIV = "/";

    public static final String ROLE_ORGANIZER = "organizer";
    public static final String ROLE_PARTICIPANT = "participant";
    public static final String ROLE_SPEAKER = "speaker";
    public static final String ROLE_SPONSOR = "sponsor";

    /**
     * Receives the response body from either task; with a null listener the response is only
     * logged.
     */
    public interface EngagementListener {
        void onTaskComplete(String returnString);
    }

    // category
    public static final String CATEGORY_COUNT_CAM_FILTER = "camfilter";
    public static final String CATEGORY_COUNT_CONTACTS = "contacts";
    public static final String CATEGORY_COUNT_MATERIAL_SPEAKER = "speaker";
    public static final String CATEGORY_COUNT_MATERIAL_SPONSOR = "sponsor";
    public static final String CATEGORY_COUNT_PAGEVISIT_PARTNER = "partner";
    public static final String CATEGORY_COUNT_PAGEVISIT_EXHIBITOR = "exhibitor";
    public static final String CATEGORY_COUNT_PAGEVISIT_EXPERT = "expert";

    // type
    public static final String TYPE_SPEAKER = "speaker";
    public static final String TYPE_SESSION = "session";

    // category
    public static final String CATEGORY_RATE = "rate";


    /**
     * Sends a count with no listener, id, name, endpoint or method type, all of which are passed
     * on as null.
     */
    public static void postCountApi(final BaseActivity activity, String category, String postBody) {
        postCountApi(activity, null, category, postBody, null, null, null, null);
    }

    public static void postCountApi(final BaseActivity activity, EngagementListener listener, String category, String postBody) {
        postCountApi(activity, listener, category, postBody, null, null, null, null);
    }

    public static void postCountApi(final BaseActivity activity, EngagementListener listener, String category, String postBody, String id, String name) {
        postCountApi(activity, listener, category, postBody, id, name, null, null);
    }

    /**
     * endPoint and methodType reach PostTask only as extra task arguments; they do not change the
     * URL built here.
     */
    public static void postCountApi(final BaseActivity activity, EngagementListener listener, String category, String postBody
            , String id, String name, String endPoint, String methodType) {

        String urlString = PRE_DOMAIN + FirebaseApp.getInstance().getOptions().getProjectId() + POST_DOMAIN_COUNT;
        String event = PreferencesWrapper.getEventCode(activity);
        String userId = activity.getFirebaseUserId();
        StringBuilder urlBuild = new StringBuilder();
        try {
            urlBuild.append(urlString);
            // The query starts with "?event", and each later key is appended straight after
            // whatever appendUrlValue wrote for the previous value.
            urlBuild.append("?event").append(AppUtils.appendUrlValue(event, false));
            urlBuild.append("userid").append(AppUtils.appendUrlValue(userId, false));

            switch (category) {
                // For contacts, the caller's id and name are ignored: id becomes "xcontacts" and
                // name becomes "contacts", so every contact count shares one key.
                case CATEGORY_COUNT_CONTACTS:
                    urlBuild.append("category").append(AppUtils.appendUrlValue(category, false));
                    urlBuild.append("id").append(AppUtils.appendUrlValue("x" + CATEGORY_COUNT_CONTACTS, false));
                    // Only the last parameter passes true to appendUrlValue, and both branches
                    // keep that order.
                    urlBuild.append("name").append(AppUtils.appendUrlValue(CATEGORY_COUNT_CONTACTS, true));
                    break;
                default: {
                    urlBuild.append("category").append(AppUtils.appendUrlValue(category, false));
                    urlBuild.append("id").append(AppUtils.appendUrlValue(id, false));
                    urlBuild.append("name").append(AppUtils.appendUrlValue(name, true));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The encoding failure is reported through PrintException, and execution then
            // continues to executePostApi.
            PrintException.print(activity, e);
        }

        executePostApi(activity, listener, urlBuild.toString(), postBody, endPoint, methodType);
    }

    public static void postRateApi(final BaseActivity activity, EngagementListener listener, String category, String type, String postBody
            , String agendaId, String name, int rating) {

        String urlString = PRE_DOMAIN + FirebaseApp.getInstance().getOptions().getProjectId() + POST_DOMAIN_RATE;
        String event = PreferencesWrapper.getEventCode(activity);
        String userId = activity.getFirebaseUserId();
        StringBuilder urlBuild = new StringBuilder();
        try {
            // The switch has only a default branch, so every category builds the same query.
            switch(category) {
                default: {
                    urlBuild.append(urlString);
                    urlBuild.append("?event").append(AppUtils.appendUrlValue(event, false));
                    urlBuild.append("category").append(AppUtils.appendUrlValue(category, false));
                    urlBuild.append("type").append(AppUtils.appendUrlValue(type, false));
                    urlBuild.append("userid").append(AppUtils.appendUrlValue(userId, false));
                    urlBuild.append("agendaid").append(AppUtils.appendUrlValue(agendaId, false));
                    urlBuild.append("name").append(AppUtils.appendUrlValue(name, false));
                    // rating is passed as an int and, as the last parameter, is the only value
                    // given true.
                    urlBuild.append("rate").append(AppUtils.appendUrlValue(rating, true));
                    break;
                }
            }

        } catch (UnsupportedEncodingException e) {
            PrintException.print(activity, e);
        }

        // Rate posts never carry an endpoint or method type, so PostTask receives "" for both.
        executePostApi(activity, listener, urlBuild.toString(), postBody, null, null);
    }

    public static void getCountApi(final BaseActivity activity, EngagementListener listener, String role) {
        getCountApi(activity, listener, role, null);
    }

    public static void getCountApi(final BaseActivity activity, EngagementListener listener, String role, String roleId) {

        // Unlike the POST calls, event, role and ids go into path segments rather than a query
        // string.
        String urlString = PRE_DOMAIN + FirebaseApp.getInstance().getOptions().getProjectId() + GET_DOMAIN_COUNT;
        String event = PreferencesWrapper.getEventCode(activity);
        String userId = activity.getFirebaseUserId();
        StringBuilder urlBuild = new StringBuilder();
        // A null role throws NullPointerException from the string switch. A role other than the
        // four constants matches no case and leaves the builder empty, so an empty URL goes to
        // executeGetApi.
        switch (role) {
            case ROLE_ORGANIZER:{
                urlBuild.append(urlString);
                urlBuild.append(DIV).append(role);
                urlBuild.append(DIV).append(event);

                break;
            }
            case ROLE_PARTICIPANT:{
                urlBuild.append(urlString);
                urlBuild.append(DIV).append(role);
                urlBuild.append(DIV).append(event);
                urlBuild.append(DIV).append(userId);

                break;
            }
            case ROLE_SPEAKER:
            // Speaker and sponsor share one shape. For example, role "speaker", event "E1", roleId
            // "42" and user "u9" give .../count/getCount/speaker/E1/42/u9. The three-argument
            // overload passes a null roleId, which StringBuilder appends as "null".
            case ROLE_SPONSOR: {
                urlBuild.append(urlString);
                urlBuild.append(DIV).append(role);
                urlBuild.append(DIV).append(event);
                urlBuild.append(DIV).append(roleId);
                urlBuild.append(DIV).append(userId);

                break;
            }
        }
        executeGetApi(activity, listener, urlBuild.toString());
    }

    /**
     * Logs the URL and body, then runs PostTask with four string arguments: URL, body, endpoint
     * and method type.
     */
    private static void executePostApi(final BaseActivity activity, final EngagementListener listener, final String urlString, String postBody, String endPoint, String methodType) {
        DebugLog.w(activity, "executePostApi url:" + (urlString != null ? urlString : "NULL")
                + "|body:" + (postBody != null ? postBody : "NULL") + "***");

        // THREAD_POOL_EXECUTOR lets several engagement calls run in parallel instead of queueing
        // on AsyncTask's default serial executor. An endPoint or methodType that
        // FormatUtility.isValid rejects is replaced with "".
        new PostTask(new PostTask.PostTaskCallback() {
            @Override
            public void onTaskCompleted(String returnString, String apiResponse) {
                DebugLog.w(activity, "executePostApi callbackString:" + (returnString != null ? returnString : "NULL")
                        + "|apiResponse:" + (apiResponse != null ? apiResponse : "NULL") + "***");

                // The toast appears only when returnString is non-blank after trimming; the
                // listener gets apiResponse, not returnString.
                if (FormatUtility.isValidTrim(returnString))
                    Toast.makeText(activity, returnString, Toast.LENGTH_LONG).show();

                if (listener != null) {
                    listener.onTaskComplete(apiResponse);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString, postBody
                , (!FormatUtility.isValid(endPoint) ? "" : endPoint), (!FormatUtility.isValid(methodType) ? "" : methodType));
    }

    /**
     * Follows executePostApi without a toast: the response is logged and passed to the listener
     * when one is given.
     */
    private static void executeGetApi(final BaseActivity activity, final EngagementListener listener, final String urlString) {
        DebugLog.w(activity, "executeGetApi url:" + (urlString != null ? urlString : "NULL") + "***");

        new GetTask(new GetTask.GetTaskCallback() {
            @Override
            public void onTaskCompleted(String apiResponse) {
                DebugLog.w(activity, "executeGetApi apiResponse:" + (apiResponse != null ? apiResponse : "NULL") + "***");

                if (listener != null)
                    listener.onTaskComplete(apiResponse);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
    }
}
