/*
 * Builds and checks the profile text carried in QR codes, and turns any text into a QR image.
 * buildQRString writes a block framed by BEGIN and END tags, and isQRStringValid accepts scanned
 * text only by its format name and that same opening tag. The two buildQRImage overloads render
 * text through ZXing into a DIMENSION-square bitmap, and one of them draws a translucent logo in
 * the middle. buildQRURL instead puts the text into a web chart request. Both image builders read
 * the public color fields, so changing those fields alters every image built afterwards.
 */
package com.mellavo.eesylib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRUtils {

    /**
     * Each profile line ends with CR LF; the END tag has nothing after it.
     */
    private static final String NEW_LINE = "\r\n";

    public static final String SCANNER_TYPE_QR = "QRCODE";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    /**
     * Width and height in pixels requested from the encoder by both image builders.
     */
    private static final int DIMENSION = 250;
    /**
     * Colors are packed ARGB ints with full alpha: black fills set modules and white fills the
     * rest. These fields are public and not final.
     */
    public static int black   = 0xFF000000;
    public static int white   = 0xFFFFFFFF;
    public static int blue    = 0xFF4949FF;

    /**
     * Returns true only when format equals SCANNER_TYPE_QR and contents begins with the header
     * that buildQRString writes; the body and END tag are not checked. A null format throws
     * NullPointerException, while null or empty contents gives false.
     */
    public static boolean isQRStringValid(String format, String contents){
        return (format.equals(QRUtils.SCANNER_TYPE_QR))
                && !TextUtils.isEmpty(contents)
                && contents.startsWith("BEGIN:EESY_PROFILE");
    }

    public static Uri buildQRURL(String errorCorrectionLvl,
                          String encoding,
                          String qrContent,
                          String dimension){

        // Only qrContent is percent-encoded through Uri.encode; dimension, error level and
        // encoding are pasted in raw, so callers must pass URL-safe values.
        StringBuilder sb = new StringBuilder();
        sb.append("http://zxing.org/w/chart?cht=qr&");
        sb.append("chs=").append(dimension).append("&");
        sb.append("chld=").append(errorCorrectionLvl).append("&");
        sb.append("choe=").append(encoding).append("&");
        sb.append("chl=").append(Uri.encode(qrContent));

        return  Uri.parse(sb.toString());
    }

    public static String buildQRString(String firstname,
                                       String lastname,
                                       String email,
                                       String contactnumber,
                                       String company,
                                       String position,
                                       String projectId,
                                       String userId,
                                       String eventCode){
        // A null label with a zero value means the stub lines are never written.
        return buildQRString(firstname, lastname, email, contactnumber,
                company, position, projectId, userId, eventCode, null, 0);
    }

    public static String buildQRString(String firstname,
                                       String lastname,
                                       String email,
                                       String contactnumber,
                                       String company,
                                       String position,
                                       String projectId,
                                       String userId,
                                       String eventCode,
                                       String stubLabel,
                                       int stubValue){

        // Fields follow a fixed order, and each is written only when non-empty, as-is with no
        // escaping. For example, with only first name "Ann" and project id "7", the result is four
        // lines: BEGIN, FN:Ann, PROJECTID:7 and END.
        String qrString = "BEGIN:EESY_PROFILE"+ NEW_LINE;

        if(!TextUtils.isEmpty(firstname))
            qrString += "FN:"+firstname+NEW_LINE;

        if(!TextUtils.isEmpty(lastname))
            qrString += "LN:"+lastname+NEW_LINE;

        if(!TextUtils.isEmpty(email))
            qrString += "EMAIL:"+email+NEW_LINE;

        if(!TextUtils.isEmpty(contactnumber))
            qrString += "TEL:"+contactnumber+NEW_LINE;

        if(!TextUtils.isEmpty(company))
            qrString += "COMPANY:"+company+NEW_LINE;

        if(!TextUtils.isEmpty(position))
            qrString += "POSITION:"+position+NEW_LINE;

        if(!TextUtils.isEmpty(projectId))
            qrString += "PROJECTID:"+projectId+NEW_LINE;

        if(!TextUtils.isEmpty(userId))
            qrString += "USERID:"+userId+NEW_LINE;

        if(!TextUtils.isEmpty(eventCode))
            qrString += "EVENTCODE:"+eventCode+NEW_LINE;

        // The stub lines come as a pair: both are dropped unless the label is non-empty and the
        // value is at least 1.
        if(!TextUtils.isEmpty(stubLabel) && stubValue > 0){
            qrString += "STUBLABEL:"+stubLabel+NEW_LINE;
            qrString += "STUBVALUE:"+stubValue+NEW_LINE;
        }

        qrString += "END:EESY_PROFILE";

        return qrString;
    }

    public static Bitmap buildQRImage(String qrContent, Bitmap logoImage) {

        try {
            Map<EncodeHintType, Object> hintMap = new HashMap<>();
            // Level H keeps the most redundancy, so the code can still be read when the logo
            // covers its centre.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            MultiFormatWriter writer = new MultiFormatWriter();
            // The encoder decides the matrix size, so later steps read width and height from the
            // matrix.
            final BitMatrix result = writer.encode(qrContent, BarcodeFormat.QR_CODE, DIMENSION, DIMENSION, hintMap);

            final int width = result.getWidth();
            final int height = result.getHeight();
            final int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row-major: with width 250, module (3, 2) lands at index
                // 2*250+3 = 503.
                final int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = (result.get(x, y) ? black : white);
                }
            }
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Skipped for an empty matrix, which leaves the bitmap blank.
            if (pixels.length > 0)
                bitmap.setPixels(pixels, 0, DIMENSION, 0, 0, width, height);

            //Logo Image
            Bitmap newQRImage = Bitmap.createBitmap(width, height,bitmap.getConfig());

            // The QR bitmap is copied onto a fresh bitmap with the same config, and the logo is
            // then drawn over it.
            Canvas qrCanvas = new Canvas(newQRImage);
            Matrix matrix = new Matrix();

            qrCanvas.drawBitmap(bitmap, matrix, null);

            // draw image in center
            int centerX = (qrCanvas.getWidth() - logoImage.getWidth()) /2;
            // The offsets are integer halves of the leftover space: a 250-pixel canvas and a
            // 50-pixel logo place the logo at 100. logoImage must not be null, because the
            // resulting NullPointerException is not caught below.
            int centerY = (qrCanvas.getHeight() - logoImage.getHeight()) /2;

            Paint paint = new Paint();
            // Alpha 180 out of 255 lets the code show faintly through the logo.
            paint.setAlpha(180);
            qrCanvas.drawBitmap(logoImage, centerX, centerY, paint);
            return newQRImage;

        } catch ( IllegalArgumentException | WriterException e) {
            // Encoding failures are only printed, so callers get null and must check for it.
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap buildQRImage(String qrContent) {
        try {
            Map<EncodeHintType, Object> hintMap = new HashMap<>();
            // Level L keeps the least redundancy, which gives a less dense code when nothing
            // covers it.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            MultiFormatWriter writer = new MultiFormatWriter();
            final BitMatrix result = writer.encode(qrContent, BarcodeFormat.QR_CODE, DIMENSION, DIMENSION, hintMap);
            final int width = result.getWidth();
            final int height = result.getHeight();
            final int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                final int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = (result.get(x, y) ? black: white);
                }
            }
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (pixels.length > 0)
                bitmap.setPixels(pixels, 0, DIMENSION, 0, 0, width, height);
            return bitmap;
        } catch (IllegalArgumentException| WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
