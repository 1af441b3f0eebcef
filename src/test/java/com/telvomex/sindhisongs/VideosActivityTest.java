/*
 * Robolectric tests that open VideosActivity with different extras and check the rows its list
 * shows. position picks the list; 99 with menu picks history or favourites, and 200 with title
 * runs a search. catid gives the subcategory, and title also becomes the action bar title. The
 * user and the server state each list depends on are set up first, and every start waits until the
 * list has an adapter.
 */
package com.telvomex.sindhisongs;

import static com.telvomex.sindhisongs.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.telvomex.sindhisongs.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server();
        Util.saveUserId(context, "videos-user");
    }

    @Test
    public void eachExtraListsItsVideos() {
        // Watching video 4 through its suggestions puts it in this user's history, and the
        // favourite call marks video 11. These are the single rows the history and favourite lists
        // show below.
        call(api().getSuggestedVideos("videos-user", "4", 14, context.getPackageName()));
        call(api().setFavouriteVideo("videos-user", "11", context.getPackageName()));
        // Position 0 lists the newest first, and video 36 has the newest date. Position 1 lists by
        // views, where video 27 leads with 990 (27 × 37 = 999, 999 % 100 = 99, times 10).
        assertEquals("Song 36 Wedding new", rowsOf(start(0, null, 0, null)).get(0));
        assertEquals("Song 27 Sufi classics", rowsOf(start(1, null, 0, null)).get(0));
        // catid 13 is the Sufi classics subcategory, which holds videos 3, 9, 15 and so on.
        assertEquals(List.of("Song 3 Sufi classics", "Song 9 Sufi classics"), rowsOf(start(2, null, 13, null)).subList(0, 2));
        assertEquals(List.of("Song 4 Sufi new"), rowsOf(start(99, "history", 0, null)));
        assertEquals(List.of("Song 11 Wedding classics"), rowsOf(start(99, "favourite", 0, null)));

        VideosActivity search = start(200, null, 0, "Folk");
        assertEquals("Folk", search.getSupportActionBar().getTitle());
        // Folk matches the twelve videos of subcategories 11 and 12. Scrolling to the end of the
        // first page of 10 loads the remaining 2.
        list(search).scrollToPosition(9);
        waitUntil(() -> list(search).getAdapter().getItemCount() == 12);
    }

    @Test
    public void allVideosPageOnScrollRefreshAndGoUp() {
        VideosActivity activity = start(0, null, 0, "All");
        RecyclerView recyclerView = list(activity);
        recyclerView.scrollToPosition(9);
        waitUntil(() -> recyclerView.getAdapter().getItemCount() == 20);
        // The next getLatestVideos call gets an HTTP error with no body, so this refresh fails.
        // The refresh after it loads the first page of 10 again.
        server().failing.add("getLatestVideos");
        activity.onRefresh();
        waitForCalls();
        recyclerView.scrollBy(0, 300);

        activity.onRefresh();
        waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 10);
        // Home in the action bar is handled and closes the screen.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    private VideosActivity start(int position, String menu, int catid, String title) {
        Intent intent = new Intent(context, VideosActivity.class)
                .putExtra("position", position).putExtra("menu", menu).putExtra("catid", catid).putExtra("title", title);
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
        waitUntil(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private static RecyclerView list(VideosActivity activity) {
        // The SuperRecyclerView wraps the RecyclerView that holds the adapter and the rows.
        return ((SuperRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    private static List<String> rowsOf(VideosActivity activity) {
        return AppTestSupport.rows(list(activity));
    }
}
