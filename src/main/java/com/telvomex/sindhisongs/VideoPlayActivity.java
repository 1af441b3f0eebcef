/*
 * Plays one video in an embedded YouTube player and builds the screen around it: a list of
 * suggested videos, a favourite toggle, sharing, and a comment list with a box for adding
 * comments. onCreate reads the video from the intent and closes the screen if there is none. It
 * then finds the views, starts player initialization and sends the suggestion and comment
 * requests, whose callbacks fill those views later. The video, the suggestion list and the cursor
 * vidPos are shared state: the player callbacks use them to cue the next suggestion when a video
 * ends or fails. Player errors are reported to the server by updateErrorToDb.
 */
package com.telvomex.sindhisongs;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvomex.sindhisongs.adapter.ClickListener;
import com.telvomex.sindhisongs.adapter.CommentAdapter;
import com.telvomex.sindhisongs.adapter.RecyclerTouchListener;
import com.telvomex.sindhisongs.adapter.VideoAdapter;
import com.telvomex.sindhisongs.model.Comment;
import com.telvomex.sindhisongs.model.Favourite;
import com.telvomex.sindhisongs.model.Video;
import com.telvomex.sindhisongs.service.ApiClient;
import com.telvomex.sindhisongs.service.ApiService;
import com.telvomex.sindhisongs.util.Util;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity extends YouTubeBaseActivity because the YouTube Android Player API requires a
 * YouTubePlayerView to be hosted in that base class. It also acts as the player's initialization
 * listener.
 */
public class VideoPlayActivity extends YouTubeBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        YouTubePlayer.OnInitializedListener {

    /**
     * The video opened through the intent. It does not change for the life of the activity, so
     * auto-advance compares the list against this video and not against whatever is playing now.
     */
    Video video;
    /**
     * Starts as an empty list in setUpUi and is replaced by the server's suggestions. Touches,
     * auto-advance and error reports all index into it, so calls made before the reply arrives hit
     * the empty list, throw, and are caught.
     */
    ArrayList<Video> arrVideoList;
    String developer_key;
    private MyPlaybackEventListener playbackEventListener;
    RecyclerView recyclerView, recyclerViewComment;
    TextView textHeader;
    Button btnBack;
    RelativeLayout relHeader;
    ImageView favourite;
    /**
     * Read from the intent and passed on unchanged when a suggestion is opened; nothing else in
     * this class uses it.
     */
    int offset = 0;

