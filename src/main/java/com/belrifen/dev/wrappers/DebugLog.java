/*
 * Wraps android.util.Log so that every logging call is gated by one switch, getFlagDebuggable(),
 * which returns false. Calls that carry a Context, Fragment, DialogFragment or FragmentActivity
 * pass through getFlagDebuggable(Context, File, String), which deletes the package-named log file
 * while the switch is off. When the switch is on, those calls take their tag from the caller's
 * class name and, for i, w and e, call writeTextFile before logging. getFilePath is shared by the
 * gate, the writers and deleteWrittenFile, so the same folder and suffix must be passed to all of
 * them to reach one file. Fragment variants use the host activity as the Context.
 */
package com.belrifen.dev.wrappers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;

import java.io.File;

public class DebugLog {
    /**
     * Master switch read by every logging method. Because it returns false, each of them returns 0
     * without calling Log, and each Context-based call deletes the log file through the gate.
     */
    public static boolean getFlagDebuggable() {
        return false;
    }

    /**
     * Resolves the log file without creating it. Returns null when the context is null, when no
     * folder is usable, or when a NullPointerException is thrown along the way.
     */
    private static File getFilePath(final Context c, final File folder, final String suffix) {
        File extFolder = null;
        try {
            if (c != null) {
                // The given folder is used only if it already exists; it is never created here.
                if (folder != null && folder.exists()) { // use incoming directory if possible
                    extFolder = folder;
                } else { // try to find external directory as a default
                    // Falls back to the external storage root only when HardwareUtility reports
                    // writable storage; otherwise extFolder stays null and the method returns
                    // null.
                    if (HardwareUtility.isStorageWritable()) { // first attempt external storage
                        extFolder = Environment.getExternalStorageDirectory();
                    }
                }
                if (extFolder != null && extFolder.exists()) { // ensure folder is really ready
                    // Example: package "com.example.app" with suffix " net " gives
                    // "com.example.app_net.txt". A null or blank suffix gives
                    // "com.example.app.txt".
                    String filename = Utilities.getApplicationPackageName(c);
                    if (FormatUtility.isValidTrim(suffix)) { // ensure suffix is valid, null is considered invalid
                        filename += "_" + suffix.trim(); // append suffix with underscore
                    }
                    filename += ".txt"; // filename with extension
                    // If nothing was added before the extension, the name would be just ".txt", so
                    // "app.txt" is used instead.
                    if (filename == null || filename.trim().contentEquals(".txt")) {
                        filename = "app.txt"; // default filename
                    }
                    // Only a path reference is built; the caller checks exists() before deleting
                    // and leaves creation to the writer.
                    final File extFile = new File(extFolder, filename); // create file reference
                    return extFile;
                }
            }
        } catch (final NullPointerException e) {
            // A failure during lookup becomes a null result, so callers treat it the same as "no
            // file".
            if (DebugLog.getFlagDebuggable(c)) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the tag from the context's class name with the package prefix removed. The caller's
     * tag is used only when that result is blank, so with a valid context a passed tag is usually
     * replaced.
     */
    private static String getFinalTag(final Context c, final String tag) {
        // With no context, the tag is returned as given (not trimmed), and a null tag becomes "".
        if (c == null) { // boundary protections
            if (tag == null) {
                return "";
            } // else
            return tag;
        }
        if (c.getClass() == null) {
            if (tag == null) {
                return "";
            } // else
            return tag;
        }
        if (c.getClass().getName() == null) {
            if (tag == null) {
                return "";
            } // else
            return tag;
        }
        // else find the final tag...
        String tagResult = c.getClass().getName();
        final String pkgName = Utilities.getApplicationPackageName(c);
        // The package name is used as a regular expression followed by one character. For class
        // "com.example.app.ui.MainActivity" in package "com.example.app", the prefix
        // "com.example.app." is removed, leaving "ui.MainActivity".
        final String regex = pkgName + ".";
        tagResult = tagResult.replaceAll(regex, "");
        // Falls back to the trimmed caller tag only when stripping left a blank name.
        if (!FormatUtility.isValidTrim(tagResult)) {
            if (tag != null) { // use incoming tag
                tagResult = tag.trim(); // remove all LEADING and or TRAILING whitespace from string
            } else { // else send the empty string
                tagResult = "";
            }
        }
        return tagResult;
    }

    /**
     * Same rules as the Context version, but the package name comes from the host activity. A
     * fragment that is not attached to an activity falls back to the caller's tag.
     */
    private static String getFinalTag(final Fragment fragment, final String tag) {
        if (fragment == null || fragment.getActivity() == null) { // boundary protections
            if (tag == null) {
                return "";
            } // else
            return tag;
        }
        if (fragment.getClass() == null) {
            if (tag == null) {
                return "";
            } // else
            return tag;
        }
        if (fragment.getClass().getName() == null) {
            if (tag == null) {
                return "";
            } // else
            return tag;
        }
        // else find the final tag...
        String tagResult = fragment.getClass().getName();
        final String pkgName = Utilities.getApplicationPackageName(fragment.getActivity());
        final String regex = pkgName + ".";
        tagResult = tagResult.replaceAll(regex, "");
        if (!FormatUtility.isValidTrim(tagResult)) {
            if (tag != null) { // use incoming tag
                tagResult = tag.trim(); // remove all LEADING and or TRAILING whitespace from string
            } else { // else send the empty string
                tagResult = "";
            }
        }
        return tagResult;
    }

    /**
     * For DialogFragment arguments, Java picks this overload over the Fragment one because it is
     * more specific; the logic is identical.
     */
    private static String getFinalTag(final DialogFragment fragment, final String tag) {
        if (fragment == null || fragment.getActivity() == null) { // boundary protections
            if (tag == null) {
                return "";
            } // else
            return tag;
        }
        if (fragment.getClass() == null) {
            if (tag == null) {
                return "";
            } // else
            return tag;
        }
        if (fragment.getClass().getName() == null) {
            if (tag == null) {
                return "";
            } // else
            return tag;
        }
        // else find the final tag...
        String tagResult = fragment.getClass().getName();
        final String pkgName = Utilities.getApplicationPackageName(fragment.getActivity());
        final String regex = pkgName + ".";
        tagResult = tagResult.replaceAll(regex, "");
        if (!FormatUtility.isValidTrim(tagResult)) {
            if (tag != null) { // use incoming tag
                tagResult = tag.trim(); // remove all LEADING and or TRAILING whitespace from string
            } else { // else send the empty string
                tagResult = "";
            }
        }
        return tagResult;
    }

    /**
     * The short overloads pass a null folder and suffix, so getFilePath uses the external storage
     * root and the "<package>.txt" name.
     */
    private static void writeTextFile(final Fragment fragment, final String tag, final String msg, final boolean saveFlag, final boolean newFileFlag) {
        // A null fragment gives a null context, which makes getFilePath return null.
        final Context c = fragment != null ? fragment.getActivity() : null;
        final File default_folder = null;
        final String custom_suffix = null;
        DebugLog.writeTextFile(c, tag, msg, saveFlag, newFileFlag, default_folder, custom_suffix);
    }

    private static void writeTextFile(final DialogFragment fragment, final String tag, final String msg, final boolean saveFlag, final boolean newFileFlag) {
        final Context c = fragment != null ? fragment.getActivity() : null;
        final File default_folder = null;
        final String custom_suffix = null;
        DebugLog.writeTextFile(c, tag, msg, saveFlag, newFileFlag, default_folder, custom_suffix);
    }

    /**
     * Context form of the default-location overload. Because FragmentActivity is a Context, a
     * FragmentActivity argument matches the more specific overload below instead.
     */
    private static void writeTextFile(final Context c, final String tag, final String msg, final boolean saveFlag, final boolean newFileFlag) {
        final File default_folder = null;
        final String custom_suffix = null;
        DebugLog.writeTextFile(c, tag, msg, saveFlag, newFileFlag, default_folder, custom_suffix);
    }

    private static void writeTextFile(final FragmentActivity fa, final String tag, final String msg, final boolean saveFlag, final boolean newFileFlag) {
        final File default_folder = null;
        final String custom_suffix = null;
        DebugLog.writeTextFile(fa, tag, msg, saveFlag, newFileFlag, default_folder, custom_suffix);
    }

    /**
     * Maps the fragment to its activity and keeps the caller's folder and suffix, so the gate and
     * the writer resolve the same file.
     */
    private static void writeTextFile(final Fragment fragment, final String tag, final String msg, final boolean saveFlag, final boolean newFileFlag, final File folder, final String suffix) {
        final Context c = fragment != null ? fragment.getActivity() : null;
        DebugLog.writeTextFile(c, tag, msg, saveFlag, newFileFlag, folder, suffix);
    }

    private static void writeTextFile(final DialogFragment fragment, final String tag, final String msg, final boolean saveFlag, final boolean newFileFlag, final File folder, final String suffix) {
        final Context c = fragment != null ? fragment.getActivity() : null;
        DebugLog.writeTextFile(c, tag, msg, saveFlag, newFileFlag, folder, suffix);
    }

    /**
     * Core handler for a plain Context. The file is resolved first because both branches need it.
     */
    private static void writeTextFile(final Context c, final String tag, final String msg, final boolean saveFlag, final boolean newFileFlag, final File folder, final String suffix) {
        final File file = DebugLog.getFilePath(c, folder, suffix);
        if (saveFlag) {
            final String txtForWriting = "\n" + FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm:ss") + ": " + DebugLog.getFinalTag(c, tag) + ": " + msg;
        } else { // else it's not meant to be saved
            // When saving is off, an existing log file is removed. The boolean from delete() is
            // ignored, and a null file means there is nothing to do.
            if (file != null && file.exists()) {
                file.delete(); // ok that it fails silently, no harm no foul
            }
        }
    }

    /**
     * Core handler chosen when the caller holds a FragmentActivity. It is the one that hands text
     * to Utilities.writeTextFile.
     */
    private static void writeTextFile(final FragmentActivity fa, final String tag, final String msg, final boolean saveFlag, final boolean newFileFlag, final File folder, final String suffix) {
        final File file = DebugLog.getFilePath(fa, folder, suffix);
        if (saveFlag) {
            // Each entry starts on a new line: a timestamp in yyyy.MM.dd HH:mm:ss form, ": ", the
            // derived tag, ": ", then the message.
            final String txtForWriting = "\n" + FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm:ss") + ": " + DebugLog.getFinalTag(fa, tag) + ": " + msg;
            // newFileFlag is passed through unchanged; how it affects an existing file is decided
            // inside Utilities.writeTextFile.
            Utilities.writeTextFile(fa, file, txtForWriting, newFileFlag);
        } else { // else it's not meant to be saved
            if (file != null && file.exists()) {
                file.delete(); // ok that it fails silently, no harm no foul
            }
        }
    }

    /**
     * Deletes the default-named "<package>.txt" file in the given folder, or in the external
     * storage root when the folder is null or missing.
     */
    public static boolean deleteWrittenFile(final Context c, final File folder) {
        return DebugLog.deleteWrittenFile(c, folder, null); // call with null suffix
    }

    /**
     * Returns true only when the file was found and delete() succeeded. A null context, a missing
     * file or a failed delete all give false.
     */
    public static boolean deleteWrittenFile(final Context c, final File folder, final String suffix) {
        final File file = DebugLog.getFilePath(c, folder, suffix);
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false; // couldn't delete what wasn't found
    }

    /**
     * The fragment is replaced by its activity. A null fragment yields a null context, so the
     * deletion step finds no file.
     */
    public static boolean getFlagDebuggable(final Fragment fragment) {
        final Context c = fragment != null ? fragment.getActivity() : null;
        return DebugLog.getFlagDebuggable(c);
    }

    public static boolean getFlagDebuggable(final DialogFragment fragment) {
        final Context c = fragment != null ? fragment.getActivity() : null;
        return DebugLog.getFlagDebuggable(c);
    }

    /**
     * Uses no suffix and the default folder, which targets the same file as the short log and
     * writeTextFile overloads.
     */
    public static boolean getFlagDebuggable(final Context c) {
        final String custom_suffix = null;
        return DebugLog.getFlagDebuggable(c, custom_suffix);
    }

    public static boolean getFlagDebuggable(final Context c, final String suffix) {
        final File default_folder = null;
        return DebugLog.getFlagDebuggable(c, default_folder, suffix);
    }

    public static boolean getFlagDebuggable(final Fragment fragment, final File folder, final String suffix) {
        final Context c = fragment != null ? fragment.getActivity() : null;
        return DebugLog.getFlagDebuggable(c, folder, suffix);
    }

    public static boolean getFlagDebuggable(final DialogFragment fragment, final File folder, final String suffix) {
        final Context c = fragment != null ? fragment.getActivity() : null;
        return DebugLog.getFlagDebuggable(c, folder, suffix);
    }

    /**
     * Every gate overload ends here. Reading the flag has a side effect: while the flag is false,
     * the matching log file is deleted on each call.
     */
    public static boolean getFlagDebuggable(final Context c, final File folder, final String suffix) {
        final boolean flag = DebugLog.getFlagDebuggable();
        if (!flag) {
            // The delete result is ignored; the flag alone is returned.
            DebugLog.deleteWrittenFile(c, folder, suffix); // nuke the log
        }
        return flag;
    }

    /**
     * Context-free variants skip tag derivation and file handling entirely. A null tag becomes "",
     * and 0 is returned when the switch is off; otherwise the value from Log is returned.
     */
    public static int v(final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable()) {
            return Log.v(tag != null ? tag : "", msg);
        }
        return 0;
    }

    public static int d(final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable()) {
            return Log.d(tag != null ? tag : "", msg);
        }
        return 0;
    }

