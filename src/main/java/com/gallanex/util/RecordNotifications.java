/*
 * Builds the notification for an active recording and sends start or stop commands to
 * RecordService. buildRecordNotification makes sure its channel exists on Oreo and later and
 * points a tap at MainActivity. It returns the notification without posting it.
 */
package com.gallanex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.activity.MainActivity;
import com.gallanex.service.RecordService;

public class RecordNotifications {
    private static final String CHANNEL_ID = "record_chanel_id";
    private static final String CHANNEL_NAME = "record";
    private static final String CHANNEL_DESCRIPTION = "record_description";
    public static Notification buildRecordNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // This runs on every build, and creating a channel with an existing id does not change
        // that channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // IMPORTANCE_NONE makes the channel's notifications not shown to the user.
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on each
        // build.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;
        // Before O the builder takes no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.running_record));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        return builder.build();
    }

    /**
     * The start and stop helpers build the same explicit intent and differ only in the action
     * string.
     */
    public static void startRecordService(Context context) {
        Intent serviceIntent = new Intent(context, RecordService.class);
        serviceIntent.setAction(RecordService.ACTION_START_RECORD);
        context.startService(serviceIntent);
    }

    /**
     * The stop action is also delivered through startService, so the service gets it as a new
     * start request.
     */
    public static void stopRecordService(Context context){
        Intent serviceIntent = new Intent(context, RecordService.class);
        serviceIntent.setAction(RecordService.ACTION_STOP_RECORD);
        context.startService(serviceIntent);
    }
}
