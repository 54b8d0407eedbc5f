/*
 * Routes exceptions and errors from fragments, dialog fragments, activities, plain contexts or no
 * context to DebugLog. Each overload that takes a fragment, activity or context ends in one of
 * four four-argument methods, passing null for a missing name or log file; a fragment is reduced
 * to its getActivity(). Those methods act only when DebugLog.getFlagDebuggable reports the
 * Exceptions flag for that context and file. They then print the stack trace and hand DebugLog.e
 * one summary line tagged Exceptions.
 */
package com.belrifen.dev.wrappers;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belrifen.dev.BaseFragment;

import java.io.File;

public class PrintException
{
    private final static boolean print = true;

    //  Fragment via its activity
    public static void print(BaseFragment fragment, Exception e)
    {
        print(fragment.getActivity(), null, e, null);
    }

    //  DialogFragment via its activity
    public static void print(DialogFragment fragment, Exception e)
    {
        // The androidx DialogFragment's getActivity() returns a FragmentActivity, so this call
        // resolves to the FragmentActivity overload rather than the Context one.
        print(fragment.getActivity(), null, e, null);
    }

    //  Context
    public static void print(Context context, Exception e)
    {
        // The Exception or Error overload is chosen by the argument's static type, so a value
        // declared only as Throwable fits none of them.
        print(context, null, e, null);
    }
    public static void print(Context context, Error e)
    {
        print(context, null, e, null);
    }

    //  Activity
    public static void print(FragmentActivity activity, Exception e)
    {
        print(activity, null, e, null);
    }
    public static void print(FragmentActivity activity, Error e)
    {
        print(activity, null, e, null);
    }

    //  with log file
    //  Fragment via its activity
    public static void print(BaseFragment basefragment, Exception e, File txtStorage)
    {
        // txtStorage is passed on to DebugLog with the context and plays no other role here.
        print(basefragment.getActivity(), null, e, txtStorage);
    }

    //  DialogFragment via its activity
    public static void print(DialogFragment fragment, Exception e, File txtStorage)
    {
        print(fragment.getActivity(), null, e, txtStorage);
    }




    //  Fragment name print
    public static void print(BaseFragment basefragment, String name, Exception e)
    {
        // name is forwarded unchanged to DebugLog.e; the overloads without a name pass null in its
        // place.
        print(basefragment.getActivity(), name, e, null);
    }
    //  DialogFragment name print
    public static void print(DialogFragment fragment, String name, Exception e)
    {
        print(fragment.getActivity(), name, e, null);
    }

    //  Context name print
    public static void print(Context context, String name, Exception e)
    {
        print(context, name, e, null);
    }
    public static void print(Context context, String name, Error e)
    {
        print(context, name, e, null);
    }
    public static void print(FragmentActivity activity, String name, Exception e)
    {
        print(activity, name, e, null);
    }
    public static void print(FragmentActivity activity, String name, Error e)
    {
        print(activity, name, e, null);
    }


    //  with log file
    //  Fragment name print
    public static void print(BaseFragment basefragment, String name, Exception e, File txtStorage)
    {
        print(basefragment.getActivity(), name, e, txtStorage);
    }
    //  DialogFragment name print
    public static void print(DialogFragment fragment, String name, Exception e, File txtStorage)
    {
        print(fragment.getActivity(), name, e, txtStorage);
    }
    //  Context name print
    public static void print(Context context, String name, Exception e, File txtStorage)
    {
        // Nothing is printed or logged unless the Exceptions flag is on for this context and file.
        if(DebugLog.getFlagDebuggable(context, txtStorage, "Exceptions"))
        {
            if(e != null) //ALWAYS print if Debuggable.Exceptions is true.
            {
                e.printStackTrace();
            }
            // For example, an IllegalStateException with message bad logs
            // Exception:java.lang.IllegalStateException|Message:bad***. A null e is still logged,
            // with NULL in both parts, but prints no stack trace.
            DebugLog.e(context, name, "Exception:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***", true, false, txtStorage, "Exceptions");
        }
    }
    //  Context name print
    public static void print(Context context, String name, Error e, File txtStorage)
    {
        // Same as the Exception version, except the summary starts with Error: instead of
        // Exception:.
        if(DebugLog.getFlagDebuggable(context, txtStorage, "Exceptions"))
        {
            if(e != null) //ALWAYS print if Debuggable.Exceptions is true.
            {
                e.printStackTrace();
            }
            DebugLog.e(context, name, "Error:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***", true, false, txtStorage, "Exceptions");
        }
    }
    //  fragmentActivity name print
    public static void print(FragmentActivity fragmentActivity, String name, Exception e, File txtStorage)
    {
        // Same output as the Context form. Having it separate lets FragmentActivity arguments
        // resolve here without a cast.
        if(DebugLog.getFlagDebuggable(fragmentActivity, txtStorage, "Exceptions"))
        {
            if(e != null) //ALWAYS print if Debuggable.Exceptions is true.
            {
                e.printStackTrace();
            }
            DebugLog.e(fragmentActivity, name, "Exception:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***", true, false, txtStorage, "Exceptions");
        }
    }
    //  fragmentActivity name print
    public static void print(FragmentActivity fragmentActivity, String name, Error e, File txtStorage)
    {
        if(DebugLog.getFlagDebuggable(fragmentActivity, txtStorage, "Exceptions"))
        {
            if(e != null) //ALWAYS print if Debuggable.Exceptions is true.
            {
                e.printStackTrace();
            }
            DebugLog.e(fragmentActivity, name, "Error:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***", true, false, txtStorage, "Exceptions");
        }
    }



    //  without context
    public static void print(String name, Exception e)
    {
        // The context-free overloads use the parameterless flag check and the two-argument
        // DebugLog.e, so no log file or Exceptions tag is passed.
        if(DebugLog.getFlagDebuggable())
        {
            if(e != null)
            {
                e.printStackTrace();
            }
            DebugLog.e(name, "Exception:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***");
        }
    }
    public static void print(String name, Error e)
    {
        if(DebugLog.getFlagDebuggable())
        {
            if(e != null)
            {
                e.printStackTrace();
            }
            DebugLog.e(name, "Error:" + (e != null && e.getClass() != null ? e.getClass().getName() : "NULL") + "|Message:" + (e != null ? e.getMessage() : "NULL") + "***");
        }
    }
}
