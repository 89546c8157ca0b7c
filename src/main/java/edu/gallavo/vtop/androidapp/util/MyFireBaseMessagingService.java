/*
 * Turns each incoming Firebase data message into a system notification and saves refreshed push
 * tokens in the app's preferences. onMessageReceived takes title, body and channel id from the
 * data map and passes them to showNotification. That method builds a text notification that opens
 * MainActivity with the picture URL as an extra. It switches to a picture style when that URL
 * downloads, and posts the result under a channel created on Android 8 and later.
 */
package edu.gallavo.vtop.androidapp.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import edu.gallavo.vtop.androidapp.R;
import edu.gallavo.vtop.androidapp.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * Counts notifications posted by this service instance and supplies the badge number; it
     * starts again at 0 whenever the service is recreated.
     */
    private int notificationCounter = 0;

    private void showNotification(String title, String body, Map<String, String> data, String channelId) {
        Bundle bundle = new Bundle();
        bundle.putString("picture", data.get("picture"));
        // The current time cast to int is the notification id, so later messages add new
        // notifications rather than replacing earlier ones, unless two land in the same
        // millisecond.
        final int uniqueNotificationId = (int) System.currentTimeMillis();
        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.putExtras(bundle);
        int flags = 0;
        flags |= PendingIntent.FLAG_UPDATE_CURRENT;
        flags |= PendingIntent.FLAG_IMMUTABLE;
        // With request code 0 and FLAG_UPDATE_CURRENT, every call yields the same PendingIntent,
        // and its extras are replaced by this message's picture; FLAG_IMMUTABLE makes the intent
        // unchangeable once handed to the system.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notifyIntent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[0]);
        builder.setContentIntent(pendingIntent);
        builder.setContentInfo("Hello");
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.app_logo_round));
        builder.setColor(Color.parseColor("#F0614E"));
        builder.setLights(Color.RED, 1000, 300);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setNumber(++notificationCounter);
        builder.setSmallIcon(R.drawable.notification_icon);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);
        bigText.setBigContentTitle(title);
        bigText.setSummaryText(body);
        // This text style is the default; the picture style below replaces it only when a picture
        // loads.
        builder.setStyle(bigText);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        try {
            String picture_url = data.get("picture");

            // A missing or empty picture key skips the download; a failed download is caught and
            // printed, and the text-style notification is still posted.
            if (picture_url != null && !"".equals(picture_url)) {
                URL url = new URL(picture_url);
                InputStream in = url.openConnection().getInputStream();
                Bitmap bigPicture = BitmapFactory.decodeStream(in);
                in.close();
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(bigPicture);
                bigPictureStyle.setSummaryText(body);
                builder.setStyle(bigPictureStyle);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Notification notification = builder.build();

        // Channels exist only from Android 8; creating a channel id that already exists leaves
        // most of its first settings, such as importance and vibration, unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    "VITian",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Firebase Cloud Messaging");
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setLightColor(Color.parseColor("#2c476d"));
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(uniqueNotificationId, notification);
            }

        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager != null) {

                notificationManager.notify(uniqueNotificationId, notification);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        // All content comes from the data payload keys android_channel_id, title and body; a
        // missing key is passed on as null.
        final String channelId = data.get("android_channel_id");
        String title = data.get("title");
        String body = data.get("body");
        showNotification(title, body, data, channelId);
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        // The token is kept under the key token in the VITianAnd preferences file, the same file
        // ToolDotProgress reads its colour choice from.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("VITianAnd", MODE_PRIVATE);
        sharedPreferences.edit().putString("token", newToken).apply();
    }
}
