/*
 * Drives MainActivity under Robolectric against the test server that setUp starts, checking each
 * menu route, paging, refresh and the player launch. launch saves a user id first, so onCreate
 * skips the id request and opens the home list at once; the first test instead sets ANDROID_ID and
 * lets the app ask for an id. Server answers are delivered on the main looper, so each check first
 * waits with waitUntil, which idles that looper, and then reads the rows laid out by rows(). Menu
 * choices go through a freshly built menu and onOptionsItemSelected, as a user's tap would.
 */
package com.telvomex.sindhisongs;

import static com.telvomex.sindhisongs.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.telvomex.sindhisongs.model.Video;
import com.telvomex.sindhisongs.notification.MyReceiver;
import com.telvomex.sindhisongs.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void startGetsOneUserIdShowsHomeAndSchedulesTheNotification() {
        // Sets the device id the app sends, so the same id can be asked for again below and
        // compared with the saved one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-main");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !Util.getUserId(activity).isEmpty());
        assertEquals(Util.getUserId(activity), call(api().getUserId("device-main")));
        assertEquals("Song 1 Folk classics", list(activity).get(0));

        // Reads the PendingIntent of the next scheduled alarm and the Intent inside it, to check
        // that it targets MyReceiver.
        Intent alarm = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MyReceiver.class.getName(), alarm.getComponent().getClassName());
    }

    @Test
    public void homeListPagesUntilAnEmptyPageRefreshesAndOpensThePlayer() throws Exception {
        MainActivity activity = launch("home-user");
        list(activity);
        RecyclerView recyclerView = recyclerView(activity).getRecyclerView();
        // Scrolling to the last row loads the next page: the list grows from 10 to 20 to 30, then
        // a short page takes it to 36.
        for (int shown : new int[]{20, 30, 36}) {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
            waitUntil(() -> recyclerView.getAdapter().getItemCount() == shown);
        }
        recyclerView.scrollToPosition(35);
        java.lang.reflect.Field moreListener = SuperRecyclerView.class.getDeclaredField("mOnMoreListener");
        moreListener.setAccessible(true);
        // Waits until SuperRecyclerView's private more-listener is cleared, the sign that paging
        // stopped after an empty page.
        waitUntil(() -> readField(moreListener, recyclerView(activity)) == null);

        tap(recyclerView, 35);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("36", ((Video) intent.getSerializableExtra("Video")).getId());
        // Position 35 is the 36th row: the video with id 36, with 36 as the offset extra.
        assertEquals(36, intent.getIntExtra("offset", 0));

        refresh(activity);
        // A refresh goes back to the first page of 10; scrolling to its end then loads the second
        // page again.
        waitUntil(() -> recyclerView(activity).getAdapter().getItemCount() == 10);
        recyclerView.scrollToPosition(9);
        waitUntil(() -> recyclerView(activity).getAdapter().getItemCount() == 20);
    }

    @Test
    public void menuOpensLatestTrendingHdAndHistory() {
        MainActivity activity = launch("menu-user");
        // Three plays, 6, then 5, then 6 again, make the history; History lists 6 then 5, each
        // once and newest first.
        call(api().getSuggestedVideos("menu-user", "6", 16, context.getPackageName()));
        call(api().getSuggestedVideos("menu-user", "5", 15, context.getPackageName()));
        call(api().getSuggestedVideos("menu-user", "6", 16, context.getPackageName()));
        assertEquals("Song 36 Wedding new", choose(activity, "Latest").get(0));
        assertEquals("Song 27 Sufi classics", choose(activity, "Trending").get(0));
        assertEquals("Song 3 Sufi classics", choose(activity, "HD").get(0));
        assertEquals(List.of("Song 6 Wedding new", "Song 5 Wedding classics"), choose(activity, "History"));
        assertEquals("Song 1 Folk classics", choose(activity, "Home").get(0));
    }

    @Test
    public void menuOpensTheServersCategoriesSubcategoriesAndSearch() {
        MainActivity activity = launch("category-user");
        list(activity);
        // Subcategories arrive in their own call, so the test waits until the rebuilt menu holds
        // one before choosing.
        waitUntil(() -> find(menu(activity), "Sufi new") != null);
        assertAllHold(choose(activity, "Wedding"), "Wedding");
        assertAllHold(choose(activity, "Sufi new"), "Sufi new");

        SearchView searchView = (SearchView) find(menu(activity), "Search").getActionView();
        // Submitting through the search view runs onQueryTextSubmit, which stores the keyword and
        // opens the search list.
        searchView.setQuery("Folk new", true);
        assertEquals("Folk new", MainActivity.searchKeyword);
        assertAllHold(list(activity), "Folk new");
    }

    @Test
    public void favouritesListRefreshesAndOpensThePlayer() {
        MainActivity activity = launch("favourite-user");
        call(api().setFavouriteVideo("favourite-user", "9", context.getPackageName()));
        assertEquals(List.of("Song 9 Sufi classics"), choose(activity, "Favourites"));

        call(api().setFavouriteVideo("favourite-user", "10", context.getPackageName()));
        refresh(activity);
        waitUntil(() -> recyclerView(activity).getAdapter().getItemCount() == 2);
        tap(recyclerView(activity).getRecyclerView(), 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("10", ((Video) intent.getSerializableExtra("Video")).getId());

        // Makes the server fail the call it names, so the refresh below fails; the list must keep
        // its rows, and row 0 still opens video 9.
        server().failing.add("getFavouriteVideos2");
        refresh(activity);
        waitForCalls();
        tap(recyclerView(activity).getRecyclerView(), 0);
        assertEquals("9", ((Video) shadowOf(activity).getNextStartedActivity().getSerializableExtra("Video")).getId());
    }

    private MainActivity launch(String userId) {
        Util.saveUserId(context, userId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SuperRecyclerView recyclerView(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The rows of the list on screen, once its first page has come. */
    private static List<String> list(MainActivity activity) {
        // waitUntil idles the main looper, which also runs the pending fragment transaction before
        // the adapter is checked.
        waitUntil(() -> recyclerView(activity).getAdapter() != null);
        return rows(recyclerView(activity).getRecyclerView());
    }

    private static Menu menu(MainActivity activity) {
        // A new MenuBuilder each time, so the menu reflects the category lists the activity holds
        // now.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Searches submenus depth-first before the item's own title, so a submenu entry wins
            // over its parent; the result is null when nothing matches.
            MenuItem found = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (found != null || title.equals(item.getTitle().toString())) {
                return found != null ? found : item;
            }
        }
        return null;
    }

    private static List<String> choose(MainActivity activity, String title) {
        // Asserts that the activity handled the choice, then waits for the new list's rows.
        assertTrue(activity.onOptionsItemSelected(find(menu(activity), title)));
        return list(activity);
    }

    /** A pull on the list, as the user refreshes it. */
    private static void refresh(MainActivity activity) {
        try {
            // Calls the SwipeRefreshLayout's private listener directly, as a pull gesture would.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(recyclerView(activity).getSwipeToRefresh())).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object readField(java.lang.reflect.Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void assertAllHold(List<String> rows, String words) {
        // An empty list would pass the loop trivially, so it fails first; each row's text serves
        // as the failure message.
        assertFalse(rows.isEmpty());
        for (String row : rows) {
            assertTrue(row, row.contains(words));
        }
    }
}
