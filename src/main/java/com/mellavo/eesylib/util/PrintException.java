/*
 * Logs exceptions only when debug logging is enabled. The overloads for Activity, Fragment,
 * DialogFragment and Context all lead to the four-argument Context version, which asks
 * DebugLog.getFlagDebuggable, with the log file and the "Exceptions" category, whether to log. If
 * so, it prints the stack trace and writes one line of the form
 * "Exception:<class>|Message:<message>***" through DebugLog.e. The two-argument (tag, exception)
 * overload uses the parameterless flag and DebugLog.e with no context or file. A null exception is
 * accepted and written as "NULL".
 */
package com.mellavo.eesylib.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;

public class PrintException {

    public static void print(final Activity pActivity, final Exception pException) {
        // The Activity itself is passed on as the Context, while the overloads that take a log
        // file pass its application context.
        PrintException.print(pActivity, null, pException, null);
    }
    public static void print(final Fragment pFragment, final Exception pException) {
        // getActivity() returns null when the fragment is not attached, so the Context passed on
        // may be null.
        PrintException.print(pFragment.getActivity(), null, pException, null);
    }
    public static void print(final DialogFragment pFragment, final Exception pException) {
        PrintException.print(pFragment.getActivity(), null, pException, null);
    }
    public static void print(final Context pContext, final Exception pException) {
        PrintException.print(pContext, null, pException, null);
    }

    public static void print(final Activity pActivity, final Exception pException, File pLogFilepath) {
        PrintException.print(pActivity.getApplicationContext(), null, pException, pLogFilepath);
    }
    public static void print(final Fragment pFragment, final Exception pException, File pLogFilepath) {
        PrintException.print(pFragment.getActivity(), null, pException, pLogFilepath);
    }
    public static void print(final DialogFragment pFragment, final Exception pException, File pLogFilepath) {
        PrintException.print(pFragment.getActivity(), null, pException, pLogFilepath);
    }

    public static void print(final Activity pActivity, final String pTag, final Exception pException) {
        PrintException.print(pActivity, pTag, pException, null);
    }
    public static void print(final Fragment pFragment, final String pTag, final Exception pException) {
        PrintException.print(pFragment.getActivity(), pTag, pException, null);
    }
    public static void print(final DialogFragment pFragment, final String pTag, final Exception pException) {
        PrintException.print(pFragment.getActivity(), pTag, pException, null);
    }
    public static void print(final Context pContext, final String pTag, final Exception pException) {
        PrintException.print(pContext, pTag, pException, null);
    }

    public static void print(final Activity pActivity, final String pTag, final Exception pException, File pLogFilepath) {
        PrintException.print(pActivity.getApplicationContext(), pTag, pException, pLogFilepath);
    }
    public static void print(final Fragment pFragment, final String pTag, final Exception pException, File pLogFilepath) {
        PrintException.print(pFragment.getActivity(), pTag, pException, pLogFilepath);
    }
    public static void print(final DialogFragment pFragment, final String pTag, final Exception pException, File pLogFilepath) {
        PrintException.print(pFragment.getActivity(), pTag, pException, pLogFilepath);
    }

    /**
     * Nothing is logged, not even the stack trace, unless getFlagDebuggable returns true. For
     * example, an IOException with the message "timeout" produces
     * "Exception:java.io.IOException|Message:timeout***".
     */
    public static void print(final Context pContext, final String pTag, final Exception pException, File pLogFilepath){
        if (DebugLog.getFlagDebuggable(pContext, pLogFilepath, "Exceptions")) {
            if (pException != null){
                pException.printStackTrace();
            }
            DebugLog.e(pContext, pTag, "Exception:" + (pException != null&&pException.getClass()!=null?pException.getClass().getName():"NULL") + "|Message:" + (pException != null?pException.getMessage():"NULL")+"***", true, false, pLogFilepath, "Exceptions");

        }
    }
    /**
     * Variant with no context: it checks the parameterless debug flag and passes only the tag and
     * message to DebugLog.e.
     */
    public static void print(final String pTag, final Exception pException){
        if (DebugLog.getFlagDebuggable()) {
            if (pException != null){
                pException.printStackTrace();
            }
            DebugLog.e(pTag, "Exception:" + (pException != null&&pException.getClass()!=null?pException.getClass().getName():"NULL") + "|Message:" + (pException != null?pException.getMessage():"NULL")+"***");

        }
    }
}
