/*
 * File and stream helpers. They read whole text from file paths, raw resources and app-private
 * files, write strings or JPEG bitmaps to app-private storage, move a file into a subfolder of the
 * app's files directory by copying and then deleting it, delete directory trees, and resolve MIME
 * types and public storage paths. Most methods close their streams through closeQuietly in a
 * finally block. Several of them swallow IO errors, log through DebugLog and return "", null or
 * nothing, so a caller cannot tell an empty result from a failure.
 */
package com.mellavo.eesylib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class IOUtils {

    private static final String TAG = IOUtils.class.getSimpleName();
    public static final String DIR_PHOTO = "Photo";
    public static final String DIR_LEAFLET = "Leaflet";
    public static final String PHOTO_DIR_PATH = "eesy_folder/" + DIR_PHOTO;
    public static final String LEAFLET_DIR_PATH = "eesy_folder/" + DIR_LEAFLET;

    /**
     * Unlike readFromFile, this passes the IOException on to the caller, keeps line breaks and
     * decodes the file as UTF-8 through parseStream.
     */
    public static String readFile(@NonNull String filePath) throws IOException {
        InputStream is = null;
        String content = "";
        try {
            is = new FileInputStream(filePath);
            content = parseStream(is);
        } finally {
            closeQuietly(is);
        }
        return content;
    }

    /**
     * The id must name a raw resource; openRawResource throws the unchecked
     * Resources.NotFoundException for an unknown id.
     */
    public static String readResource(Context context, int resource) throws IOException {
        InputStream is = null;
        String content = "";
        try {
            is = context.getResources().openRawResource(resource);
            content = parseStream(is);
        } finally {
            closeQuietly(is);
        }
        return content;
    }

    /**
     * Copies the stream in 1024-char chunks into a StringWriter; closing the reader also closes
     * the stream passed in.
     */
    private static String parseStream(@NonNull InputStream stream) throws IOException {
        Writer w = new StringWriter();
        char[] buffer = new char[1024];
        Reader r = null;

        try {
            r = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));

            int n;
            while ((n = r.read(buffer)) != -1) {
                w.write(buffer, 0, n);
            }
        } finally {
            closeQuietly(r);
        }
        return w.toString();
    }

    /**
     * A null or empty filename returns without writing. MODE_PRIVATE replaces any existing
     * content, and a failure is logged rather than thrown.
     */
    public static void writeToFile(String filename, String data, Context context) {
        if (filename == null || filename.length() == 0) return;

        OutputStreamWriter outputStreamWriter = null;
        try {
            outputStreamWriter =
                    new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            // The explicit close flushes the written text; the closeQuietly in finally covers the
            // paths that throw before this line.
            outputStreamWriter.close();
        } catch (IOException e) {
            DebugLog.e("Exception", "File write failed: " + e.toString());
        } finally {
            closeQuietly(outputStreamWriter);
        }
    }

    public static void writeToFile(String filename, Bitmap data, Context context) {
        if (filename == null || filename.length() == 0) return;

        try {
            FileOutputStream outputStreamWriter =
                    context.openFileOutput(filename, Context.MODE_PRIVATE);
            // Saved as JPEG at quality 80, so any transparency in the bitmap is lost.
            data.compress(Bitmap.CompressFormat.JPEG, 80, outputStreamWriter);

            outputStreamWriter.close();
        } catch (IOException e) {
            DebugLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns without doing anything if the source is missing. The target is
     * getFilesDir()/newPrivatePath/<last segment of filePath>; for example, "/sdcard/DCIM/a.jpg"
     * with "eesy_folder/Photo" goes to files/eesy_folder/Photo/a.jpg. The source is deleted only
     * after copyFile reports success, so a failed copy leaves the original in place.
     */
    public static void moveFileToPrivate(Context context,String filePath,String newPrivatePath){
        File from = new File(filePath);
        if ( !from.exists()){
            return;
        }
        File directory = new File(context.getFilesDir() + "/" +newPrivatePath);
        if (!directory.exists())
            directory.mkdirs();

        // A path with no "/" gives lastIndexOf -1, so the substring starts at 0 and the whole path
        // becomes the file name.
        String fileName = filePath.substring(filePath.lastIndexOf("/")+1);

        File to = new File(directory,fileName);
        if (copyFile(from, to)) {
            from.delete();
        }
    }

    /**
     * Copies bytes in 1 KB chunks, replacing any existing dst. It returns true only after every
     * byte is written and both streams close without error; any exception is logged and gives
     * false.
     */
    private static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if ( !dst.exists()) {
                dst.getParentFile().mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Closing here makes a failed flush or close count as a failed copy; the finally block
            // closes the streams again for early exits.
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException fnfe1) {
            DebugLog.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            DebugLog.e("tag", e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return false;
    }

    /**
     * Ignores errors from close so that cleanup cannot hide the result of the main operation.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // intentional
            }
        }
    }

    /**
     * Reads an app-private file line by line and joins the lines with no separator, so "a\nb"
     * comes back as "ab". On an error it shows a Toast and returns "", so it needs a thread with a
     * Looper, such as the main thread, or Toast.makeText throws.
     */
    public static String readFromFile(String filename, Context context) {
        String ret = "";
        InputStream inputStream = null;

        try {
            inputStream = context.openFileInput(filename);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            DebugLog.e(TAG, "File not found: " + e.toString());
            Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            DebugLog.e(TAG, "Can not read file: " + e.toString());
            Toast.makeText(context, "Error in reading from file", Toast.LENGTH_SHORT).show();
        } finally {
            closeQuietly(inputStream);
        }

        return ret;
    }

    /**
     * Returns null when the file is missing, empty (available() is 0) or cannot be decoded, since
     * BitmapFactory.decodeStream returns null for data it cannot decode.
     */
    public static Bitmap readImageFromFile(String filename, Context context) {
        Bitmap ret = null;
        FileInputStream inputStream = null;

        try {
            inputStream = context.openFileInput(filename);

            if ( inputStream != null && inputStream.available()>0) {
                ret = BitmapFactory.decodeStream(inputStream);
            } else {
                DebugLog.w("IOUtils","Can not read file");
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }

        return ret;
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            // deleteFile removes the cache directory itself after its contents; any exception,
            // including one from an unreadable directory, is ignored.
            deleteFile(dir);
        } catch (Exception ex) {
        }
    }

    /**
     * Works depth-first, deleting children before their parent because File.delete fails on a
     * non-empty directory; the results of delete are ignored. listFiles returns null for a
     * directory it cannot read, which throws NullPointerException here.
     */
    public static void deleteFile(File f) {
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                deleteFile(file);
            }
        }
        f.delete();
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Returns a file with the given name in the public pictures directory,
     * creating the directory if needed.
     */
    public static File getPhotoFromPublicDir(String fileName) {
        // Get the directory for the user's public pictures directory.
        File file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        // Only the Pictures directory is created; the returned File is just a path, and no file is
        // created for it.
        if (!file.exists())
            file.mkdirs();

        file = new File(file.getPath(), fileName);
        return file;
    }

    public static File getLeafletFileFromPublicDir(String fileName) {
        // Unlike the photo helper, this does not create the Downloads directory if it is missing.
        File file =new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), fileName);

        return file;
    }

    public static String getMimeType(String url) {
        String type = null;
        // getFileExtensionFromUrl returns "" rather than null when there is no extension, and the
        // lookup then gives null. This overload passes the extension unchanged, while the Uri
        // overload lowercases it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static String getMimeType(Uri uri, Context context) {
        String type;
        // A content: Uri asks the ContentResolver, which returns the provider's type and may
        // return null; any other scheme, such as file:, uses the lowercased extension of the Uri
        // string.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            type = cr.getType(uri);
        }
        else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }

        return type;
    }

    public static long getFileSizeinMB(final String pFilePath){
        File file= new File(pFilePath);
        // Integer division twice truncates: 1,572,864 bytes becomes 1536 KB and then 1 MB.
        // Anything under 1 MiB, including a missing file whose length is 0, gives 0.
        long sizeInKB = file.length()/1024;
        long sizeInMB = sizeInKB/1024;
        return sizeInMB;
    }
}
