/*
 * Static helpers shared by the app's activities cover several jobs: screen navigation, logout
 * cleanup, syncing remote config, notifications and user events, share and open intents for files,
 * a layered image cache, and a few display helpers. The image path is the most involved.
 * applyImageCache first asks imageCached, which checks MainApp's in-memory bitmap and byte caches
 * and then files in the cache directory. Only on a miss does it download the bytes, fill both
 * memory caches and write the file, so later calls are served by an earlier tier. Shared state
 * lives outside the class, in MainApp's caches, PreferencesWrapper, ContentManager and Realm.
 */
package com.mellavo.eesy.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ImageByteArrayDownloadTaskListener;
import com.belrifen.dev.tasks.FileSaveFromByteArrayTask;
import com.belrifen.dev.tasks.ImageByteArrayDownloadTask;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.authentication.CodeListActivity;
import com.mellavo.eesy.authentication.WelcomeLoginActivity;
import com.mellavo.eesy.data.SyncReceiver;
import com.mellavo.eesy.data.SyncService;
import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.data.model.RatingAgenda;
import com.mellavo.eesy.data.model.RatingExpert;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.data.model.UserEvent;
import com.mellavo.eesy.database.ContentManager;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.IOUtils;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.eesylib.util.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds no instance state; every member is static, so callers pass in the Context or Activity each
 * helper works on.
 */
public class AppUtils {
    /**
     * Log tag used by the density helper below.
     */
    public static final String TAG = "APPUTILS";
    /**
     * Maximum age, in milliseconds, of a received notice before noticeHasntExpired rejects it;
     * 7,889,238,000 ms divided by 86,400,000 ms per day is about 91.3 days.
     */
    public static final long NOTICE_VALIDITY = 7889238000L;

    /**
     * Share targets for shareImage: 1, 2 and 3 each pin the intent to one app package, and any
     * other value opens the system chooser instead.
     */
    public static final int VIA_FB = 1;
    public static final int VIA_TWITTER = 2;
    public static final int VIA_INSTAGRAM = 3;

    /**
     * Callback for applyImageCache. On a cache hit both methods fire at once, one after the other,
     * before applyImageCache returns. On a download they fire later: first when the bitmap has
     * been placed in the view, then when the bytes have been written to the cache file.
     */
    public interface ApplyImageListener {
        void onImageCacheApplied(Context context, String imageUrl, boolean iCachingCompleted);

        void onImageCacheFileSaved(Context context, String imageUrl, boolean iCachingCompleted);
    }