    public static int i(final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable()) {
            return Log.i(tag != null ? tag : "", msg);
        }
        return 0;
    }

    public static int w(final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable()) {
            return Log.w(tag != null ? tag : "", msg);
        }
        return 0;
    }

    public static int e(final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable()) {
            return Log.e(tag != null ? tag : "", msg);
        }
        return 0;
    }

    /**
     * Two-argument forms pass a null tag, so the tag comes from the caller's class name, or "" if
     * that is blank.
     */
    public static int v(final Context c, final String msg) {
        return DebugLog.v(c, null, msg);
    }

    public static int v(final Fragment fragment, final String msg) {
        return DebugLog.v(fragment, null, msg);
    }

    public static int v(final DialogFragment fragment, final String msg) {
        return DebugLog.v(fragment, null, msg);
    }

    public static int d(final Context c, final String msg) {
        return DebugLog.d(c, null, msg);
    }

    public static int d(final Fragment fragment, final String msg) {
        return DebugLog.d(fragment, null, msg);
    }

    public static int d(final DialogFragment fragment, final String msg) {
        return DebugLog.d(fragment, null, msg);
    }

    public static int i(final Context c, final String msg) {
        return DebugLog.i(c, null, msg);
    }

    /**
     * Routes to the FragmentActivity chain, whose writer actually calls Utilities.writeTextFile.
     */
    public static int i(final FragmentActivity fa, final String msg) {
        return DebugLog.i(fa, null, msg);
    }

    public static int i(final Fragment fragment, final String msg) {
        return DebugLog.i(fragment, null, msg);
    }

    public static int i(final DialogFragment fragment, final String msg) {
        return DebugLog.i(fragment, null, msg);
    }

    public static int w(final Context c, final String msg) {
        return DebugLog.w(c, null, msg);
    }

    public static int w(final FragmentActivity fa, final String msg) {
        return DebugLog.w(fa, null, msg);
    }

    public static int w(final Fragment fragment, final String msg) {
        return DebugLog.w(fragment, null, msg);
    }

    public static int w(final DialogFragment fragment, final String msg) {
        return DebugLog.w(fragment, null, msg);
    }

    public static int e(final Context c, final String msg) {
        return DebugLog.e(c, null, msg);
    }

    public static int e(final FragmentActivity fa, final String msg) {
        return DebugLog.e(fa, null, msg);
    }

    public static int e(final Fragment fragment, final String msg) {
        return DebugLog.e(fragment, null, msg);
    }

    public static int e(final DialogFragment fragment, final String msg) {
        return DebugLog.e(fragment, null, msg);
    }

    /**
     * The v and d forms with a context never write the file. They still go through the gate, which
     * deletes the file while the switch is off.
     */
    public static int v(final Context c, final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable(c)) {
            return Log.v(DebugLog.getFinalTag(c, tag), msg);
        }
        return 0;
    }

    public static int v(final Fragment fragment, final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            return Log.v(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int v(final DialogFragment fragment, final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            return Log.v(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int d(final Context c, final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable(c)) {
            return Log.d(DebugLog.getFinalTag(c, tag), msg);
        }
        return 0;
    }

    public static int d(final Fragment fragment, final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            return Log.d(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int d(final DialogFragment fragment, final String tag, final String msg) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            return Log.d(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    /**
     * writePubFlag is passed on as saveFlag. Leaving it false makes the writer delete the log file
     * rather than write to it.
     */
    public static int i(final Context c, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.i(c, tag, msg, writePubFlag, newFileFlag);
    }

    public static int i(final FragmentActivity fa, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.i(fa, tag, msg, writePubFlag, newFileFlag);
    }

    public static int i(final Fragment fragment, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.i(fragment, tag, msg, writePubFlag, newFileFlag);
    }

    public static int i(final DialogFragment fragment, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.i(fragment, tag, msg, writePubFlag, newFileFlag);
    }

    public static int w(final Context c, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.w(c, tag, msg, writePubFlag, newFileFlag);
    }

    public static int w(final FragmentActivity fa, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.w(fa, tag, msg, writePubFlag, newFileFlag);
    }

    public static int w(final Fragment fragment, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.w(fragment, tag, msg, writePubFlag, newFileFlag);
    }

    public static int w(final DialogFragment fragment, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.w(fragment, tag, msg, writePubFlag, newFileFlag);
    }

    public static int e(final Context c, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.e(c, tag, msg, writePubFlag, newFileFlag);
    }

    public static int e(final FragmentActivity fa, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.e(fa, tag, msg, writePubFlag, newFileFlag);
    }

    public static int e(final Fragment fragment, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.e(fragment, tag, msg, writePubFlag, newFileFlag);
    }

    public static int e(final DialogFragment fragment, final String tag, final String msg) {
        final boolean writePubFlag = false; // don't save the log file publicly i.e. visible by user
        final boolean newFileFlag = false; // don't necessarily nuke the file if it already exists
        return DebugLog.e(fragment, tag, msg, writePubFlag, newFileFlag);
    }

    /**
     * Order is gate, then file, then Log. getFinalTag runs both inside the writer and here, so the
     * file and logcat get the same tag.
     */
    public static int i(final Context c, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(c)) {
            DebugLog.writeTextFile(c, tag, msg, writePubFlag, newFileFlag);
            return Log.i(DebugLog.getFinalTag(c, tag), msg);
        }
        return 0;
    }

    public static int i(final FragmentActivity fa, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(fa)) {
            DebugLog.writeTextFile(fa, tag, msg, writePubFlag, newFileFlag);
            return Log.i(DebugLog.getFinalTag(fa, tag), msg);
        }
        return 0;
    }

    public static int i(final Fragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag);
            return Log.i(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int i(final DialogFragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag);
            return Log.i(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int w(final Context c, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(c)) {
            DebugLog.writeTextFile(c, tag, msg, writePubFlag, newFileFlag);
            return Log.w(DebugLog.getFinalTag(c, tag), msg);
        }
        return 0;
    }

    public static int w(final FragmentActivity fa, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(fa)) {
            DebugLog.writeTextFile(fa, tag, msg, writePubFlag, newFileFlag);
            return Log.w(DebugLog.getFinalTag(fa, tag), msg);
        }
        return 0;
    }

    public static int w(final Fragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag);
            return Log.w(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int w(final DialogFragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag);
            return Log.w(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int e(final Context c, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(c)) {
            DebugLog.writeTextFile(c, tag, msg, writePubFlag, newFileFlag);
            return Log.e(DebugLog.getFinalTag(c, tag), msg);
        }
        return 0;
    }

    public static int e(final FragmentActivity fa, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(fa)) {
            DebugLog.writeTextFile(fa, tag, msg, writePubFlag, newFileFlag);
            return Log.e(DebugLog.getFinalTag(fa, tag), msg);
        }
        return 0;
    }

    public static int e(final Fragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag);
            return Log.e(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int e(final DialogFragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag) {
        if (DebugLog.getFlagDebuggable(fragment)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag);
            return Log.e(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    /**
     * The caller's folder and suffix go to both the gate and the writer, so the deletion and the
     * write address the same file.
     */
    public static int i(final Context c, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(c, folder, suffix)) {
            DebugLog.writeTextFile(c, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.i(DebugLog.getFinalTag(c, tag), msg);
        }
        return 0;
    }

    public static int i(final FragmentActivity fa, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(fa, folder, suffix)) {
            DebugLog.writeTextFile(fa, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.i(DebugLog.getFinalTag(fa, tag), msg);
        }
        return 0;
    }

    public static int i(final Fragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(fragment, folder, suffix)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.i(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int i(final DialogFragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(fragment, folder, suffix)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.i(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int w(final Context c, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(c, folder, suffix)) {
            DebugLog.writeTextFile(c, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.w(DebugLog.getFinalTag(c, tag), msg);
        }
        return 0;
    }

    public static int w(final FragmentActivity fa, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(fa, folder, suffix)) {
            DebugLog.writeTextFile(fa, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.w(DebugLog.getFinalTag(fa, tag), msg);
        }
        return 0;
    }

    public static int w(final Fragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(fragment, folder, suffix)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.w(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int w(final DialogFragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(fragment, folder, suffix)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.w(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int e(final Context c, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(c, folder, suffix)) {
            DebugLog.writeTextFile(c, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.e(DebugLog.getFinalTag(c, tag), msg);
        }
        return 0;
    }

    public static int e(final FragmentActivity fa, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(fa, folder, suffix)) {
            DebugLog.writeTextFile(fa, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.e(DebugLog.getFinalTag(fa, tag), msg);
        }
        return 0;
    }

    public static int e(final Fragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(fragment, folder, suffix)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.e(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }

    public static int e(final DialogFragment fragment, final String tag, final String msg, final boolean writePubFlag, final boolean newFileFlag, final File folder, final String suffix) {
        if (DebugLog.getFlagDebuggable(fragment, folder, suffix)) {
            DebugLog.writeTextFile(fragment, tag, msg, writePubFlag, newFileFlag, folder, suffix);
            return Log.e(DebugLog.getFinalTag(fragment, tag), msg);
        }
        return 0;
    }
}
