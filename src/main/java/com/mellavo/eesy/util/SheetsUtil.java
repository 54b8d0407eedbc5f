/*
 * Builds request URLs and query text for reading spreadsheet data, fetches that data over HTTP and
 * cuts the response down to an inner JSON object. getDataFromGoogleSheets passes a URL from one of
 * the builders to HttpHelper.getData, then trims the body with trimGoogleSheetResponse. The string
 * constants name row keys, form field ids and column letters.
 */
package com.mellavo.eesy.util;

import android.net.Uri;
import android.text.TextUtils;

import com.mellavo.eesylib.util.HttpHelper;

import java.io.IOException;

public class SheetsUtil {

    /**
     * Host pieces joined by the URL builders; SHEETS_URL_PREFIX joins the first host with the
     * list-feed path.
     */
    private static final String SHEETS_URL0 = "https://spreadsheets.google.com/";
    private static final String SHEETS_URL = "https://sheets.googleapis.com/v4/spreadsheets/";
    private static final String SHEETS_LIST = "feeds/list/";
    private static final String SHEETS_OUTPUT = "public/values?alt=json";
    private static final String SHEETS_URL_PREFIX = SHEETS_URL0 + SHEETS_LIST;
    public static final String SHEETS_ATTENDEE = "Attendee";

    /**
     * Joins the v4 API host with the list-feed path, spreadsheet id, tab index and JSON output
     * suffix; id X with tab 1 ends in X/1/public/values?alt=json.
     */
    public static String getSpreadSheetListURL0(String spreadsheetId, int tabIndex) {
        return SHEETS_URL + SHEETS_LIST + spreadsheetId + "/" + tabIndex + "/" + SHEETS_OUTPUT;
    }


    /**
     * Builds a visualization-query URL that asks for JSON output of the sheet with gid 0.
     */
    public static String getSpreadSheetListURL(String spreadsheetId, int tabIndex) {
        return "https://docs.google.com/spreadsheets/d/" + spreadsheetId + "/gviz/tq?tqx=out:json&tq&gid=0";
    }

    /**
     * Same path shape as getSpreadSheetListURL0, but on the list-feed host held in
     * SHEETS_URL_PREFIX.
     */
    public static String getSpreadSheetListURLForProfile(String spreadsheetId, int tabIndex) {
        return SHEETS_URL_PREFIX + spreadsheetId + "/" + tabIndex + "/" + SHEETS_OUTPUT;
    }

    /**
     * Fetches the body, then trims it. An empty or null body comes back unchanged, and a body with
     * no braces makes the trim throw StringIndexOutOfBoundsException.
     */
    public static String getDataFromGoogleSheets(String spreadSheetUrl) throws StringIndexOutOfBoundsException, IOException {
        String customJSON = trimGoogleSheetResponse(HttpHelper.getData(spreadSheetUrl));
        return customJSON;
    }


    /**
     * Strips the wrapper around the payload, starting at the second '{' and stopping before the
     * last '}'. For example, in p({k:{v}}) the braces sit at 2 and 5 and the last '}' at 8, so
     * substring(5, 8) yields {v}.
     */
    private static String trimGoogleSheetResponse(String initialJson) throws StringIndexOutOfBoundsException {
        if(TextUtils.isEmpty(initialJson)) return initialJson;
        int FIRST_BRACE        = initialJson.indexOf("{");
        int SECOND_OPEN_BRACE  = initialJson.indexOf("{",FIRST_BRACE + 1);
        int SECOND_CLOSE_BRACE = initialJson.lastIndexOf("}");
        return initialJson.substring(SECOND_OPEN_BRACE,SECOND_CLOSE_BRACE);
    }

    // Sheets headers
    public static final String SESSION_ID           = "gsx$id";
    /**
     * Row keys carry the gsx$ prefix that the list feed puts before each column header.
     */
    public static final String SESSION_START        = "gsx$start";
    public static final String SESSION_END          = "gsx$end";
    public static final String SESSION_TYPE         = "gsx$sessiontype";
    public static final String SESSION_TOPIC        = "gsx$session";
    public static final String SESSION_FORM_URL     = "gsx$formurl";



