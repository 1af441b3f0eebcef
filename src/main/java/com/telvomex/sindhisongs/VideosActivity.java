/*
 * Shows a scrolling list of videos from a Retrofit ApiService, choosing one source from the
 * launching intent's extras: latest, trending, favourites, history, a search, or a category.
 * onCreate stores that choice in menuSelection and calls loadVideosFromServer. That method resets
 * offset, requests the first page, and installs a new VideoAdapter on the SuperRecyclerView when
 * the page arrives. onRefresh and onMoreAsked switch on the same menuSelection, so it must be set
 * before either runs. Paging treats offset as the count of items received so far and adds each
 * page to the adapter built by the first load.
 */
package com.telvomex.sindhisongs;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvomex.sindhisongs.adapter.VideoAdapter;
import com.telvomex.sindhisongs.model.Video;
import com.telvomex.sindhisongs.service.ApiClient;
import com.telvomex.sindhisongs.service.ApiService;
import com.telvomex.sindhisongs.util.Util;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own pull-to-refresh and load-more listener, so both gestures come back into
 * this class and are routed by the switch on menuSelection.
 */
public class VideosActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private static final String TAG = "VideosActivity TAGG";
    /**
     * menuSelection holds the source code: 99 latest, 100 trending, 101 favourites, 102 history,
     * 200 search, and any other value a category id. catid is the category id from the intent, or
     * 0 when that extra is missing.
     */
    private int menuSelection, catid;
    private VideoAdapter adapter;
    private SuperRecyclerView recyclerView;
    private ArrayList<Video> videoArraylist;
    /**
     * Holds the number of items received for the current source. It is reset to 0 on every
     * first-page load and sent as the start of the next page. For example, a first page of 10 and
     * then a page of 8 gives requests at 0, 10 and then 18.
     */
    private int offset = 0;
    /**
     * Created in onCreate before any first-page load. The paging cases in onMoreAsked replace it
     * with a new instance from ApiClient before each page request.
     */
    private ApiService apiService = null;
    /**
     * Only read by the search source (200). It is filled from the title extra in onCreate and
     * otherwise stays empty.
     */
    private String searchKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        recyclerView = findViewById(R.id.recyclerView);

        // Two grid columns in landscape and a single list in portrait. The orientation is read
        // once, here in onCreate.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(linearLayoutManager);
        }


        recyclerView.setRefreshListener(this);
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);

        // Asks onMoreAsked for the next page as the scroll nears the end, with a threshold of one
        // item. onRefresh registers it again because an empty page, or the favourites case,
        // removes it.
        recyclerView.setupMoreListener(this, 1);

        Intent intent = getIntent();
        // position defaults to 99 and catid to 0 when the extras are missing. A launch carrying
        // only a menu extra therefore falls into the history or favourite branch below.
        int position = intent.getIntExtra("position", 99);
        String menu = intent.getStringExtra("menu");
        String title = intent.getStringExtra("title");
        catid = intent.getIntExtra("catid", 0);

        Log.d(TAG, "onCreate:  Position : " + position + " , menu: " + menu + " , title: " + title + " , catid: " + catid);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must exist before the first loadVideosFromServer call below, which uses it at once to
        // build the request.
        apiService = ApiClient.getClient().create(ApiService.class);

        // Position 99 is matched only in this chain, because the chain below covers 0, 1, 2 to 98
        // and 200, so at most one load starts. menu is null-checked because getStringExtra returns
        // null when the extra is absent.
        if (position == 99 && menu != null && menu.contains("history")) {
            menuSelection = 102;
            Log.d(TAG, "onCreate: Load History videos");
            loadVideosFromServer(menuSelection);
        } else if (position == 99 && menu != null && menu.contains("favourite")) {
            menuSelection = 101;
            Log.d(TAG, "onCreate: Load Favourite videos");
            loadVideosFromServer(menuSelection);
        }

        // Some cases match no branch of either chain: any other position, 2 to 98 with catid 0, or
        // 99 with a menu naming neither history nor favourite. Then menuSelection stays 0 and no
        // load starts. A later refresh then runs the category branch with id 0.
        if (position == 0) {
            menuSelection = 99;
            Log.d(TAG, "onCreate: Load All videos");
            loadVideosFromServer(menuSelection);
        } else if (position == 1) {
            menuSelection = 100;
            loadVideosFromServer(100);
            Log.d(TAG, "onCreate: Load Trending Videos");
        } else if (position > 1 && position < 99 && catid != 0) {
            menuSelection = catid;
            loadVideosFromServer(menuSelection);
            Log.d(TAG, "onCreate: load Category videos");
        } else if (position == 200) { //Search
            menuSelection = 200;
            // The search text comes from the same title extra that set the toolbar title, so the
            // toolbar shows the query.
            searchKeyword = getIntent().getStringExtra("title");
            loadVideosFromServer(menuSelection);
        }

    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads from the first page for whichever source onCreate chose. The
        // load empties the list that the adapter shows, so the adapter is taken off until the
        // first page comes, and paging starts again from there, even after an empty page or a
        // favourites list stopped it.
        recyclerView.setAdapter(null);
        recyclerView.setRefreshing(true);
        recyclerView.setLoadingMore(false);
        recyclerView.setupMoreListener(this, 1);
        loadVideosFromServer(menuSelection);
    }

    /**
     * Starts the first page for source menuId. Each case follows the same order: reset offset to
     * 0, clear the old list, then enqueue the request. A response replaces videoArraylist with the
     * body, sets offset to its size and installs a new adapter. A failure only stops the refresh
     * spinner and shows a toast. The method returns at once, and results arrive later through the
     * callbacks.
     */
    private void loadVideosFromServer(int menuId) {
        switch (menuId) {
            case 99: //All videos
                // Reset before the request so that the response's size alone becomes the new
                // offset.
                offset = 0;
                // The null check covers the very first load, when no list has been received yet.
                if (videoArraylist != null && !videoArraylist.isEmpty())
                    videoArraylist.clear();
                // The start is sent as the literal 0, matching the reset above.
                Call<ArrayList<Video>> allCall = apiService.getLatestVideos(0, "");
                allCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        // A null body leaves the list as emptied for the load, with no adapter on
                        // a refresh; an empty body still installs an empty adapter.
                        if (response.body() != null) {
                            if (!response.body().isEmpty())
                                Log.d(TAG, "onResponse: " + response.body().get(0).getTitle());
                            // offset was 0, so it becomes the page size. For a body of 12 videos,
                            // the next onMoreAsked requests from 12.
                            offset += response.body().size();
                            videoArraylist = response.body();
                            // A new adapter for each first page replaces the one that paging
                            // appended to. Pages from before a refresh are therefore not mixed
                            // with the new results.
                            adapter = new VideoAdapter(getApplicationContext(), videoArraylist);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        // Stops the spinner that onRefresh turned on. offset stays 0 and the list
                        // stays as it was cleared for this load.
                        recyclerView.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case 100: //Trending videos
                offset = 0;
                if (videoArraylist != null && !videoArraylist.isEmpty())
                    videoArraylist.clear();
                // Same flow as the latest case, but against the trending request and with the same
                // literal start of 0.
                Call<ArrayList<Video>> trendingCall = apiService.getTrendingVideos(0, "");
                trendingCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        if (response.body() != null) {
                            if (!response.body().isEmpty())
                                Log.d(TAG, "onResponse: " + response.body().get(0).getTitle());
                            offset += response.body().size();
                            videoArraylist = response.body();
                            adapter = new VideoAdapter(getApplicationContext(), videoArraylist);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        recyclerView.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 101: //Favourite videos
                offset = 0;
                if (videoArraylist != null && !videoArraylist.isEmpty())
                    videoArraylist.clear();
                // Favourites are requested by user id and app package with no offset argument.
                // That is why case 101 in onMoreAsked never asks for another page.
                Call<ArrayList<Video>> favouriteCall = apiService.getFavouriteVideos(Util.getUserId(getApplicationContext()), getPackageName());
                favouriteCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        // Unlike the latest, trending and category cases, no first title is logged
                        // here; the body is otherwise handled the same way.
                        if (response.body() != null) {
                            offset += response.body().size();
                            videoArraylist = response.body();
                            adapter = new VideoAdapter(getApplicationContext(), videoArraylist);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        recyclerView.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 102: //History videos
                offset = 0;
                if (videoArraylist != null && !videoArraylist.isEmpty())
                    videoArraylist.clear();
                // offset was reset to 0 just above, so this asks for history from the start.
                // Paging later passes the running offset in the same argument position, along with
                // the user id and package name.
                Call<ArrayList<Video>> historyCall = apiService.getHistoryVideos(Util.getUserId(getApplicationContext()),offset,getPackageName());
                historyCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        if (response.body() != null) {
                            offset += response.body().size();
                            videoArraylist = response.body();
                            adapter = new VideoAdapter(getApplicationContext(), videoArraylist);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        recyclerView.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 200: //Search

                offset = 0;
                if (videoArraylist != null && !videoArraylist.isEmpty())
                    videoArraylist.clear();
                // Sends the user id, the saved keyword and the reset offset. Paging reuses the
                // same keyword with the running offset, so every page continues one search.
                Call<ArrayList<Video>> searchCall = apiService.getSearchVideos(Util.getUserId(getApplicationContext()), searchKeyword, offset);
                searchCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        if (response.body() != null) {
                            offset += response.body().size();
                            videoArraylist = response.body();
                            adapter = new VideoAdapter(getApplicationContext(), videoArraylist);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        recyclerView.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Reached for any menuId not listed above, which is treated as a category id. The
            // request takes the start offset first and the id second.
            default: //Regular Category wise
                offset = 0;
                if (videoArraylist != null && !videoArraylist.isEmpty())
                    videoArraylist.clear();
                Call<ArrayList<Video>> homeCall = apiService.getHomeVideosBySubCategoryId(0, menuId, "");
                homeCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        if (response.body() != null) {
                            if (!response.body().isEmpty())
                                Log.d(TAG, "onResponse: " + response.body().get(0).getTitle());
                            offset += response.body().size();
                            videoArraylist = response.body();
                            adapter = new VideoAdapter(getApplicationContext(), videoArraylist);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        recyclerView.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }

    /**
     * Called by SuperRecyclerView as the scroll nears the end, and its three count arguments are
     * not used. Each paging case requests from the running offset. A non-empty page advances
     * offset by its size and is handed to the adapter made by the first load. An empty page turns
     * paging off until onRefresh sets the listener up again.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        Call<ArrayList<Video>> moreCall;
        switch (menuSelection) {
            case 99: //All Videos
                apiService = ApiClient.getClient().create(ApiService.class);
                // offset counts the items already received. For example, after two pages of 10 it
                // is 20, so this asks for the page starting at 20.
                moreCall = apiService.getLatestVideos(offset, "");
                moreCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        if (response.body() != null) {
                            if (response.body().size() > 0) {
                                offset += response.body().size();
                                // Relies on adapter having been set by a first-page response.
                                // notifyDataSetChanged then redraws every row, not only the
                                // appended ones.
                                adapter.add(response.body());
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page means the source has no more items. Loading is
                                // cleared, the listener is removed so no further requests fire,
                                // and the progress row is hidden.
                                recyclerView.setLoadingMore(false);
                                recyclerView.removeMoreListener();
                                recyclerView.hideMoreProgress();
                            }
                        }
                    }

                    // A failed page request changes neither offset nor the list; the next scroll
                    // to the end asks for the same page again.
                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        recyclerView.setLoadingMore(false);
                        recyclerView.hideMoreProgress();
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 100: //Trending Videos
                // Same paging as the latest case, against the trending request with the running
                // offset.
                apiService = ApiClient.getClient().create(ApiService.class);
                moreCall = apiService.getTrendingVideos(offset, "");
                moreCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        if (response.body() != null) {
                            if (response.body().size() > 0) {
                                offset += response.body().size();
                                adapter.add(response.body());
                                adapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setLoadingMore(false);
                                recyclerView.removeMoreListener();
                                recyclerView.hideMoreProgress();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        recyclerView.setLoadingMore(false);
                        recyclerView.hideMoreProgress();
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 102: //History Videos
                apiService = ApiClient.getClient().create(ApiService.class);
                // History pages pass the user id, the running offset and the package name,
                // mirroring the first-page request in loadVideosFromServer.
                moreCall = apiService.getHistoryVideos(Util.getUserId(getApplicationContext()), offset, getPackageName());
                moreCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        if (response.body() != null) {
                            if (response.body().size() > 0) {
                                offset += response.body().size();
                                adapter.add(response.body());
                                adapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setLoadingMore(false);
                                recyclerView.removeMoreListener();
                                recyclerView.hideMoreProgress();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        recyclerView.setLoadingMore(false);
                        recyclerView.hideMoreProgress();
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 101: //Favourite Videos come whole with the first load, so paging stops.
                recyclerView.setLoadingMore(false);
                recyclerView.removeMoreListener();
                recyclerView.hideMoreProgress();
                break;
            case 200: //Search Videos
                apiService = ApiClient.getClient().create(ApiService.class);
                // Uses the keyword saved in onCreate together with the running offset, so later
                // pages extend the first search's results.
                moreCall = apiService.getSearchVideos(Util.getUserId(getApplicationContext()), searchKeyword, offset);
                moreCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        if (response.body() != null) {
                            if (response.body().size() > 0) {
                                offset += response.body().size();
                                adapter.add(response.body());
                                adapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setLoadingMore(false);
                                recyclerView.removeMoreListener();
                                recyclerView.hideMoreProgress();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        recyclerView.setLoadingMore(false);
                        recyclerView.hideMoreProgress();
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Category pages pass the running offset first, and menuSelection, which holds the
            // category id here, second.
            default: //Regular Category Videos
                apiService = ApiClient.getClient().create(ApiService.class);
                moreCall = apiService.getHomeVideosBySubCategoryId(offset, menuSelection, "");
                moreCall.enqueue(new Callback<ArrayList<Video>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                        if (response.body() != null) {
                            if (response.body().size() > 0) {
                                offset += response.body().size();
                                adapter.add(response.body());
                                adapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setLoadingMore(false);
                                recyclerView.removeMoreListener();
                                recyclerView.hideMoreProgress();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                        // The listener stays registered, so the next scroll to the end retries
                        // from the unchanged offset for this category.
                        recyclerView.setLoadingMore(false);
                        recyclerView.hideMoreProgress();
                        Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                });
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow, enabled in onCreate, behaves like the back button. Any other item
        // goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
