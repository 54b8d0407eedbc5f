/*
 * Groups form checks, URL value encoding, and helpers that hand data to other apps. The validators
 * test only emptiness, length or a pattern. launchIntent, launchIntentChooser, composeEmail and
 * createContact each end by starting an activity, or by showing the error_app_launch toast when
 * nothing can handle the intent. createContact drops placeholder values through isStringValid,
 * which also rejects the "none" that appendUrlValue writes for empty values.
 */
package com.mellavo.eesylib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.mellavo.eesylib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Used with matches(), so the whole string must be 7 to 15 characters of digits or '+', and
     * '+' may appear anywhere.
     */
    private static final String PHONE_PATTERN = "[0-9+]{7,15}$";
    private static final int MIN_PWD_LENGTH = 6;
    private static final int MIN_CODE_LENGTH = 6;

    public static  boolean isNameValid(String name){
        return !TextUtils.isEmpty(name);
    }

    public static  boolean isEmailValid(String targetEmail){
        return !TextUtils.isEmpty(targetEmail) &&
                Patterns.EMAIL_ADDRESS.matcher(targetEmail).matches();
    }

    /**
     * Counts characters only; what the characters are is not checked.
     */
    public static boolean isPasswordValid(String password){
        return ( !TextUtils.isEmpty(password)
                && password.length() >= MIN_PWD_LENGTH );
    }

    public static boolean isCodeValid(String code){
        return ( !TextUtils.isEmpty(code)
                && code.length() >= MIN_CODE_LENGTH );
    }

    public static boolean isContactNumberValid(String number){
        // Empty numbers pass because the field is optional; only non-empty numbers are checked
        // against the pattern.
        if(TextUtils.isEmpty(number))
            return true;

        Pattern p = Pattern.compile(PHONE_PATTERN);
        Matcher m = p.matcher(number);

        return m.matches();
    }

    public static String appendUrlValue(String value, boolean last)
            throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();
        // Empty values become "none". Trimming happens after this check, so a whitespace-only
        // value yields just "=". URLEncoder turns spaces into '+', so " a b " gives "=a+b&" when
        // not last; the caller writes the key before this.
        value = TextUtils.isEmpty(value) ? "none" : value;
        result.append("=");
        result.append(URLEncoder.encode(value.trim(), "UTF-8"));

        if(!last)
            result.append("&");
        return result.toString();
    }

    public static void launchIntent(Context context, Intent intent){

        // The activity starts only when DeviceUtils.isIntentAvailable returns true; otherwise a
        // short toast is shown.
        if(DeviceUtils.isIntentAvailable(context, intent)){
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.error_app_launch),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchIntentChooser(Context context, Intent intent){

        Intent chooser = Intent.createChooser(intent, "Select app");
        // The check runs on the chooser itself, not on the inner intent.
        if (chooser.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }else {
            Toast.makeText(context, context.getString(R.string.error_app_launch),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void composeEmail(Context context, String[] addresses) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        // EXTRA_EMAIL takes a String array of recipients.
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        launchIntent(context, intent);
    }

    private static boolean isStringValid(String value){
        // Case-insensitive: "none", "N/A" and "null" all count as missing, which matches the
        // "none" that appendUrlValue substitutes.
        return (!TextUtils.isEmpty(value)
                && !value.equalsIgnoreCase("none")
                && !value.equalsIgnoreCase("N/A")
                && !value.equalsIgnoreCase("null")
        );
    }

    public static void createContact(Context context,
                                        String fullname,
                                        String email,
                                        String number,
                                        String company,
                                        String position,
                                        String note){


        // Logs every value before any filtering, writing NULL for nulls.
        DebugLog.w(context,
                "createContact fullName:"+(fullname != null ? fullname : "NULL")
                        +"|email:"+(email != null ? email : "NULL")
                        +"|contactNumber:"+(number != null ? number : "NULL")
                        +"|company:"+(company != null ? company : "NULL")
                        +"|position:"+(position != null ? position : "NULL")
                        +"|note:"+(note != null ? note : "NULL")
                        +"***");

        // Opens the contact insert screen prefilled. Each field is added only when isStringValid
        // passes, and email and phone are typed as work.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        if(isStringValid(fullname))
            intent.putExtra(ContactsContract.Intents.Insert.NAME, fullname);

        if(isStringValid(email)){
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email)
                    .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        if(isStringValid(number)){
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number)
                    .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }

        if(isStringValid(company))
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);

        if(isStringValid(position))
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, position);

        if(isStringValid(note))
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);

        launchIntent(context, intent);
    }
}