    // Session Attendance
    public static final String KEY_SESSION_NAME     = "entry.2049471890"; //String
    /**
     * Each entry.N key names one field of a form and is matched as an exact string, so the values
     * must match the form's field ids.
     */
    public static final String KEY_SESSION_POSITION = "entry.587421463"; //String 	Developer
    public static final String KEY_SESSION_COMPANY  = "entry.867512325"; //String
    public static final String KEY_SESSION_EMAIL    = "entry.1005469247"; //String
    public static final String KEY_SESSION_CONTACTNO= "entry.684609204"; //String
    public static final String KEY_SESSION_SCANNER  = "entry.1558309959"; //String 	John Doe
    public static final String KEY_SESSION_POINTS   = "entry.1845203866"; //Integer 	1

    // My Schedule / 1st Tab
    public static final String KEY_MY_SCHEDULE_NAME     = "entry.1126521831"; //String 	John Doe
    public static final String KEY_MY_SCHEDULE_EMAIL    = "entry.1711679953"; //String
    public static final String KEY_MY_SCHEDULE_CONTACT  = "entry.221970273"; //String 	123
    public static final String KEY_MY_SCHEDULE_TOPIC    = "entry.148440129"; //String 	active session 1
    public static final String KEY_MY_SCHEDULE_STATUS   = "entry.1446247414"; //String 	Attending


    // Session Materials
    public static final String KEY_MATERIAL_TITLE       = "entry.206690986";
    public static final String KEY_MATERIAL_COMPANY     = "entry.1687204019";
    public static final String KEY_MATERIAL_ATTENDEE    = "entry.1075188897";
    public static final String KEY_MATERIAL_EMAIL       = "entry.1155320870";
    public static final String KEY_MATERIAL_CONTACT     = "entry.1970876473";

    // Q&A
    public static final String KEY_QA_ASKED_BY          = "entry.1487780795"; //String
    public static final String KEY_QA_EMAIL             = "entry.760228861"; //String
    public static final String KEY_QA_TOPIC             = "entry.1387871073"; //String 	active session 1
    public static final String KEY_QA_QUESTION          = "entry.1378746368"; //String 	Test Question

    // Rate Session
    public static final String KEY_RATE_SESS_TOPIC      = "entry.299033276";
    public static final String KEY_RATE_SESS_RATED_BY   = "entry.785119285";
    public static final String KEY_RATE_SESS_EMAIL      = "entry.1353856932";
    public static final String KEY_RATE_SESS_CONTACT    = "entry.2079023021";
    public static final String KEY_RATE_SESS_RATING     = "entry.1783465649";
    public static final String KEY_RATE_SESS_COMMENT    = "entry.1282223415";

    // Rate Speaker
    public static final String KEY_RATE_SPKR_NAME       = "entry.1452367274";
    public static final String KEY_RATE_SPKR_ROLE       = "entry.1125095116";
    public static final String KEY_RATE_SPKR_RATED_BY   = "entry.600560518";
    public static final String KEY_RATE_SPKR_EMAIL      = "entry.1590564121";
    public static final String KEY_RATE_SPKR_CONTACT    = "entry.1227988492";
    public static final String KEY_RATE_SPKR_RATING     = "entry.1846387892";
    public static final String KEY_RATE_SPKR_COMMENT    = "entry.109590058";

    // Updated Time
    public static final String KEY_UPDATED              = "updated";


    //EVENT
    //0:Id 1:App Name 2:Event Code 3:Url
    public static String getEventCodeQuery(String eventCode){
        // Builds a query selecting columns A to D where the code column equals the given code in
        // double quotes, then percent-encodes it with Uri.encode for use in a URL. Code ABC gives
        // SELECT A, B, C, D WHERE C="ABC" before encoding.
        return Uri.encode(new StringBuilder()
                .append("SELECT A, B, C, D WHERE ")
                .append(ColEvent.CODE.col())
                .append("=")
                .append("\"")
                .append(eventCode)
                .append("\"")
                .toString());
    }
    /**
     * Maps event fields to sheet column letters; getEventCodeQuery uses CODE's letter in its WHERE
     * clause.
     */
    public enum  ColEvent{
        ID("A"),
        NAME("B"),
        CODE("C"),
        URL("D");
        private String column;
        ColEvent(String column) {
            this.column = column;
        }
        public String col(){
            return this.column;
        }
    }

    /**
     * Column letters for notification rows, in the same A to D layout as ColEvent.
     */
    public enum  NotifEvent{
        ID("A"),
        TIMESTAMP("B"),
        MESSAGE("C"),
        LINK("D");
        private String column;
        NotifEvent(String column) {
            this.column = column;
        }
        public String col(){
            return this.column;
        }
    }
}
