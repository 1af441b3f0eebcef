package com.telvomex.sindhisongs;

import static com.telvomex.sindhisongs.AppTestSupport.*;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app, not a test (the test run leaves it out): the server stand-in on this
 * machine, MainActivity launched under Robolectric, and what its screen shows once the home list
 * has loaded. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SuperRecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        for (String row : rows(list.getRecyclerView())) {
            System.out.println("  " + row);
        }
    }
}
