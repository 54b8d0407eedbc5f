package com.mellavo.eesylib.util;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FileUtils {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_DOCUMENT = 3;

    private static final Map<String, Integer> mimeTypeToIconMap = new HashMap<String, Integer>();
    static {
        mimeTypeToIconMap.put("application/vnd.openxmlformats-officedocument.ic_documentprocessingml.document",TYPE_DOCUMENT);
        mimeTypeToIconMap.put("application/msic_document", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("application/vnd.ms-powerpoint", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("application/vnd.ms-powerpoint.presentation.macroenabled.12", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("application/vnd.openxmlformats-officedocument.presentationml.slide", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("application/vnd.sun.xml.impress", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("application/vnd.sun.xml.impress.template", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("application/ic_document", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("text/richtext", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("text/plain", TYPE_DOCUMENT);
        mimeTypeToIconMap.put("text/html", TYPE_DOCUMENT);

        mimeTypeToIconMap.put("application/mp4", TYPE_VIDEO);
        mimeTypeToIconMap.put("video/mp4", TYPE_VIDEO);
        mimeTypeToIconMap.put("video/avi", TYPE_VIDEO);

        mimeTypeToIconMap.put("image/tiff", TYPE_IMAGE);
        mimeTypeToIconMap.put("image/gif", TYPE_IMAGE);
        mimeTypeToIconMap.put("image/png", TYPE_IMAGE);
        mimeTypeToIconMap.put("image/jpeg", TYPE_IMAGE);
    }

    public static int getFileType(Uri uri , Context context) {
        String mimeType = IOUtils.getMimeType(uri, context);

        if (mimeTypeToIconMap.containsKey(mimeType)) {
            return mimeTypeToIconMap.get(mimeType);
        } else {
            return TYPE_DOCUMENT;
        }
    }
}
