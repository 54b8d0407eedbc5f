/*
 * Sorts a Uri into image, video or document by getting its MIME type from IOUtils.getMimeType and
 * looking that type up in a fixed static table. A MIME type that is unknown or null falls back to
 * document, so getFileType returns one of the three TYPE constants for every Uri it resolves.
 */
package com.mellavo.eesylib.util;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FileUtils {
    /**
     * Codes returned by getFileType; callers compare against these, so the values must stay
     * distinct.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_DOCUMENT = 3;

    /**
     * Filled once by the static block and only read afterwards; the keys are exact lowercase MIME
     * strings, so lookups are case-sensitive.
     */
    private static final Map<String, Integer> mimeTypeToFileTypeMap = new HashMap<String, Integer>();
    static {
        // Word-processing, presentation and text types map to document; since the fallback is also
        // document, these entries state the grouping without changing any result.
        mimeTypeToFileTypeMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document",TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("application/msword", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("application/vnd.ms-powerpoint", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("application/vnd.ms-powerpoint.presentation.macroenabled.12", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("application/vnd.openxmlformats-officedocument.presentationml.slide", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("application/vnd.sun.xml.impress", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("application/vnd.sun.xml.impress.template", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("application/word", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("text/richtext", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("text/plain", TYPE_DOCUMENT);
        mimeTypeToFileTypeMap.put("text/html", TYPE_DOCUMENT);

        // Only these three types count as video; any other video type, such as video/webm, falls
        // through to document.
        mimeTypeToFileTypeMap.put("application/mp4", TYPE_VIDEO);
        mimeTypeToFileTypeMap.put("video/mp4", TYPE_VIDEO);
        mimeTypeToFileTypeMap.put("video/avi", TYPE_VIDEO);

        // Only these four types count as image; others such as image/webp are classed as document.
        mimeTypeToFileTypeMap.put("image/tiff", TYPE_IMAGE);
        mimeTypeToFileTypeMap.put("image/gif", TYPE_IMAGE);
        mimeTypeToFileTypeMap.put("image/png", TYPE_IMAGE);
        mimeTypeToFileTypeMap.put("image/jpeg", TYPE_IMAGE);
    }

    public static int getFileType(Uri uri , Context context) {
        String mimeType = IOUtils.getMimeType(uri, context);

        // Checking containsKey first also covers a null mimeType, because a HashMap reports no
        // null key here, and it avoids unboxing a null Integer from get.
        if (mimeTypeToFileTypeMap.containsKey(mimeType)) {
            return mimeTypeToFileTypeMap.get(mimeType);
        } else {
            return TYPE_DOCUMENT;
        }
    }
}
