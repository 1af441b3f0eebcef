/*
 * Shows the signed-in user's favourite videos as a pull-to-refresh list and opens a tapped video
 * in VideoPlayActivity. onCreateView builds the list and starts the first fetch, and onRefresh
 * repeats the same fetch. Each successful response replaces both videoArraylist and the adapter.
 * The tap handler reads videoArraylist by position, so it stays in step with what the adapter
 * shows.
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

import com.telvomex.sindhisongs.R;
import com.telvomex.sindhisongs.VideoPlayActivity;
import com.telvomex.sindhisongs.adapter.ClickListener;
import com.telvomex.sindhisongs.adapter.SuperRecyclerTouchListener;
import com.telvomex.sindhisongs.adapter.VideoAdapter;
import com.telvomex.sindhisongs.model.Video;
import com.telvomex.sindhisongs.service.ApiClient;
import com.telvomex.sindhisongs.service.ApiService;
import com.telvomex.sindhisongs.util.Util;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ApiService apiService = null;
    /**
     * The list object handed to the adapter, so a tapped position indexes the same items that are
     * on screen.
     */
    private ArrayList<Video> videoArraylist = null;
    private SuperRecyclerView recyclerView = null;
    private VideoAdapter adapter = null;

    /**
     * Needs no arguments, so no bundle is set and a plain instance is returned.
     */
    public static FavouriteFragment newInstance() {
        return new FavouriteFragment();
    }


    public FavouriteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.default_fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        // The layout is chosen once each time the view is created: one column in portrait, and a
        // two-column grid in any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
        }else {
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext() , 2);
            recyclerView.setLayoutManager(layoutManager);
        }

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnItemTouchListener(new SuperRecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                final Intent intent = new Intent(getContext() , VideoPlayActivity.class);
                // Passes the whole Video object under the "Video" key, so the player gets the item
                // itself rather than an id to look up.
                intent.putExtra("Video" , videoArraylist.get(position));
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // A pull gesture calls this fragment's onRefresh, which runs the full fetch again.
        recyclerView.setRefreshListener(this);
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        getRecyclerviewData();
        return view;
    }
    private void getRecyclerviewData(){

        // Created on first use and reused by every later refresh.
        if (apiService==null)
            apiService = ApiClient.getClient().create(ApiService.class);

        // The request is keyed by the user id from Util and the app's package name, and its
        // callback runs after this method has returned.
        apiService.getFavouriteVideos(Util.getUserId(getContext()),getContext().getPackageName()).enqueue(new Callback<ArrayList<Video>>() {
            @Override
            public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                // A null body leaves the previous list and adapter in place. Every non-null
                // response, including an empty list, replaces the whole adapter.
                if (response.body()!=null){
                    videoArraylist = response.body();
                    adapter = new VideoAdapter(getContext() , videoArraylist);
                    recyclerView.setAdapter(adapter);

                }
            }

            @Override
            public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                // A failed call stops the refresh spinner and shows a short error toast, and the
                // list already shown stays as it was.
                recyclerView.setRefreshing(false);
                Toast.makeText(recyclerView.getContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * A refresh is a full reload, not an incremental update.
     */
    @Override
    public void onRefresh() {
        getRecyclerviewData();
    }
}
