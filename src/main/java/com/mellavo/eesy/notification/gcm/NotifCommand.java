/*
 * Turns an incoming push intent into a system notification when the user's push preference allows
 * it, and then always calls AppUtils.doNotificationSync. execute must run first: it stores the
 * NotificationManager in a field that the posting methods read, and it wraps the intent extras in
 * a NotificationModel. sendNotification posts one notification per message on a single shared
 * channel. sendNotificationGrouped instead tags the notification with the message's collapse key
 * and then has sendStackNotificationIfNeeded add or refresh a group summary.
 */
package com.mellavo.eesy.notification.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.mellavo.eesy.R;
import com.mellavo.eesy.notification.NotificationActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;

public class NotifCommand {
    /**
     * Set only by execute, and only when push is enabled; the posting methods rely on it being set
     * before they run.
     */
    private NotificationManager notificationManager;

    public void execute(Context context, Intent intent) {
        if (PreferencesWrapper.isPushNotifEnabled(context)) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationModel notificationModel = new NotificationModel(intent.getExtras());

            sendNotification(context, notificationModel);
        }

        // Runs whether or not a notification was shown, so the sync still happens with push turned
        // off.
        AppUtils.doNotificationSync(context);
    }

    private void sendNotification(Context context, NotificationModel aNotificationModel) {
        DebugLog.w(context, "sendNotification notificationModel:" + ((aNotificationModel != null)? aNotificationModel.getTitle() + " - "+aNotificationModel.getBody():"NULL")+"***");

        // Covers getSystemService having returned no manager; nothing is posted then.
        if (notificationManager == null) {
            return;
        }

        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_FROM_NOTIF", true);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and a new message only updates its extras rather than creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        // a fixed id, so every notification shares one channel
        int notificationId = 99;
        String channelId = "notifChannel_"+notificationId;

        DebugLog.w(context, "sendNotification notificationId:"+notificationId+"|channelId:"+channelId+"***");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // The title is always the app name, not the payload's title; the body is shown both as
            // collapsed text and as expandable big text.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(aNotificationModel.getBody())
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(aNotificationModel.getBody()))
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_system_notification)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            // Channels exist only on Android O and later; creating a channel whose id already
            // exists keeps the existing channel instead of adding a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // Each model carries a fresh id, so messages pile up in the shade instead of replacing
            // one another.
            notificationManager.notify(aNotificationModel.getId(), builder.build());

        } else {
            Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(aNotificationModel.getBody())
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(aNotificationModel.getBody()))
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_system_notification)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    ;
            notificationManager.notify(aNotificationModel.getId(), builder.build());
        }
    }

    /**
     * Posts with the collapse key as tag plus the model's id, and notify treats the tag and id
     * together as the key. Like sendNotification, this needs execute to have set
     * notificationManager first.
     */
    private void sendNotificationGrouped(Context context, NotificationModel aNotificationModel) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(aNotificationModel.getBody())
                .setGroup(aNotificationModel.getGroup())
                .setSmallIcon(R.drawable.ic_system_notification) // required
                .setAutoCancel(true);

        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_FROM_NOTIF", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent fire only once; CLEAR_TOP brings an existing
        // NotificationActivity forward and closes whatever sits above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* requestCode */, intent, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        notificationManager.notify(aNotificationModel.getGroup(), aNotificationModel.getId(), notification);

        sendStackNotificationIfNeeded(context, aNotificationModel);
    }

    private void sendStackNotificationIfNeeded(Context context, NotificationModel aNotificationModel) {
        // getActiveNotifications needs API 23, so older versions never get a summary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // check if should add
            ArrayList<StatusBarNotification> notifGroups = new ArrayList();
            for (StatusBarNotification status : notificationManager.getActiveNotifications()) {
                // Counts only the members of this group and skips the summary itself by its
                // reserved id; a message with no collapse key matches nothing.
                if (aNotificationModel.getGroup()!=null &&
                        aNotificationModel.getGroup().equals(status.getNotification().getGroup()) &&
                        status.getId() != NotificationModel.TYPE_STACK){
                    notifGroups.add(status);
                }
            }

            // A summary appears only once two or more members are showing. Example: three active
            // notifications in group g give a quantity of 3, the plural string formatted with 3,
            // three inbox lines, and a summary posted with tag g and id -1000.
            if (notifGroups.size() > 1) {

                // add stack
                int quantity = notifGroups.size();
                String message = context.getResources().getQuantityString(R.plurals.notif_summary, quantity);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(context.getString(R.string.app_name))
                        .setContentText(String.format(message, quantity));

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                for(StatusBarNotification status:notifGroups){
                    // Members without text add no line, so there can be fewer lines than the
                    // quantity.
                    String text = (String) status.getNotification().extras.get(Notification.EXTRA_TEXT);
                    if (text!=null) {
                        inboxStyle.addLine(text);
                    }
                }

                inboxStyle.setSummaryText(String.format(message, quantity));
                builder.setStyle(inboxStyle)
                    .setGroup(aNotificationModel.getGroup())
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_system_notification);

                Intent intent = new Intent(context, NotificationActivity.class);
                intent.putExtra("com.mellavo.eesy.EXTRA_FROM_NOTIF", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* requestCode */, intent, PendingIntent.FLAG_ONE_SHOT);

                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();
                // DEFAULT_ALL turns on the default sound, vibration and lights for the summary.
                notification.defaults = Notification.DEFAULT_ALL;

                // The same tag and the fixed TYPE_STACK id are used each time, so a newer summary
                // replaces the previous one for that group.
                notificationManager.notify(aNotificationModel.getGroup(), NotificationModel.TYPE_STACK, notification);
            }
        }
    }

}
