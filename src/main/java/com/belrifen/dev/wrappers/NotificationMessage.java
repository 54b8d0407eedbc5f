/*
 * Builds and posts local notifications whose tap opens a given activity class, posts a bare alert
 * that only sounds, vibrates and flashes, and cancels posted notifications. Both notify overloads
 * end in the full notify. It derives a channel id from the notification id, has getNotification
 * assemble the PendingIntent and the Notification, ORs in the default lights, vibration and sound,
 * creates the channel on Android O and later, and posts under notificationId. Posting again with
 * the same id replaces the earlier notification.
 */
package com.belrifen.dev.wrappers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belrifen.dev.utilities.FormatUtility;

@SuppressWarnings("ALL")
public class NotificationMessage
{
    /**
     * Key under which the optional intentExtra string reaches the launched activity, which reads
     * it back with this name.
     */
    public static final String NOTIFICATION_INTENT_EXTRA = "notificationIntentExtra";

    @SuppressLint("NewApi")
    private static Notification getNotification(Context context, Class<?> callbackClass, String channelId, int smallIconResource, String contentTitle, String contentText, int badgeCount, String intentExtra, NotificationCompat.Style notificationStyle)
    {
        DebugLog.w(context, "NotificationMessage getNotification buildVersion:" + Build.VERSION.SDK_INT + "|JELLY_BEAN:" + Build.VERSION_CODES.JELLY_BEAN + "***");
        // Targets callbackClass explicitly. NEW_TASK with CLEAR_TASK makes a tap start that
        // activity in a fresh task and clears any existing task for it.
        Intent intent = new Intent(context.getApplicationContext(), callbackClass);
        if(FormatUtility.isValid(intentExtra))
        {
            intent.putExtra(NOTIFICATION_INTENT_EXTRA, intentExtra);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the channel id's hash, so notifications with different ids get
        // distinct PendingIntents. Otherwise FLAG_UPDATE_CURRENT would overwrite one shared
        // PendingIntent's extras with the latest call's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), channelId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On API 16 and later the support builder is used, and it carries the channel id that
        // Android O and later need. The else branch runs only on older devices and does not apply
        // the style.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(contentText)
                    .setNumber(badgeCount)
                    .setSmallIcon(smallIconResource)
                    .setContentIntent(pendingIntent);
            // The style is optional; without one the notification keeps the plain title and text
            // layout.
            if(notificationStyle != null)
            {
                builder.setStyle(notificationStyle);
            }
            Notification notification = builder.build();
            return notification;
        }
        else
        {
            return new Notification.Builder(context.getApplicationContext())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(contentText)
                    .setNumber(badgeCount)
                    .setSmallIcon(smallIconResource)
                    .setContentIntent(pendingIntent)
                    .build();
        }
    }

    public static void notify(Context context, int notificationId, Class<?> callbackClass, int smallIconResource, String contentTitle, String contentText, int badgeCount, String intentExtra, NotificationCompat.Style notificationStyle)
    {
        DebugLog.w(context, "NotificationMessage notify notificationStyleNotNull:" + (notificationStyle != null) + "|notificationId:" + notificationId + "|channelId:" + "notifChannel_" + notificationId + "|title:" + contentTitle + "|text:" + contentText + "|badgeCount:" + badgeCount + "|intentExtra:" + (intentExtra != null ? intentExtra : "NULL") + "***");
        // Each notification id gets its own channel; for example, id 7 posts on channel
        // notifChannel_7.
        String channelId = "notifChannel_" + notificationId;
        Notification notification = getNotification(context, callbackClass, channelId, smallIconResource, contentTitle, contentText, badgeCount, intentExtra, notificationStyle);
        if(notification != null)
        {
            // These defaults bits drive sound, vibration and lights before Android O; from O on,
            // the channel's settings govern them.
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            NotificationManager notificationManager = ((NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
            if(notificationManager != null)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // The channel is named after the title and created with high importance. The
                    // call runs on every notify for this id.
                    NotificationChannel channel = new NotificationChannel(channelId, contentTitle, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Delegates to the full notify with null as the intent extra.
     */
    public static void notify(Context context, int notificationId, Class<?> callbackClass, int smallIconResource, String contentTitle, String contentText, int badgeCount, NotificationCompat.Style notificationStyle)
    {
        DebugLog.w(context, "NotificationMessage notify notificationStyleNotNull:" + (notificationStyle != null) + "|notificationId:" + notificationId + "|title:" + contentTitle + "|text:" + contentText + "***");
        notify(context, notificationId, callbackClass, smallIconResource, contentTitle, contentText, badgeCount, null, notificationStyle);
    }

    // Posts a content-less notification that only triggers the default sound, vibration and lights
    @SuppressLint("NewApi")
    public static void ringVibrateLights(Context context, int notificationId, Class<?> callbackClass)
    {
        DebugLog.w(context, "NotificationMessage ringVibrateLights notificationId:" + notificationId + "***");
        // Unlike getNotification, this PendingIntent always uses request code 0, so every
        // ringVibrateLights call shares one PendingIntent.
        Intent intent = new Intent(context.getApplicationContext(), callbackClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification mNotification;
        String channelId = "notifChannel_" + notificationId;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // No title or text is set, so the notification carries only the application's icon and
            // an empty BigTextStyle.
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentIntent(pendingIntent);
            builder.setStyle(notificationStyle);
            mNotification = builder.build();
        }
        else
        {
            mNotification = new Notification.Builder(context.getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .build();
        }
        if(mNotification != null)
        {
            mNotification.defaults |= Notification.DEFAULT_LIGHTS;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            // Here the channel is named with its own id, while notify names it after the title.
            // Both methods use the notifChannel_ prefix, so an id used by both maps to the same
            // channel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                ((NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH));
            }
            ((NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, mNotification);
        }
    }

    /**
     * Removes the notification posted under notificationId by either notify or ringVibrateLights.
     * Its channel stays registered.
     */
    public static void cancel(Context context, int notificationId)
    {
        DebugLog.w(context, "NotificationMessage cancel notificationId:" + notificationId + "***");
        ((NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /**
     * Removes every notification this app has posted and leaves the channels as they are.
     */
    public static void cancelAll(Context context)
    {
        DebugLog.w(context, "NotificationMessage cancelAll");
        ((NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
