/*
 * Robolectric tests for the new-video notification. A broadcast to MyReceiver starts
 * MyNewIntentService, which asks the server for the newest video the user has not watched. It
 * posts a notification that opens VideoPlayActivity on that video, and posts nothing when no video
 * comes back. Watching is set up by calling getSuggestedVideos, which puts the video into the
 * user's history on the server.
 */
package com.telvomex.sindhisongs.notification;

import static com.telvomex.sindhisongs.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telvomex.sindhisongs.VideoPlayActivity;
import com.telvomex.sindhisongs.model.Video;
import com.telvomex.sindhisongs.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void broadcastPostsTheNewestUnwatchedVideoWhoseTapOpensThePlayer() {
        server();
        Util.saveUserId(context, "notify-user");
        // Video 36 is the newest, so watching it leaves video 35 as the newest unwatched one.
        call(api().getSuggestedVideos("notify-user", "36", 16, context.getPackageName()));
        receive();
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Song 35 Wedding classics", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VideoPlayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("35", ((Video) open.getSerializableExtra("Video")).getId());
    }

    @Test
    public void nothingIsPostedWhenNoVideoComesBack() {
        server();
        Util.saveUserId(context, "seen-all-user");
        // Watching all 36 seeded videos leaves no unwatched one, so the server answers with no
        // video.
        for (int id = 1; id <= 36; id++) {
            call(api().getSuggestedVideos("seen-all-user", String.valueOf(id), 0, context.getPackageName()));
        }
        receive();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    /** MyReceiver gets the broadcast, and the service that it starts runs. */
    private void receive() {
        context.sendBroadcast(new Intent(context, MyReceiver.class));
        // Robolectric records a started service without running it. The test therefore takes the
        // recorded intent, creates the service and calls onHandleIntent itself.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MyNewIntentService.class, service).create().get().onHandleIntent(service);
    }
}