    /**
     * Request code for the player's recovery dialog, matched again in onActivityResult to retry
     * initialization.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    // YouTube player view

    private YouTubePlayerView youTubeView;
    /**
     * Cursor into arrVideoList for the next video to cue. After each cue it points one past the
     * cued entry, which is why error reporting reads vidPos - 1.
     */
    int vidPos = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_play);

        // The key must be loaded before setUpUi, which passes it to the player's initialize call.
        developer_key = Util.getYoutubeApiKey(this);

        // A missing or wrongly typed extra throws here or leaves video null; the null check below
        // handles both cases.
        try {
            if (getIntent().getExtras() != null) {
                video = (Video) getIntent().getSerializableExtra("Video");
                offset = getIntent().getIntExtra("offset", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a readable video there is nothing to play, so the screen closes at once.
        if (video == null) {
            Toast.makeText(getApplicationContext(), "Video not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Must run before setRecyclerview and setUpComments, because their callbacks write into
        // the views and adapters found here.
        setUpUi();

        if (video != null) {
            textHeader.setText(video.getTitle());
        }

        setRecyclerview();

        // The position from the touch listener is used directly as an index into arrVideoList.
        // That works because the adapter is built from the same list object.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // This local shadows the field; only the tapped suggestion is forwarded.
                Video video = arrVideoList.get(position);
                Intent intent = new Intent(getApplicationContext(), VideoPlayActivity.class);
                intent.putExtra("Video", video);
                intent.putExtra("offset", offset);
                startActivity(intent);
                // Finishing means a new instance replaces this one, so Back does not walk back
                // through every video watched.
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        //Finish current Activity and go back to last activity
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //On click of Favoutite image
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFavouriteVideo();
            }
        });

        findViewById(R.id.share_IB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo();
            }
        });

        // Comments load in parallel with the suggestions; neither request waits for the other.
        setUpComments();

    }

    private void setUpUi() {
        // Keeps the keyboard closed when the screen opens, even though the layout contains the
        // comment EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        relHeader = findViewById(R.id.relHeader);
        favourite = findViewById(R.id.favourite_IB);
        textHeader = findViewById(R.id.txtHeader);
        btnBack = findViewById(R.id.btnBack);
        youTubeView = findViewById(R.id.youtube_view);
        // Initialization is reported back through onInitializationSuccess or
        // onInitializationFailure on this activity.
        youTubeView.initialize(developer_key, this);
        playbackEventListener = new MyPlaybackEventListener();

        recyclerView = findViewById(R.id.recyclerview);
        arrVideoList = new ArrayList<>();
        // Portrait shows suggestions as a single-column list; any other orientation uses a
        // two-column grid.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        DividerItemDecoration itemDecor = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(itemDecor);


        findViewById(R.id.comment_BTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

    }

    //get list of suggested Videos for current Video
    private void setRecyclerview() {
        Callback<Favourite> callbackVideos = new Callback<Favourite>() {
            @Override
            public void onResponse(Call<Favourite> call, Response<Favourite> response) {
                try {
                    if (response.body() != null) {
                        // The list is replaced wholesale, but vidPos is not reset, so after a
                        // refresh the cursor keeps its old value against the new list.
                        arrVideoList = response.body().getVideos();
                        // The same reply carries the favourite state of the current video, so the
                        // heart icon is set here without a separate request.
                        if (response.body().isFavourite()) {
                            favourite.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_white_24dp));
                        } else {
                            favourite.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_border_black_24dp));
                        }
                        VideoAdapter videoAdapter = new VideoAdapter(getApplicationContext(), arrVideoList);
                        recyclerView.setAdapter(videoAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Favourite> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        };
        ApiService service = ApiClient.getClient().create(ApiService.class);
        // Suggestions are requested with the user id, the current video's id and subcategory, and
        // the package name.
        Call<Favourite> serviceCall = service.getSuggestedVideos(Util.getUserId(this), video.getId(), video.getSubCategoryId(), getPackageName());
        serviceCall.enqueue(callbackVideos);
    }

    //Set current Video as Favourite Video
    private void setFavouriteVideo() {
        // The progress bar stays visible until either callback hides it.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        Callback<Favourite> callbackSetFavouriteVideo = new Callback<Favourite>() {
            @Override
            public void onResponse(Call<Favourite> call, Response<Favourite> response) {
                try {
                    if (response.body() != null) {
                        // The icon follows the state the server reports back rather than being
                        // flipped locally, so a failed request leaves it unchanged.
                        if (response.body().isFavourite()) {
                            favourite.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_white_24dp));
                        } else {
                            favourite.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_border_black_24dp));
                        }
                    }
                    // Hidden even when the body is null, so an empty reply does not leave the
                    // spinner showing.
                    findViewById(R.id.progressBar).setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Favourite> call, Throwable t) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                Toast.makeText(VideoPlayActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        };

        ApiService service = ApiClient.getClient().create(ApiService.class);
        // Sends only the user and video ids; the server decides the resulting favourite state.
        Call<Favourite> serviceCall = service.setFavouriteVideo(Util.getUserId(this), video.getId(), getPackageName());
        serviceCall.enqueue(callbackSetFavouriteVideo);
    }

    private void setUpComments() {
        recyclerViewComment = findViewById(R.id.recyclerviewComment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewComment.setLayoutManager(linearLayoutManager);
        String userId = Util.getUserId(getApplicationContext());
        String videoId = video.getId();
        Callback<ArrayList<Comment>> callback = new Callback<ArrayList<Comment>>() {
            @Override
            public void onResponse(Call<ArrayList<Comment>> call, Response<ArrayList<Comment>> response) {
                try {
                    if (response.body() != null) {
                        // A new adapter replaces any earlier one, holding exactly the list in the
                        // reply.
                        CommentAdapter commentAdapter = new CommentAdapter(getApplicationContext(), response.body());
                        recyclerViewComment.setAdapter(commentAdapter);
                    }
                    // The comment section is revealed whether or not a list arrived; the failure
                    // path below does the same.
                    findViewById(R.id.commentLinear).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Comment>> call, Throwable t) {
                findViewById(R.id.commentLinear).setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        };
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<ArrayList<Comment>> serviceCall = service.getComments(userId, videoId);
        serviceCall.enqueue(callback);
    }

    private void sendComment() {
        String userId = Util.getUserId(getApplicationContext());
        String videoId = video.getId();
        // The text is captured here, and the callback later appends this same value, not whatever
        // the box holds when the reply comes.
        String comment = ((EditText) findViewById(R.id.comment_ET)).getText().toString();
        // Only an empty string is refused; a comment of spaces alone is still sent.
        if (comment.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please write something to add comment", Toast.LENGTH_SHORT).show();
            return;
        }
        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit calls onResponse for HTTP error codes too; those leave the field as it
                // is. A saved comment clears the field and is appended locally with the current
                // time instead of reloading the list, into a new list if comments never loaded.
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    ((EditText) findViewById(R.id.comment_ET)).setText("");
                    if (recyclerViewComment.getAdapter() == null)
                        recyclerViewComment.setAdapter(new CommentAdapter(getApplicationContext(), new ArrayList<Comment>()));
                    ((CommentAdapter) recyclerViewComment.getAdapter()).add(new Comment(comment, new Date()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        };
        ApiService service = ApiClient.getClient().create(ApiService.class);
        // Sent with the user id, the text and the video id; the reply body is not read, only the
        // HTTP status.
        Call<String> serviceCall = service.addComment(userId, comment, videoId);
        serviceCall.enqueue(callback);
    }

    private void shareVideo() {
        // Opens the system share chooser with plain text: the video link, then a store listing
        // link built from this app's package name.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
        String shareBody = "\n" + video.getVideoLink() + "\n\n";
        shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(shareIntent);
    }

    /**
     * Reloads suggestions and the favourite icon by repeating the initial request.
     */
    @Override
    public void onRefresh() {
        setRecyclerview();
    }


    /**
     * Listener for youtube video player status
     *
     * @param provider
     * @param youTubePlayer
     * @param wasRestored
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {
        // When the player restores its own state, none of the setup below runs, so no listeners
        // are attached and nothing is re-cued.
        if (!wasRestored) {

            try {
                youTubePlayer.setPlaybackEventListener(playbackEventListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The state listener drives auto-start and auto-advance. onLoaded starts each cued
            // video, and onVideoEnded and onError cue the next one.
            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String videoId) {
                    try {
                        // cueVideo only loads a video without playing it, so calling play here
                        // makes both the first video and every advanced one start by themselves.
                        youTubePlayer.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {
                }

                @Override
                public void onVideoEnded() {
                    try {
                        String nextVideoId = "";
                        // Skips the opened video if it appears at the cursor. For example, with
                        // the opened id X and a list [X, A, B] and vidPos 0, entry 0 matches, so A
                        // is cued and vidPos ends at 2. The next end cues B and leaves vidPos at
                        // 3. After that, get(3) throws, the exception is caught, and nothing is
                        // cued.
                        if (video.getId().equals(arrVideoList.get(vidPos).getId())) {
                            try {
                                vidPos++;
                                nextVideoId = arrVideoList.get(vidPos).getVideoCode();
                                youTubePlayer.cueVideo(nextVideoId);
                                // This second step leaves vidPos one past the cued entry, the same
                                // as the single step in the else branch.
                                vidPos++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                nextVideoId = arrVideoList.get(vidPos).getVideoCode();
                                youTubePlayer.cueVideo(nextVideoId);
                                vidPos++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason reason) {
                    // Turns the error reason into its name for the server report; a reason not
                    // listed below keeps "unknown_error".
                    String error = "unknown_error";
                    if (reason == YouTubePlayer.ErrorReason.AUTOPLAY_DISABLED) {
                        error = "AUTOPLAY_DISABLED";
                    } else if (reason == YouTubePlayer.ErrorReason.BLOCKED_FOR_APP) {
                        error = "BLOCKED_FOR_APP";
                    } else if (reason == YouTubePlayer.ErrorReason.NOT_PLAYABLE) {
                        error = "NOT_PLAYABLE";
                    } else if (reason == YouTubePlayer.ErrorReason.NETWORK_ERROR) {
                        error = "NETWORK_ERROR";
                    } else if (reason == YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY) {
                        error = "UNAUTHORIZED_OVERLAY";
                    } else if (reason == YouTubePlayer.ErrorReason.PLAYER_VIEW_TOO_SMALL) {
                        error = "PLAYER_VIEW_TOO_SMALL";
                    } else if (reason == YouTubePlayer.ErrorReason.PLAYER_VIEW_NOT_VISIBLE) {
                        error = "PLAYER_VIEW_NOT_VISIBLE";
                    } else if (reason == YouTubePlayer.ErrorReason.EMPTY_PLAYLIST) {
                        error = "EMPTY_PLAYLIST";
                    } else if (reason == YouTubePlayer.ErrorReason.USER_DECLINED_RESTRICTED_CONTENT) {
                        error = "USER_DECLINED_RESTRICTED_CONTENT";
                    } else if (reason == YouTubePlayer.ErrorReason.USER_DECLINED_HIGH_BANDWIDTH) {
                        error = "USER_DECLINED_HIGH_BANDWIDTH";
                    } else if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                        error = "UNEXPECTED_SERVICE_DISCONNECTION";
                    } else if (reason == YouTubePlayer.ErrorReason.INTERNAL_ERROR) {
                        error = "INTERNAL_ERROR";
                    } else if (reason == YouTubePlayer.ErrorReason.UNKNOWN) {
                        error = "UNKNOWN";
                    }

                    String videoId;
                    try {
                        // vidPos - 1 is the entry cued last. While vidPos is 0 this is get(-1),
                        // which throws, so the report falls back to the opened video's id.
                        videoId = arrVideoList.get(vidPos - 1).getId();
                    } catch (Exception e) {
                        videoId = video.getId();
                    }
                    updateErrorToDb(error, videoId);

                    // Skip to the next suggested video after an error
                    try {
                        // After reporting, playback moves on by the same rule as onVideoEnded, so
                        // a failing video is skipped instead of stopping the sequence.
                        if (video.getId().equals(arrVideoList.get(vidPos).getId())) {
                            try {
                                vidPos++;
                                String url = arrVideoList.get(vidPos).getVideoCode();
                                youTubePlayer.cueVideo(url);
                                vidPos++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String url = arrVideoList.get(vidPos).getVideoCode();
                                youTubePlayer.cueVideo(url);
                                vidPos++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // Cues the opened video; playback begins once onLoaded fires.
                youTubePlayer.cueVideo(video.getVideoCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // A recoverable failure shows the library's dialog, whose result returns through
        // onActivityResult with RECOVERY_DIALOG_REQUEST. Any other failure only shows a toast.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this,
                    String.format("There was an error initializing youtube player (%s)",
                            result.toString()), Toast.LENGTH_LONG).show();
        }

        String videoId;
        try {
            // At this point vidPos is normally still 0, so the lookup throws and the opened
            // video's id is reported.
            videoId = arrVideoList.get(vidPos - 1).getId();
        } catch (Exception e) {
            videoId = video.getId();
        }
        updateErrorToDb(getResources().getString(R.string.player_initialization_error), videoId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the recovery request triggers a new initialize on the same view, which
        // again reports to this activity.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(developer_key, this);
        }
    }

    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        // The player view itself serves as the provider that initialize is called on.
        return findViewById(R.id.youtube_view);
    }

    /**
     * Closes the screen, the same as the header's back button.
     */
    public void viewBackClick(View view) {
        finish();

    }

    /**
     * The report is sent without waiting for an outcome: both callbacks are empty, so success and
     * failure are ignored and the user is never told.
     */
    private void updateErrorToDb(String errorMessage, String videoId) {

        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        };
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<String> serviceCall = service.updateVideoError(errorMessage, videoId, Util.getUserId(this));
        serviceCall.enqueue(callback);
    }

    /**
     * Hides the header while the video plays and shows it again when playback pauses; the other
     * events change nothing.
     */
    private class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onPlaying() {
            // Called when playback starts, either due to user action or call to play().
            relHeader.setVisibility(View.GONE);
        }

        @Override
        public void onPaused() {
            // Called when playback is paused, either due to user action or call to pause().
            relHeader.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {

            // Called when playback stops for a reason other than being paused.
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            // Called when buffering starts or ends.
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            // Called when a jump in playback position occurs, either
            // due to user scrubbing or call to seekRelativeMillis() or seekToMillis()
        }
    }
}
