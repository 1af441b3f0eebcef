/*
 * Stand-in for the YouTube Android Player API, which no registry here serves and which is not
 * rebuilt: the view that starts a player. Nothing is shown or played; the player keeps the video
 * that was cued and tells its listeners what a real one would, and its caller pauses, ends or
 * fails the video that plays, as the real service would.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /** Set to make initialize fail as on a device without the YouTube service; null when it is there. */
    public static YouTubeInitializationResult unavailableService = null;
    private Player player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Answers later on the main thread, as the real view does once it reaches the service. */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else if (unavailableService != null) {
                    listener.onInitializationFailure(YouTubePlayerView.this, unavailableService);
                } else {
                    player = new Player();
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    /** The player that the last successful initialize handed on, or null. */
    public Player getPlayer() {
        return player;
    }

    public static class Player implements YouTubePlayer {
        private PlaybackEventListener playbackEventListener;
        private PlayerStateChangeListener playerStateChangeListener;
        private String videoId;

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            playerStateChangeListener = listener;
        }

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            playerStateChangeListener.onLoading();
            playerStateChangeListener.onLoaded(videoId);
        }

        @Override
        public void play() {
            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
            playerStateChangeListener.onVideoStarted();
        }

        public String getVideoId() {
            return videoId;
        }

        public void pause() {
            playbackEventListener.onPaused();
        }

        public void end() {
            playerStateChangeListener.onVideoEnded();
        }

        public void fail(ErrorReason reason) {
            playerStateChangeListener.onError(reason);
        }
    }
}
