/*
 * Shows one paged, pull-to-refresh video feed and opens a tapped video in VideoPlayActivity. The
 * int id argument picks the feed: the fixed constants select home, HD, latest, trending, history
 * or search, and any other id is sent as a category or subcategory id, depending on isCategory.
 * onCreateView reads the arguments, builds the list and loads the first page. onMoreAsked then
 * appends later pages, and both share offset as the count loaded so far. Filter and search
 * keywords are read from MainActivity statics each time a request is built.
 */
package com.telvomex.sindhisongs.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvomex.sindhisongs.MainActivity;
import com.telvomex.sindhisongs.R;
import com.telvomex.sindhisongs.VideoPlayActivity;
import com.telvomex.sindhisongs.adapter.ClickListener;
import com.telvomex.sindhisongs.adapter.SuperRecyclerTouchListener;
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

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {


    /**
     * The number of items loaded so far and the start index of the next page request. It is reset
     * to 0 for a first page and grows by the size of each non-empty page.
     */
    private int offset = 0;
    /**
     * Feed ids are tested before the category branch, so a category id equal to one of these
     * values would load the fixed feed instead.
     */
    public static final int SEARCH = 2004;
    public static final int HD = 2001;

    public static final int HISTORY = 2003;
    public static final int TRENDING = 2002;
    public static final int LATEST = 2009;
    public static final int HOME_VIDEOS = 1000;
    private static final String KEY_ID = "key_id";
    private static final String KEY_IS_CATEGORY = "key_is_category";
    /**
     * Static, so every HomeFragment writes to the same pair, and the last tap in any instance sets
     * them.
     */
    public static int currentOffset = 0;
    public static Video currentVideo = null;
    private int id;
    private boolean isCategory;

    private ApiService apiService = null;
    private ArrayList<Video> videoArraylist = null;
    private SuperRecyclerView recyclerView = null;
    private VideoAdapter adapter = null;

    /**
     * Keeps id and isCategory in the arguments bundle, which onCreateView reads back.
     */
    public static HomeFragment newInstance(int id, boolean isCategory) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, id);
        bundle.putBoolean(KEY_IS_CATEGORY, isCategory);
        fragment.setArguments(bundle);
        return fragment;
    }


    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.default_fragment, container, false);
        // If setup throws, for example because no arguments were set, the trace is printed and the
        // inflated view is returned without data.
        try {
            id = getArguments().getInt(KEY_ID);
            isCategory = getArguments().getBoolean(KEY_IS_CATEGORY);
            recyclerView = view.findViewById(R.id.recyclerView);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
            } else {
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                recyclerView.setLayoutManager(layoutManager);
            }
            recyclerView.setRefreshListener(this);
            // Makes SuperRecyclerView call onMoreAsked when the user scrolls near the end, with 1
            // as the library's item threshold.
            recyclerView.setupMoreListener(this, 1);
            recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                    android.R.color.holo_green_light, android.R.color.holo_red_light);

            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.addOnItemTouchListener(new SuperRecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        // A position outside the list, or a list not yet loaded, throws here and
                        // ends in the catch toast below.
                        Video video = videoArraylist.get(position);
                        if (video == null) {
                            Toast.makeText(getContext(), "Video not found", Toast.LENGTH_SHORT).show();
                        } else {
                            currentVideo = video;
                            // Records the count loaded at tap time. For example, after pages of 20
                            // and 15 items it stores 35.
                            currentOffset = offset;
                            final Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                            intent.putExtra("Video", video);
                            intent.putExtra("offset", offset);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Video not found. It can be deleted", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
            getRecyclerviewData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void getRecyclerviewData() {

        // Starts again from index 0, so a refresh replaces the list rather than continuing it.
        offset = 0;
        if (apiService == null)
            apiService = ApiClient.getClient().create(ApiService.class);
        Call<ArrayList<Video>> call;
        // The request is chosen by id. For example, id 2001 gives the HD feed whatever isCategory
        // is, while id 57 with isCategory true asks for category 57.
        if (id == HOME_VIDEOS) {
            call = apiService.getHomeVideos(Util.getUserId(getContext()), offset, MainActivity.filterKeyword);
        } else if (id == HD) {
            // The HD feed takes only the offset and ignores the filter keyword.
            call = apiService.getHDVideos(offset);
        } else if (id == LATEST) {
            call = apiService.getLatestVideos(offset , MainActivity.filterKeyword);
        } else if (id == TRENDING) {
            call = apiService.getTrendingVideos(offset , MainActivity.filterKeyword);
        } else if (id == HISTORY) {
            // History is per user and also sends the package name.
            call = apiService.getHistoryVideos(Util.getUserId(getContext()), offset, getContext().getPackageName());
        }else if (id == SEARCH){
            call = apiService.getSearchVideos(Util.getUserId(getContext() ) , MainActivity.searchKeyword , offset);
        } else if (isCategory) {
            call = apiService.getHomeVideosByCategoryId(offset, id, MainActivity.filterKeyword);
        } else {
            call = apiService.getHomeVideosBySubCategoryId(offset, id, MainActivity.filterKeyword);
        }
        call.enqueue(new Callback<ArrayList<Video>>() {
            @Override
            public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                // The offset advances by the size of the first page. onMoreAsked then asks for the
                // next page starting from that count.
                // A response without a body keeps the list on screen.
                if (response.body() != null) {
                    videoArraylist = response.body();
                    offset += videoArraylist.size();
                    adapter = new VideoAdapter(getContext(), videoArraylist);
                    recyclerView.setAdapter(adapter);
                    // Paging starts again from the new first page, even after an empty page
                    // stopped it.
                    recyclerView.setLoadingMore(false);
                    recyclerView.setupMoreListener(HomeFragment.this, 1);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                // Stops the refresh spinner and keeps the current list and offset.
                recyclerView.setRefreshing(false);
                Toast.makeText(recyclerView.getContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onRefresh() {
        getRecyclerviewData();
    }

    /**
     * Builds the same request as getRecyclerviewData but with the running offset instead of 0, and
     * appends the result. The library's count arguments are not used, so offset alone drives
     * paging. For example, pages of 20, 20 and 0 items raise offset to 20 and then 40, and the
     * empty page ends paging.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        if (apiService == null)
            apiService = ApiClient.getClient().create(ApiService.class);
        Call<ArrayList<Video>> call;
        if (id == HOME_VIDEOS) {
            call = apiService.getHomeVideos(Util.getUserId(getContext()), offset, MainActivity.filterKeyword);
        } else if (id == HD) {
            call = apiService.getHDVideos(offset);
        } else if (id == TRENDING) {
            call = apiService.getTrendingVideos(offset , MainActivity.filterKeyword);
        } else if (id == LATEST) {
            call = apiService.getLatestVideos(offset , MainActivity.filterKeyword);
        } else if (id == HISTORY) {
            call = apiService.getHistoryVideos(Util.getUserId(getContext()), offset, getContext().getPackageName());
        }else if (id == SEARCH){
            call = apiService.getSearchVideos(Util.getUserId(getContext()) , MainActivity.searchKeyword , offset);
        } else if (isCategory) {
            call = apiService.getHomeVideosByCategoryId(offset, id, MainActivity.filterKeyword);
        } else {
            call = apiService.getHomeVideosBySubCategoryId(offset, id, MainActivity.filterKeyword);
        }
        call.enqueue(new Callback<ArrayList<Video>>() {
            @Override
            public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                if (response.body() != null) {
                    if (response.body().size() > 0) {
                        offset += response.body().size();
                        // Appends to the existing adapter. The adapter must already have been set
                        // by a first-page response.
                        adapter.add(response.body());
                    } else {
                        // An empty page means the end of the list, so paging stops until a refresh
                        // brings a new first page.
                        recyclerView.removeMoreListener();
                        recyclerView.hideMoreProgress();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                // Clears the loading state so a later scroll can ask again. Offset is unchanged,
                // so the same page is requested on the retry.
                recyclerView.setLoadingMore(false);
                recyclerView.hideMoreProgress();
                Toast.makeText(recyclerView.getContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
