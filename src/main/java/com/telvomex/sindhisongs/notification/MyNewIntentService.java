/*
 * Runs on the IntentService worker thread, so the server is asked synchronously with execute() for
 * the saved user id's video. A null body or an IOException ends the work without a notification.
 * showNotification registers the channel on Android 8 and later, then posts under one fixed id, so
 * a newer video replaces an earlier notification rather than adding another.
 */
package com.telvomex.sindhisongs.notification;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telvomex.sindhisongs.R;
import com.telvomex.sindhisongs.VideoPlayActivity;
import com.telvomex.sindhisongs.model.Video;
import com.telvomex.sindhisongs.service.ApiClient;
import com.telvomex.sindhisongs.service.ApiService;
import com.telvomex.sindhisongs.util.Util;

import java.io.IOException;

/**
 * Started by MyReceiver: asks the server for a video that this user has not watched and posts a
 * notification whose tap opens it in the player.
 */
public class MyNewIntentService extends IntentService {

    private static final String CHANNEL_ID = "videos";
    private static final int NOTIFICATION_ID = 1;

    public MyNewIntentService() {
        super("MyNewIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        try {
            Video video = apiService.getNotificationVideo(Util.getUserId(this)).execute().body();
            if (video != null) {
                showNotification(video);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showNotification(Video video) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's settings for it, so this
            // runs on every post.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("Video", video);
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent and replace its extras
        // with this video.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(video.getTitle())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
