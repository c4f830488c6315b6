/*
 * Schedules a daily inexact alarm whose broadcast comes back to this same receiver. When the alarm
 * fires and the autoNotifications preference is on, it picks a random game and posts a text
 * notification that opens MainActivity. If that game's image then loads, it posts again with the
 * picture. Both posts use one fixed id, so the second replaces the first.
 */
package com.melratec;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Random;

/**
 * Arms a repeating alarm that broadcasts to this receiver; when it fires with "autoNotifications"
 * on, it posts a notification for a game of NotificationData that opens MainActivity.
 */
public class NotificationAlarm extends BroadcastReceiver {

    private static final String CHANNEL_ID = "games";
    private static final int NOTIFICATION_ID = 1;

    public void set(Context context) {
        Intent intent = new Intent(context, NotificationAlarm.class);
        // Request code 0 and an identical intent produce the same PendingIntent on every call,
        // which is why re-arming replaces the earlier alarm instead of adding another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An alarm with the same PendingIntent replaces the one armed before.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The preferences file is named after the package. A missing key counts as off, so nothing
        // is posted until something stores true.
        if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("autoNotifications", false)) {
            return;
        }
        // The same index picks both the name and the image, so GAMES_IMAGES needs at least as many
        // entries as GAMES_NAMES.
        final int i = new Random().nextInt(NotificationData.GAMES_NAMES.length);
        // The text-only notification appears right away and does not wait for the download.
        post(context, i, null);
        // The picture is added when it loads; one that fails leaves the notification as it is.
        Ion.with(context).load(NotificationData.GAMES_IMAGES[i]).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (result != null) {
                    post(context, i, result);
                }
            }
        });
    }

    /**
     * Builds and posts the game notification for index i. When picture is not null, it is added as
     * both the large icon and the expanded picture.
     */
    private void post(Context context, int i, Bitmap picture) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel on every post is harmless, because a channel whose id already
        // exists is not created a second time.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // Tapping the notification opens MainActivity. Auto-cancel then removes the notification.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(NotificationData.GAMES_NAMES[i])
                .setContentIntent(open)
                .setAutoCancel(true);
        if (picture != null) {
            builder.setLargeIcon(picture).setStyle(new Notification.BigPictureStyle().bigPicture(picture));
        }
        // Reusing NOTIFICATION_ID keeps at most one game notification on screen.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
