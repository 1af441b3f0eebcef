/*
 * Robolectric tests that drive VideoPlayActivity against the API server from server() and the
 * player view it hosts. Each test sets the user, and sometimes server state through api(), then
 * opens the activity on one home-list video with open(). It then works the views and the player,
 * and checks the screen, the started intents, the toasts and what the server recorded. Results
 * that arrive later are awaited with waitUntil. The static YouTubePlayerView.unavailableService is
 * shared by every test and is set back to null after each one.
 */
package com.telvomex.sindhisongs;

import static com.telvomex.sindhisongs.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.telvomex.sindhisongs.model.Video;
import com.telvomex.sindhisongs.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server();
    }

    @After
    public void tearDown() {
        // The field is static, so a failing service set by one test would otherwise make
        // initialize fail in every test after it.
        YouTubePlayerView.unavailableService = null;
    }

    @Test
    public void playsHidesHeaderWhilePlayingAndMovesOnAtTheEndAndOnAnError() {
        // Position 0 of the first home page is video 1. Its suggestions are the other videos of
        // its subcategory, 7, 13, 19 and so on, which is why the end moves on to 7 and the error
        // moves on to 13.
        VideoPlayActivity activity = open("player-user", 0);
        assertEquals("Song 1 Folk classics", activity.textHeader.getText().toString());
        YouTubePlayerView.Player player = ((YouTubePlayerView) activity.findViewById(R.id.youtube_view)).getPlayer();
        assertEquals("vid00000001", player.getVideoId());
        // The header hides once the player reports playing and comes back on a pause.
        assertEquals(View.GONE, activity.relHeader.getVisibility());
        player.pause();
        assertEquals(View.VISIBLE, activity.relHeader.getVisibility());

        player.end();
        assertEquals("vid00000007", player.getVideoId());
        assertEquals(View.GONE, activity.relHeader.getVisibility());
        player.fail(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        // The error is reported against the video that failed, 7, and the player then moves on.
        waitUntil(() -> reported("NOT_PLAYABLE", "7", "player-user"));
        assertEquals("vid00000013", player.getVideoId());
    }

    @Test
    public void emptyKeyReportsTheInitializationFailure() {
        // An empty key makes the player view fail with DEVELOPER_KEY_INVALID, which is not user
        // recoverable. The activity shows the reason in a toast and reports it for video 2, using
        // the player_initialization_error text as the reason.
        Util.saveYoutubeApiKey(context, "");
        open("no-key-user", 1);
        assertEquals("There was an error initializing youtube player (DEVELOPER_KEY_INVALID)", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> reported(context.getString(R.string.player_initialization_error), "2", "no-key-user"));
    }

    @Test
    public void recoverableFailureOffersTheDialogAndRetries() {
        // SERVICE_MISSING is user recoverable, so the activity shows the error dialog, whose
        // positive button starts an install activity for result.
        YouTubePlayerView.unavailableService = YouTubeInitializationResult.SERVICE_MISSING;
        VideoPlayActivity activity = open("recover-user", 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Clearing the failure before the result comes back lets the retried initialize succeed.
        // Result code 0 is RESULT_CANCELED, so the retry does not depend on the install
        // succeeding; position 2 is video 3.
        YouTubePlayerView.unavailableService = null;
        shadowOf(activity).receiveResult(install, 0, null);
        waitUntil(() -> ((YouTubePlayerView) activity.findViewById(R.id.youtube_view)).getPlayer() != null);
        assertEquals("vid00000003", ((YouTubePlayerView) activity.findViewById(R.id.youtube_view)).getPlayer().getVideoId());
    }

    @Test
    public void suggestionsShowWithTheFavouriteIconAndATapOpensOne() {
        // Marking video 4 a favourite first makes its suggestions come back with the favourite
        // flag set, hence the filled icon.
        call(api().setFavouriteVideo("suggest-user", "4", context.getPackageName()));
        VideoPlayActivity activity = open("suggest-user", 3);
        assertEquals(R.drawable.ic_favorite_white_24dp, icon(activity));
        // Video 4 is in subcategory 14, Sufi new, so the first suggestions are videos 10 and 16.
        assertEquals(Arrays.asList("Song 10 Sufi new", "Song 16 Sufi new"), rows(activity.recyclerView).subList(0, 2));

        // Tapping a suggestion starts a new player activity on that video and finishes this one.
        tap(activity.recyclerView, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("16", ((Video) intent.getSerializableExtra("Video")).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteToggleFollowsTheServerWithTheProgressBarMeanwhile() {
        VideoPlayActivity activity = open("toggle-user", 4);
        View progressBar = activity.findViewById(R.id.progressBar);
        // toggle-user has no favourites yet, so the icon starts as the outline.
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(activity));
        activity.favourite.performClick();
        // The progress bar shows from the click until the server answers, and the icon is checked
        // only after that answer.
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        waitUntil(() -> progressBar.getVisibility() == View.GONE);
        assertEquals(R.drawable.ic_favorite_white_24dp, icon(activity));
        // The server toggles the favourite on each call, so a second click turns it off again.
        activity.favourite.performClick();
        waitUntil(() -> icon(activity) == R.drawable.ic_favorite_border_black_24dp);
    }

    @Test
    public void shareSendsTheVideoLinkAndTheStorePage() {
        VideoPlayActivity activity = open("share-user", 5);
        activity.findViewById(R.id.share_IB).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(context.getString(R.string.share_title), intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is a newline, the watch link of video 6 (position 5), a blank line, and the
        // store page of this package.
        assertEquals("\nhttps://www.youtube.com/watch?v=vid00000006\n\nhttps://play.google.com/store/apps/details?id="
                + context.getPackageName(), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commentsShowAndASentOneIsAddedButAnEmptyOneIsRefused() {
        // A comment from another user is added first, so the list is expected to show that user's
        // comment on video 7, the video at position 6.
        call(api().addComment("other-user", "First!", "7"));
        VideoPlayActivity activity = open("comment-user", 6);
        // The comment section is made visible only once the comments have loaded.
        waitUntil(() -> activity.findViewById(R.id.commentLinear).getVisibility() == View.VISIBLE);
        assertEquals(List.of("First!"), rows(activity.recyclerViewComment));

        activity.findViewById(R.id.comment_BTN).performClick();
        // An empty comment gives a toast and sends nothing, which the final server count of 2
        // confirms.
        assertEquals("Please write something to add comment", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.comment_ET)).setText("Lovely song");
        activity.findViewById(R.id.comment_BTN).performClick();
        waitUntil(() -> activity.recyclerViewComment.getAdapter().getItemCount() == 2);
        assertEquals(List.of("First!", "Lovely song"), rows(activity.recyclerViewComment));
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_ET)).getText().toString());
        // The server keeps comments per video, so this count includes the other user's comment.
        assertEquals(2, call(api().getComments("comment-user", "7")).size());
    }

    @Test
    public void backButtonTheHeadersBackViewAndAMissingVideoClose() {
        // Without the Video extra, the activity shows a toast and finishes during setup.
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Video not found", ShadowToast.getTextOfLatestToast());
        activity = open("back-user", 7);
        activity.btnBack.performClick();
        assertTrue(activity.isFinishing());
        // A fresh activity is opened for each way back, because the previous one is already
        // finishing.
        activity = open("back-user", 7);
        activity.findViewById(R.id.viewBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Opens the player on the home list's video at position, as HomeFragment does. */
    private VideoPlayActivity open(String userId, int position) {
        // The user id is saved before launch, so the activity's API calls carry it.
        Util.saveUserId(context, userId);
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // This is home page 0 with an empty filter, so with the seeded videos, position n is video
        // n + 1.
        intent.putExtra("Video", call(api().getHomeVideos(userId, 0, "")).get(position));
        intent.putExtra("offset", 10);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // Tests continue only once the suggestions list has its adapter, that is, after the first
        // answer has come in.
        waitUntil(() -> activity.recyclerView.getAdapter() != null);
        return activity;
    }

    private static int icon(VideoPlayActivity activity) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by resource id rather than by pixels.
        return shadowOf(activity.favourite.getDrawable()).getCreatedFromResId();
    }

    private static boolean reported(String reason, String videoId, String userId) {
        // Each recorded error is an array of reason, video id and user id. Arrays.equals compares
        // contents, which equals on arrays would not do.
        return server().errors.stream().anyMatch(e -> Arrays.equals(e, new String[]{reason, videoId, userId}));
    }
}
