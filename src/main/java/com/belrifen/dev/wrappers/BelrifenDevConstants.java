/*
 * Extension strings for the file types the library works with, in an upper-case set and a
 * lower-case set, plus a few shared int values.
 */
package com.belrifen.dev.wrappers;

public class BelrifenDevConstants {
    /**
     * Upper-case forms, each with its leading dot. A check against both sets can match an
     * extension such as ".JPG" as well as ".jpg" without changing the case of the name first.
     */
    public static final String FILE_TYPE_MP4_CAPS = ".MP4";
    public static final String FILE_TYPE_MOV_CAPS = ".MOV";
    public static final String FILE_TYPE_3GP_CAPS = ".3GP";
    public static final String FILE_TYPE_WAV_CAPS = ".WAV";
    public static final String FILE_TYPE_PDF_CAPS = ".PDF";
    public static final String FILE_TYPE_HTML_CAPS = ".HTML";
    public static final String FILE_TYPE_HTM_CAPS = ".HTM";
    public static final String FILE_TYPE_MP3_CAPS = ".MP3";
    public static final String FILE_TYPE_TXT_CAPS = ".TXT";
    public static final String FILE_TYPE_JPG_CAPS = ".JPG";
    public static final String FILE_TYPE_JPEG_CAPS = ".JPEG";
    public static final String FILE_TYPE_PNG_CAPS = ".PNG";
    public static final String FILE_TYPE_BMP_CAPS = ".BMP";
    public static final String FILE_TYPE_GIF_CAPS = ".GIF";

    /**
     * Lower-case forms that pair one-to-one with the upper-case set above.
     */
    public static final String FILE_TYPE_MP4 = ".mp4";
    public static final String FILE_TYPE_MOV = ".mov";
    public static final String FILE_TYPE_3GP = ".3gp";
    public static final String FILE_TYPE_WAV = ".wav";
    public static final String FILE_TYPE_PDF = ".pdf";
    public static final String FILE_TYPE_HTML = ".html";
    public static final String FILE_TYPE_HTM = ".htm";
    public static final String FILE_TYPE_MP3 = ".mp3";
    public static final String FILE_TYPE_TXT = ".txt";
    public static final String FILE_TYPE_JPG = ".jpg";
    public static final String FILE_TYPE_JPEG = ".jpeg";
    public static final String FILE_TYPE_PNG = ".png";
    public static final String FILE_TYPE_BMP = ".bmp";
    public static final String FILE_TYPE_GIF = ".gif";

    /**
     * NULL_INT and EOF share the value -1, so a comparison against one also matches the other. Use
     * the name that fits the context so the reason for the check stays clear.
     */
    public static final int NULL_INT = -1;
    public static final int EOF = -1;
    public static final int VALUE_1 = 1;
}