    /**
     * Starts a remote-config fetch and hands its completion to the caller's listener. The context
     * parameter is not read.
     */
    public static void sync(Context context, final FirebaseRemoteConfig mFirebaseRemoteConfig, OnCompleteListener<Void> mFetchCompletionListener) {
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        long cacheExpiration = 43200; // 12 hours in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that
        // each fetch goes to the server. This should not be used in release
        // builds.
        FirebaseRemoteConfigSettings configSettings = mFirebaseRemoteConfig.getInfo().getConfigSettings();
        // The settings object is read from the config instance itself, so developer mode is
        // whatever was set on that instance before this call.
        if (configSettings.isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // A value of 0 makes every fetch go to the server. Otherwise values younger than the
        // expiration may be served from the local fetch cache.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(mFetchCompletionListener);
    }

    /**
     * Does nothing when offline, when no valid event JSON is stored, or when the stored event has
     * no notification sheet key.
     */
    public static void doNotificationSync(Context context) {
        if (DeviceUtils.isOnline(context)) {
            String contentProperties = PreferencesWrapper.getContentProperties(context);
            // Guards the constructor below so that malformed stored JSON is skipped quietly. A
            // JSONException raised while building the Event is still only logged.
            if (JSONObjectWrapper.isValid(contentProperties)) {
                try {
                    Event event = new Event(new JSONObjectWrapper(contentProperties));
                    if (!TextUtils.isEmpty(event.notifSheetKey)) {
                        SyncService.syncNotifications(context, event.notifSheetKey);
                    }
                } catch (JSONException e) {
                    DebugLog.e(context, "doNotificationSync " + e.getMessage());
                }
            }
        }
    }

    /**
     * Chooses the start screen from the stored event code. A code that is still valid after
     * trimming opens MainActivity; otherwise the user is sent to the code list. A null activity is
     * ignored.
     */
    public static void launchHome(Activity activity) {
        if (activity == null) {
            return;
        }
        String eventCode = PreferencesWrapper.getEventCode(activity);
        if (FormatUtility.isValidTrim(eventCode)) {
            DebugLog.w(activity, "launchHome");
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TASK together with finishAffinity leaves MainActivity as the only screen, so
            // Back cannot return to the launching flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            ActivityCompat.finishAffinity(activity);
        } else  {
            launchCodeList(activity);
        }
    }

    /**
     * Leaves the current event. When the activity carries an event with a non-empty notification
     * topic, it first unsubscribes from that messaging topic so the device stops receiving that
     * event's pushes. It then replaces the whole task with CodeListActivity.
     */
    public static void launchCodeList(Activity activity) {
        if (activity == null) {
            return;
        }
        DebugLog.w(activity, "launchCodeList");
        if (activity instanceof FirebaseActivity) {
            FirebaseActivity firebaseActivity = (FirebaseActivity) activity;
            // Topic unsubscription only happens for FirebaseActivity instances whose event was
            // loaded; other activities skip straight to navigation.
            if (null != firebaseActivity.event && null != firebaseActivity.event.notifTopic && !firebaseActivity.event.notifTopic.contentEquals("")) {
                String notifTopic = firebaseActivity.event.notifTopic;
                FirebaseMessaging.getInstance().unsubscribeFromTopic(notifTopic);
                DebugLog.w(activity, "launchCodeList notifTopic:" + notifTopic + "***");
            }
        }
        Intent intent = new Intent(activity, CodeListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        ActivityCompat.finishAffinity(activity);
    }

    /**
     * Integer form; for example, value 5 with isLast true gives "=5".
     */
    public static String appendUrlValue(final int value, final boolean isLast) throws UnsupportedEncodingException {
        return appendUrlValue(String.valueOf(value), isLast);
    }

    /**
     * Builds one value segment of a query string: "=" plus the UTF-8 URL-encoded value, followed
     * by "&" unless it is the last pair. Null or empty becomes "none", and whitespace is trimmed
     * before encoding. For example, "New York" with isLast false gives "=New+York&", and "  "
     * gives just "=".
     */
    public static String appendUrlValue(final String value, final boolean isLast) throws UnsupportedEncodingException {
        String output = "=" + URLEncoder.encode((TextUtils.isEmpty(value) ? "none" : value).trim(), "UTF-8");
        if (!isLast) output += "&";
        return output;
    }

    /**
     * Age is measured from now, so a timestamp in the future gives a negative age and counts as
     * valid. An age exactly equal to NOTICE_VALIDITY is still valid.
     */
    private static boolean noticeHasntExpired(final long receivedMillis) {
        final long receivedMillisAgo = System.currentTimeMillis() - receivedMillis;
        return receivedMillisAgo <= NOTICE_VALIDITY;
    }

    /**
     * A notice needs both a recent enough timestamp and non-empty content; a null content string
     * counts as empty.
     */
    public static boolean isNoticeReceivedValid(final long receivedMillis, final String noticeContent) {
        return noticeHasntExpired(receivedMillis) && !TextUtils.isEmpty(noticeContent);
    }

    /**
     * Registers a new receiver for SyncService broadcasts with this action and returns it. The
     * caller must keep the returned receiver and pass it to unregisterSyncListener with the same
     * context, or the registration outlives the screen.
     */
    public static SyncReceiver registerSyncListener(Context context, SyncReceiver.SyncCallback callback) {
        SyncReceiver mReceiver = new SyncReceiver(callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mellavo.eesy.data.SyncService.FILTER_ACTION");
        context.registerReceiver(mReceiver, filter);
        return mReceiver;
    }

    /**
     * A null receiver is ignored, so callers can unregister unconditionally during teardown.
     */
    public static void unregisterSyncListener(Context context, SyncReceiver mReceiver) {
        if (mReceiver != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (Exception exception) {
                // receiver was not registered
            }
        }
    }

    /**
     * Copies a remote user record into local storage. The snapshot must be non-null, and each
     * listed child must hold a string or be absent, because the casts throw for other value types.
     * Each child under "events" is written to the SQL user-event table, then the profile is saved
     * to Realm through User.updateUserLocal.
     */
    public static void updateProfile(final FirebaseActivity activity, Realm mRealm, DataSnapshot dataSnapshot) {
        DebugLog.w(activity, "updateProfile dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

        String firstName = (String) dataSnapshot.child("firstName").getValue();
        String lastName = (String) dataSnapshot.child("lastName").getValue();
        String emailAdd = (String) dataSnapshot.child("email").getValue();
        String company = (String) dataSnapshot.child("company").getValue();
        String jobTitle = (String) dataSnapshot.child("jobTitle").getValue();
        String contactNo = (String) dataSnapshot.child("contactNumber").getValue();
        String speakerId = (String) dataSnapshot.child("speakerId").getValue();
        String projectId = (String) dataSnapshot.child("projectId").getValue();
        String userId = (String) dataSnapshot.child("userId").getValue();
        DebugLog.w(activity, "updateProfile firstName:" + (firstName != null ? firstName : "NULL") + "|lastName:" + (lastName != null ? lastName : "NULL") + "|emailAdd:" + (emailAdd != null ? emailAdd : "NULL") + "|company:" + (company != null ? company : "NULL") + "|jobTitle:" + (jobTitle != null ? jobTitle : "NULL") + "|contactNo:" + (contactNo != null ? contactNo : "NULL") + "|speakerId:" + (speakerId != null ? speakerId : "NULL") + "|projectId:" + (projectId != null ? projectId : "NULL") + "|userId:" + (userId != null ? userId : "NULL") + "***");

        // Events are only stored when the content manager opens; otherwise they are skipped
        // silently while the profile update still proceeds.
        if (dataSnapshot.hasChild("events")) {
            DataSnapshot userEventsRef = dataSnapshot.child("events");
            MainApp app = (MainApp) activity.getApplication();
            ContentManager mContentManager = app.openContentManager();
            if (userEventsRef.hasChildren() && mContentManager != null) {
                for (DataSnapshot eventDataSnap : userEventsRef.getChildren()) {
                    UserEvent userEvent = UserEvent.parse(eventDataSnap);
                    String eventCode = userEvent.eventCode;
                    String eventName = userEvent.eventName;
                    String startDate = userEvent.startDate;
                    String endDate = userEvent.endDate;
                    // Start and end are kept locally as epoch milliseconds. updateUserEvents
                    // formats them back into timestamp strings when pushing.
                    long start = TimeUtils.timestampToMillis(startDate);
                    long end = TimeUtils.timestampToMillis(endDate);

                    DebugLog.w(activity, "updateProfile userEvent:" + eventCode + "|" + eventName + "|" + startDate + "|" + start + "|" + end + "***");
                    mContentManager.insertUserEvent(activity, eventCode, eventName, start, end);
                }
            }
        }

        // A missing or invalid userId in the record falls back to the signed-in user's uid; this
        // requires someone to be signed in.
        if (!FormatUtility.isValid(userId)) {
            userId = activity.authUtils.getCurrentUser().getUid();
        }

        // The image URL is always passed as null from here.
        String imgUrl = null;
        User.updateUserLocal(activity, mRealm, firstName, lastName, emailAdd, company, jobTitle, contactNo, speakerId, userId, imgUrl);
    }

    /**
     * Reverse of the event part of updateProfile. Each locally stored user event is read, its
     * millisecond times are reformatted as "yyyy-MM-dd'T'HH:mmZ" strings, and it is written to the
     * remote record of the signed-in user. Completion is only logged.
     */
    public static void updateUserEvents(final Activity activity, final AuthUtils authUtils) {
        MainApp app = (MainApp) activity.getApplication();
        ContentManager mContentManager = app.openContentManager();
        Cursor cursor = null;
        if (mContentManager != null) {
            cursor = mContentManager.selectAllUserEvents();
        }
        // An empty table or an unavailable content manager skips the loop. The cursor is still
        // closed below whenever one was obtained.
        if (cursor != null && cursor.getCount() > 0) {
            for (int position = 0; position < cursor.getCount(); position++) {
                cursor.moveToPosition(position);
                String userEventCode = cursor.getString(cursor.getColumnIndex("user_event_code"));
                String userEventName = cursor.getString(cursor.getColumnIndex("user_event_name"));
                long userEventStart = cursor.getLong(cursor.getColumnIndex("user_event_start_time"));
                long userEventEnd = cursor.getLong(cursor.getColumnIndex("user_event_end_time"));
                String startTime = TimeUtils.getFormattedDate(userEventStart, "yyyy-MM-dd'T'HH:mmZ");
                String endTime = TimeUtils.getFormattedDate(userEventEnd, "yyyy-MM-dd'T'HH:mmZ");

                UserEvent userEvent = new UserEvent(userEventCode, userEventName, startTime, endTime);

                PreferencesWrapper.getStub(activity);

                String firebaseUserId = null;
                // The signed-in user is checked for each row. With nobody signed in, every row is
                // read but nothing is pushed.
                if (authUtils.getCurrentUser() != null) {
                    firebaseUserId = authUtils.getCurrentUser().getUid();
                }
                DebugLog.w(activity, "eventOutput firebaseUserId:" + (firebaseUserId != null ? firebaseUserId : "NULL") + "|userEvent:" + userEvent.printObject() + "***");
                if (firebaseUserId != null) {
                    User.addUserEvent(firebaseUserId, userEvent, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            DebugLog.w(activity, "onComplete databaseReference:" + (databaseReference != null ? databaseReference.getKey() : "NULL") + "|databaseError:" + (databaseError != null ? databaseError.getMessage() : "NULL") + "***");
                        }
                    });
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Wipes everything tied to the signed-in user, then restarts at the login screen. The order
     * matters: preferences go first, then SQL data, then analytics for saved agenda items, then
     * the Realm tables, then the separate user Realm, then the cache directory, and only then
     * navigation.
     */
    public static void doPostLogout(final Activity activity) {
        DebugLog.w(activity, "doPostLogout");
        PreferencesWrapper.clearAllOnLogout(activity);

        // Any failure in the storage cleanup is caught and printed, so the cache wipe and the move
        // to the login screen still happen.
        try {
            int rowsAffected = 0;

            MainApp app = (MainApp) activity.getApplication();
            ContentManager contentManager = app.openContentManager();
            if (contentManager != null) {
                rowsAffected += contentManager.deleteAllLocalData();
            }
            DebugLog.w(activity, "doPostLogout deleteAllLocalData rowsAffected:" + rowsAffected + "|contentManager:" + (contentManager != null ? "OKAY" : "NULL") + "***");

            Realm realm = Realm.getDefaultInstance();

            // The removal analytics event for each saved agenda item is sent before the
            // transaction below deletes those items, because their ids are gone afterwards.
            final RealmResults<MyAgenda> myAgenda = realm.where(MyAgenda.class).findAll();
            for (MyAgenda agenda : myAgenda) {
                String id = agenda.getId();
                AnalyticsUtils.sendEvent("remove_from_mysched", "item_name", id);
            }

            // All six content tables are cleared in one transaction, so they are either all
            // emptied or none are.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<RatingAgenda> ratingAgenda = realm.where(RatingAgenda.class).findAll();
                    RealmResults<RatingExpert> ratingExpert = realm.where(RatingExpert.class).findAll();
                    RealmResults<Leaflet> leaflet = realm.where(Leaflet.class).findAll();
                    RealmResults<Notification> notif = realm.where(Notification.class).findAll();
                    RealmResults<DowloadingItem> downloading = realm.where(DowloadingItem.class).findAll();

                    RealmResults<MyAgenda> myAgendaRemove = realm.where(MyAgenda.class).findAll();
                    myAgendaRemove.deleteAllFromRealm();
                    ratingAgenda.deleteAllFromRealm();
                    ratingExpert.deleteAllFromRealm();
                    notif.deleteAllFromRealm();
                    leaflet.deleteAllFromRealm();
                    downloading.deleteAllFromRealm();
                }
            });
            realm.close();

            // User profiles live in their own Realm configuration, so they need a separate
            // instance and transaction.
            Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
            userRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<User> user = realm.where(User.class).findAll();
                    user.deleteAllFromRealm();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        IOUtils.deleteCache(activity);

        // finishAffinity clears the existing screens; CLEAR_TASK on the new intent also ensures
        // that only the welcome screen remains.
        activity.finishAffinity();

        Intent intent = new Intent(activity, WelcomeLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void shareImage(Context context, String filePath, String shareText, int target) {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        File file = new File(filePath);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.mellavo.eesy.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("image/*");

        if (!TextUtils.isEmpty(shareText)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        // For example, target 2 pins the intent to the second listed package and launches it
        // directly, while target 0 shows the chooser.
        switch (target) {
            // Share via
            case VIA_FB:
                sendIntent.setPackage("com.facebook.katana"); // Facebook
                Utils.launchIntent(context, sendIntent);
                break;
            case VIA_TWITTER:
                sendIntent.setPackage("com.twitter.android"); // Twitter
                Utils.launchIntent(context, sendIntent);

                break;
            case VIA_INSTAGRAM:
                sendIntent.setPackage("com.instagram.android"); // Instagram
                Utils.launchIntent(context, sendIntent);
                break;
            default:
                Utils.launchIntentChooser(context, sendIntent);
                break;
        }
    }

    /**
     * Posts an image through the Facebook SDK share dialog with a hashtag.
     * BitmapFactory.decodeFile returns null for a missing or unreadable path, and that null is
     * passed on to the photo builder.
     */
    public static void shareNativeFb(Activity activity, String filePath, String mHashtag) {
        Bitmap image = BitmapFactory.decodeFile(filePath);

        // Initialize a new SharePhoto object and specify the bitmap
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(image)
                .build();

        // Add the hashtag to the ShareHashtag object
        ShareHashtag hashtag = new ShareHashtag.Builder()
                .setHashtag(mHashtag)
                .build();

        // Build the share content
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setShareHashtag(hashtag)
                .addPhoto(sharePhoto)
                .build();

        // Initialize ShareDialog, a Facebook provided class to show the dialog.
        ShareDialog shareDialog = new ShareDialog(activity);
        // Show the dialog with the SharePhotoContent object
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Shares any existing file through the chooser, with the MIME type derived from its URI; a
     * missing file only shows a toast.
     */
    public static void shareFile(Context context, File file) {
        if (file.exists()) {
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);


            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.mellavo.eesy.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            String mimeType = IOUtils.getMimeType(uri, context);
            sendIntent.setType(mimeType);
            Utils.launchIntentChooser(context, sendIntent);
        } else {
            Toast.makeText(context, context.getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens an existing file in a viewer app. The content URI is built as in shareFile, and
     * setFlags replaces all flags with the read grant so that the viewer can open the provider
     * URI.
     */
    public static void openFile(File file, Context context) {
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.mellavo.eesy.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, IOUtils.getMimeType(uri, context));

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Utils.launchIntent(context, intent);
        } else {
            Toast.makeText(context, context.getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog that sends the user to this app's store listing. A null activity is ignored.
     */
    public static void doShowRateApp(final Activity activity) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Rate EESY App");
        dialog.setMessage("If you enjoy using EESY App, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!");
        dialog.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String appName = activity.getApplication().getPackageName();
                if (appName == null || appName.trim().contentEquals(""))
                    return;
                // The market: URI needs a store app to handle it. When none does, startActivity
                // throws and the browser URL for the same package is opened instead.
                try {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
                    activity.startActivity(rateIntent);
                } catch (Exception e) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                    activity.startActivity(rateIntent);
                }
            }
        });
        dialog.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Full-size lookup; see the four-argument overload.
     */
    public static boolean imageCached(Context context, String imageUrl, ImageView imageView) {
        return imageCached(context, imageUrl, imageView, false);
    }

    /**
     * Tries to show the image for a URL from local caches only, and never downloads. The order is:
     * jpg bitmap, png bitmap, jpg bytes, png bytes, jpg file in the cache directory, png file. It
     * returns true at the first source found, even if decoding a file then yields null. An invalid
     * URL returns false at once.
     */
    public static boolean imageCached(Context context, String imageUrl, ImageView imageView, boolean isDownSized) {

        DebugLog.w(context, "imageCached imageUrl:" + (FormatUtility.isValidTrim(imageUrl) ? imageUrl : "NULL") + "|imageView:" + (imageView != null ? "OKAY" : "NULL") + "|downsized:" + isDownSized + "***");

        if (!FormatUtility.isValidTrim(imageUrl))
            return false;

        String filename = FormatUtility.getFilenameFromUrl(imageUrl, ".jpg");
        String filenamePNG = FormatUtility.getFilenameFromUrl(imageUrl, ".png");

        // Bitmaps are always looked up in the full-size cache, while bytes are looked up in the
        // cache matching isDownSized; MainApp keys each cache by that flag and the filename.
        Bitmap bitmap = ((MainApp) context.getApplicationContext()).getCachedBitmap(false, filename);
        Bitmap bitmapPNG = ((MainApp) context.getApplicationContext()).getCachedBitmap(false, filenamePNG);
        byte[] imageData = ((MainApp) context.getApplicationContext()).getCachedByte(isDownSized, filename);
        byte[] imageDataPNG = ((MainApp) context.getApplicationContext()).getCachedByte(isDownSized, filenamePNG);

        // downsized images are decoded from the cached bytes instead
        if (isDownSized) {
            // For downsized requests the full-size bitmaps fetched above are replaced by decodes
            // of the downsized byte entries, sampled toward 64.
            bitmap = Utilities.bitmapDecodeSampled(imageData, 64);
        }
        if(isDownSized) {
            bitmapPNG = Utilities.bitmapDecodeSampled(imageDataPNG, 64);
        }

        File file = new File(context.getCacheDir(), filename);
        File filePNG = new File(context.getCacheDir(), filenamePNG);


        DebugLog.w(context, "imageCached filename:" + (FormatUtility.isValidTrim(filename) ? filename : "NULL") + "|filenamePNG:" + (FormatUtility.isValidTrim(filenamePNG) ? filenamePNG : "NULL") + "|bitmap:" + (bitmap != null ? "OKAY" : "NULL") + "|bitmapPNG:" + (bitmapPNG != null ? "OKAY" : "NULL") + "|imageData:" + (imageData != null ? imageData.length : "NULL") + "|imageDataPNG:" + (imageDataPNG != null ? imageDataPNG.length : "NULL") + "|file:" + (file.exists() ? file.getPath() + "===" + file.length() : "DNE") + "|filePNG:" + (filePNG.exists() ? filePNG.getPath() + "===" + filePNG.length() : "DNE") + "***");

        if (bitmap != null) {
            if (imageView != null)
                imageView.setImageBitmap(bitmap);
            return true;
        } else if (bitmapPNG != null) {
            if (imageView != null)
                imageView.setImageBitmap(bitmapPNG);
            return true;
        } else if (imageData != null && imageData.length > 0) {
            Bitmap imageBitmapNew;

            if (isDownSized) {
                imageBitmapNew = Utilities.bitmapDecodeSampled(imageData, 64);
            } else {
                imageBitmapNew = Utilities.getBitmapFromByteArray(imageData);
            }

            if (imageView != null)
                imageView.setImageBitmap(imageBitmapNew);
            return true;
        } else if (imageDataPNG != null && imageDataPNG.length > 0) {
            Bitmap imageBitmapNew;

            if (isDownSized) {
                imageBitmapNew = Utilities.bitmapDecodeSampled(imageDataPNG, 64);
            } else {
                imageBitmapNew = Utilities.getBitmapFromByteArray(imageDataPNG);
            }

            if (imageView != null)
                imageView.setImageBitmap(imageBitmapNew);
            return true;
        } else if (file.exists()) {
            Bitmap imageBitmapNew = null;

            if (isDownSized) {
                imageBitmapNew = Utilities.bitmapDecodeSampled(file, 64);
            } else {
                imageBitmapNew = Utilities.getBitmapFromFile(file);
            }

            byte[] imageDataByte = Utilities.getByteArrayFromBitmap(imageBitmapNew);

            if (imageBitmapNew != null && imageView != null)
                imageView.setImageBitmap(imageBitmapNew);

            DebugLog.w(context, "imageCached filename:" + (FormatUtility.isValidTrim(filename) ? filename : "NULL") + "|bitmapFromFile:" + (imageBitmapNew != null ? "OKAY" : "NULL") + "|file:" + (file.exists() ? file.getPath() + "===" + file.length() : "DNE") + "***");

            ((MainApp) context.getApplicationContext()).addCachedByte(isDownSized, filename, imageDataByte);
            ((MainApp) context.getApplicationContext()).addCachedBitmap(isDownSized, filename, imageBitmapNew);
            return true;
        } else if (filePNG.exists()) {

            Bitmap imageBitmapNew = null;

            if (isDownSized) {
                imageBitmapNew = Utilities.bitmapDecodeSampled(filePNG, 64);
            } else {
                imageBitmapNew = Utilities.getBitmapFromFile(filePNG);
            }

            byte[] imageDataByte = Utilities.getByteArrayFromBitmap(imageBitmapNew);

            if (imageBitmapNew != null && imageView != null)
                imageView.setImageBitmap(imageBitmapNew);

            DebugLog.w(context, "imageCached filenamePNG:" + (!FormatUtility.isValidTrim(filenamePNG) ? "NULL" : filenamePNG) + "|bitmapFromFile:" + (imageBitmapNew != null ? "OKAY" : "NULL") + "|filePNG:" + (filePNG.exists() ? filePNG.getPath() + "===" + filePNG.length() : "DNE") + "***");

            ((MainApp) context.getApplicationContext()).addCachedByte(isDownSized, filename, imageDataByte);
            ((MainApp) context.getApplicationContext()).addCachedBitmap(isDownSized, filename, imageBitmapNew);
            return true;
        }
        return false;
    }

    /**
     * Placeholder overload. The other overloads pass -1 as defaultImage, which the "> 0" check
     * treats as no placeholder.
     */
    public static boolean applyImageCache(Context context, String imageUrl, ImageView imageView, int defaultImage) {
        return applyImageCache(context, imageUrl, imageView, defaultImage, false, null);
    }

    public static boolean applyImageCache(Context context, String imageUrl, ImageView imageView, boolean isDownSized) {
        return applyImageCache(context, imageUrl, imageView, -1, isDownSized, null);
    }

    public static boolean applyImageCache(Context context, String imageUrl, ImageView imageView, ApplyImageListener mImageListener) {
        return applyImageCache(context, imageUrl, imageView, -1, false, mImageListener);
    }

    /**
     * Shows the image at once when imageCached finds it. Otherwise it shows the placeholder, if
     * any, and starts a download on the thread pool that fills the caches later. The return value
     * only reports the cache hit, so false means the image may still arrive asynchronously.
     */
    public static boolean applyImageCache(final Context context, final String imageUrl, final ImageView imageView, int defaultImage, boolean isDownSized, final ApplyImageListener mImageListener) {

        DebugLog.w(context, "applyImageCache imageUrl:" + (FormatUtility.isValidTrim(imageUrl) ? imageUrl : "NULL") + "|imageView:" + (imageView != null ? "OKAY" : "NULL") + "***");

        final boolean result = imageCached(context, imageUrl, imageView, isDownSized);

        if (!result) {
            if (imageView != null && defaultImage > 0)
                imageView.setImageResource(defaultImage);

            // No download is started for a blank or null URL; the placeholder, if any, stays in
            // place.
            if (FormatUtility.isValidTrim(imageUrl))
                new ImageByteArrayDownloadTask(context, imageView, null, null, new ImageByteArrayDownloadTaskListener() {
                    @Override
                    public void onImageByteArrayDownloadCompleted(final Context context, final ImageView imageView, ProgressBar progressBar, View[] hideViews, long timeStamp, int position, final boolean success, final String imageUrl, final byte[] imageByteArray) {

                        Bitmap imageBitmap = null;
                        if (isDownSized) {
                            imageBitmap = Utilities.bitmapDecodeSampled(imageByteArray, 64);
                        } else {
                            imageBitmap = Utilities.getBitmapFromByteArray(imageByteArray);
                        }

                        // The downloaded bytes and bitmap are stored under both the jpg and png
                        // filenames, so whichever name imageCached tries next will hit.
                        String filename = FormatUtility.getFilenameFromUrl(imageUrl, ".jpg");
                        String filenamePNG = FormatUtility.getFilenameFromUrl(imageUrl, ".png");

                        DebugLog.w(context, "onImageByteArrayDownloadCompleted imageUrl:" + (imageUrl != null ? imageUrl : "NULL") + "|imageBitmap:" + (imageBitmap != null ? "OKAY" : "NULL") + "|filename:" + (FormatUtility.isValidTrim(filename) ? filename : "NULL") + "|filenamePNG:" + (FormatUtility.isValidTrim(filenamePNG) ? filenamePNG : "NULL") + "***");

                        ((MainApp) context.getApplicationContext()).addCachedByte(isDownSized, filename, imageByteArray);
                        ((MainApp) context.getApplicationContext()).addCachedBitmap(isDownSized, filename, imageBitmap);
                        ((MainApp) context.getApplicationContext()).addCachedByte(isDownSized, filenamePNG, imageByteArray);
                        ((MainApp) context.getApplicationContext()).addCachedBitmap(isDownSized, filenamePNG, imageBitmap);

                        File file = new File(context.getCacheDir(), filename);
                        File filePNG = new File(context.getCacheDir(), filenamePNG);
                        // When the first decode fails, a decode of the same bytes sampled toward
                        // 1080 is tried before giving up on the view.
                        if (imageView != null && imageBitmap != null) {
                            imageView.setImageBitmap(imageBitmap);
                        } else if (imageView != null && Utilities.bitmapDecodeSampled(imageByteArray, 1080) != null) {
                            Bitmap loadedBitmap = Utilities.bitmapDecodeSampled(imageByteArray, 1080);
                            if (loadedBitmap != null) {
                                imageView.setImageBitmap(loadedBitmap);
                            } else if (file.exists() && Utilities.bitmapDecodeSampled(file, 1080) != null) {
                                imageView.setImageBitmap(Utilities.bitmapDecodeSampled(file, 1080));
                            } else if (filePNG.exists() && Utilities.bitmapDecodeSampled(filePNG, 1080) != null) {
                                imageView.setImageBitmap(Utilities.bitmapDecodeSampled(filePNG, 1080));
                            }
                        }
                        // Both listener callbacks report true here, without checking the
                        // download's success flag.
                        if (mImageListener != null) {
                            mImageListener.onImageCacheApplied(context, imageUrl, true);
                        }

                        // The bytes are written to the jpg-named file in the cache directory. That
                        // is the file imageCached checks at its fifth step, so the image survives
                        // the loss of the in-memory caches.
                        new FileSaveFromByteArrayTask(context, new FileSaveTaskListener() {
                            @Override
                            public void onFileSaveCompleted(Context context, long timeStamp, int position, File savedFile, boolean success) {
                                DebugLog.w(context, "onFileSaveCompleted file:" + ((savedFile != null && savedFile.exists()) ? savedFile.getPath() + "===" + savedFile.length() : "NULL") + "***");
                                if (mImageListener != null) {
                                    mImageListener.onImageCacheFileSaved(context, imageUrl, true);
                                }
                            }
                        }, null, -1, -1, false, "", imageByteArray).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);

                    }
                }, null, -1, -1, false, false, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);

        } else if (mImageListener != null) {
            mImageListener.onImageCacheApplied(context, imageUrl, result);
            mImageListener.onImageCacheFileSaved(context, imageUrl, result);
        }
        return result;
    }

    /**
     * Uses the app's primary and secondary colors from resources.
     */
    public static void applyDrawableBackground(Activity activity, Drawable drawable) {
        applyDrawableBackground(activity, drawable, activity.getResources().getColor(R.color.primaryColor), activity.getResources().getColor(R.color.secondaryColor));
    }

    /**
     * Recolors a drawable in place according to its type. Ripple drawables get a state list;
     * shape, gradient and plain color drawables get a solid fill of primaryColor. Other types are
     * left unchanged apart from the state logging.
     */
    public static void applyDrawableBackground(Activity activity, Drawable drawable, int primaryColor, int secondaryColor) {

        int[] states = drawable.getState();
        DebugLog.w(activity, "drawableStateLength:" + states.length + "***");
        for (int index = 0; index < states.length; index++) {
            int state = states[index];
            DebugLog.w(activity, "drawableState:" + state + "|state_enabled:" + android.R.attr.state_enabled + "|state_multiline:" + android.R.attr.state_multiline + "***");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (drawable instanceof RippleDrawable) {
                DebugLog.w(activity, "RippleDrawable drawable");
                RippleDrawable rippleDrawable = (RippleDrawable) drawable;
                // mutate makes this drawable stop sharing constant state, so the recolor does not
                // also change other views inflated from the same resource.
                rippleDrawable.mutate();
                // A ColorStateList uses the first entry whose states all match, so order sets
                // priority. For example, a ripple that is both pressed and enabled matches the
                // pressed entry first and gets secondaryColor.
                int[][] rippleStates = new int[][]{
                        // Checked, pressed, selected.
                        new int[]{
                                android.R.attr.state_checked
                        }, new int[]{
                        android.R.attr.state_pressed
                }, new int[]{
                        android.R.attr.state_selected
                },
                        // Enabled, disabled.
                        new int[]{
                                android.R.attr.state_enabled
                        }, new int[]{
                        -android.R.attr.state_enabled
                },
                        // Not pressed, not selected.
                        new int[]{
                                -android.R.attr.state_pressed
                        }, new int[]{
                        -android.R.attr.state_selected
                }
                };

                int[] rippleColors = new int[]{primaryColor,   // color for checked
                        secondaryColor,   // Color for Pressed.
                        secondaryColor,   // Color for Selected.
                        primaryColor,   // Color for Enabled.
                        secondaryColor,   // Color for Disabled.
                        primaryColor,   // Color for not Pressed.
                        primaryColor};  // color for not selected
                ColorStateList multiColors = new ColorStateList(rippleStates, rippleColors);

                rippleDrawable.setColor(multiColors);
                // The same list serves as both the ripple color and the tint.
                rippleDrawable.setTintList(multiColors);
            }
        }

        if (drawable instanceof ShapeDrawable) {
            DebugLog.w(activity, "ShapeDrawable drawable");
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.getPaint().setColor(primaryColor);
        }
        if (drawable instanceof GradientDrawable) {
            DebugLog.w(activity, "GradientDrawable drawable");
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(primaryColor);
        }
        if (drawable instanceof ColorDrawable) {
            DebugLog.w(activity, "ColorDrawable drawable");
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            colorDrawable.setColor(primaryColor);
        }
    }

    /**
     * Maps the exact display dpi to a standard bucket name. Any other value, such as 420 or 213,
     * returns null.
     */
    public static String getScreenDensity(final Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;

        String screenDensity = null;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                Log.d(TAG, "LDPI");
                screenDensity = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Log.d(TAG, "MDPI");
                screenDensity = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Log.d(TAG, "HDPI");
                screenDensity = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Log.d(TAG, "XHDPI");
                screenDensity = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Log.d(TAG, "XXHDPI");
                screenDensity = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                Log.d(TAG, "XXXHIGH");
                screenDensity = "XXXHDPI";
                break;
        }
        return screenDensity;
    }

    /**
     * Raw dpi value, for example 480 on an xxhdpi screen.
     */
    public static int getDensity(final Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Wider mapping than getScreenDensity. The TV density (213) counts as HDPI, and the
     * intermediate densities get suffixed names, for example 420 gives "XHDPI_420" and 560 gives
     * "XXXHDPI_560". Values not listed, such as 440, return null.
     */
    public static String getScreenDpi(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        String screenDensity = null;

        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                screenDensity = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                screenDensity = "MDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                screenDensity = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                screenDensity = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                screenDensity = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                screenDensity = "XXXHDPI";
                break;
            case DisplayMetrics.DENSITY_280:
                screenDensity = "XHDPI_280";
                break;
            case DisplayMetrics.DENSITY_360:
                screenDensity = "XHDPI_360";
                break;
            case DisplayMetrics.DENSITY_400:
                screenDensity = "XHDPI_400";
                break;
            case DisplayMetrics.DENSITY_420:
                screenDensity = "XHDPI_420";
                break;
            case DisplayMetrics.DENSITY_560:
                screenDensity = "XXXHDPI_560";
                break;
        }
        return screenDensity;
    }
}
