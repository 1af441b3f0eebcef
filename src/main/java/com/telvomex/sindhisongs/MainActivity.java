/*
 * Runs the app's single screen: onCreate makes sure a user id is stored, opens the home list,
 * fetches categories and subcategories for the options menu and schedules the daily alarm. The
 * menu is rebuilt from the current category lists each time it is created. A selection is routed
 * by its group either to a HomeFragment that takes the item id as its list id, or to
 * FavouriteFragment. Every screen change goes through showFragment, which swaps the fragment
 * filling the content area, and each server answer that changes a list invalidates the menu.
 */
package com.telvomex.sindhisongs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.telvomex.sindhisongs.fragment.FavouriteFragment;
import com.telvomex.sindhisongs.fragment.HomeFragment;
import com.telvomex.sindhisongs.model.Category;
import com.telvomex.sindhisongs.model.SubCategory;
import com.telvomex.sindhisongs.navigation.NavigationManager;
import com.telvomex.sindhisongs.notification.MyReceiver;
import com.telvomex.sindhisongs.service.ApiClient;
import com.telvomex.sindhisongs.service.ApiService;
import com.telvomex.sindhisongs.util.Util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NavigationManager {

    public static String filterKeyword = "";
    /**
     * Static, so the query typed in the search view is still held after the menu is rebuilt; it is
     * set just before the SEARCH list is opened.
     */
    public static String searchKeyword = "";

    /**
     * Item id of the Favourites entry, which has no group; it is tested only after the group
     * checks, so a server category with id 3000 still routes as a category.
     */
    private static final int FAVOURITES = 3000;
    // Menu groups: the fixed lists, and the server's categories and subcategories by their ids.
    private static final int LISTS = 1;
    private static final int CATEGORIES = 2;
    private static final int SUBCATEGORIES = 3;

    /**
     * Both lists start empty, so the first menu has empty submenus; each successful answer
     * replaces a list whole.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<SubCategory> subCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The user id is asked for once; the home list opens when the app has it.
        if (Util.getUserId(this).isEmpty()) {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            apiService.getUserId(deviceId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A null body, as for an error status, saves no id and opens no list; the id
                    // is then requested again on the next start.
                    if (response.body() != null) {
                        Util.saveUserId(MainActivity.this, response.body());
                        defaultFragment(HomeFragment.HOME_VIDEOS, false);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(MainActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (savedInstanceState == null) {
            // With saved state the fragment manager restores the shown fragment, so replacing it
            // here would discard the user's choice.
            defaultFragment(HomeFragment.HOME_VIDEOS, false);
        }

        apiService.getCategories().enqueue(new Callback<ArrayList<Category>>() {
            @Override
            public void onResponse(Call<ArrayList<Category>> call, Response<ArrayList<Category>> response) {
                if (response.body() != null) {
                    categories = response.body();
                    // Makes the system call onCreateOptionsMenu again, which adds the new
                    // categories to the menu.
                    invalidateOptionsMenu();
                }
            }

            // Failures are ignored: the menu keeps whatever list it already had.
            @Override
            public void onFailure(Call<ArrayList<Category>> call, Throwable t) {
            }
        });
        apiService.getSubcategories().enqueue(new Callback<ArrayList<SubCategory>>() {
            @Override
            public void onResponse(Call<ArrayList<SubCategory>> call, Response<ArrayList<SubCategory>> response) {
                if (response.body() != null) {
                    subCategories = response.body();
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<SubCategory>> call, Throwable t) {
            }
        });

        // MyReceiver fetches the notification video once a day.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, MyReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The PendingIntent matches the one made on the previous start, so this call replaces that
        // alarm; each start moves the first delivery to one day from now.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add("Search");
        SearchView searchView = new SearchView(this);
        searchItem.setActionView(searchView);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchKeyword = query;
                defaultFragment(HomeFragment.SEARCH, false);
                // Returning false leaves the SearchView's own submit handling to run after this.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Each fixed list uses its HomeFragment list id as the item id, so a selection passes it
        // straight to defaultFragment.
        menu.add(LISTS, HomeFragment.HOME_VIDEOS, Menu.NONE, "Home");
        menu.add(LISTS, HomeFragment.LATEST, Menu.NONE, "Latest");
        menu.add(LISTS, HomeFragment.TRENDING, Menu.NONE, "Trending");
        menu.add(LISTS, HomeFragment.HD, Menu.NONE, "HD");
        menu.add(LISTS, HomeFragment.HISTORY, Menu.NONE, "History");
        menu.add(Menu.NONE, FAVOURITES, Menu.NONE, "Favourites");
        SubMenu categoryMenu = menu.addSubMenu("Categories");
        for (Category category : categories) {
            categoryMenu.add(CATEGORIES, category.getId(), Menu.NONE, category.getName());
        }
        SubMenu subCategoryMenu = menu.addSubMenu("Subcategories");
        for (SubCategory subCategory : subCategories) {
            subCategoryMenu.add(SUBCATEGORIES, subCategory.getId(), Menu.NONE, subCategory.getName());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The group decides the route: choosing Latest calls defaultFragment(HomeFragment.LATEST,
        // false), a subcategory passes its server id with false, and a category passes its server
        // id with true.
        if (item.getGroupId() == LISTS || item.getGroupId() == SUBCATEGORIES) {
            defaultFragment(item.getItemId(), false);
        } else if (item.getGroupId() == CATEGORIES) {
            defaultFragment(item.getItemId(), true);
        } else if (item.getItemId() == FAVOURITES) {
            favouriteFragment();
        } else {
            // Anything else, such as the Search item, goes to the default handling, which returns
            // whether it was consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void defaultFragment(int catId, boolean shouldCreate) {
        showFragment(HomeFragment.newInstance(catId, shouldCreate));
    }

    @Override
    public void favouriteFragment() {
        showFragment(FavouriteFragment.newInstance());
    }

    private void showFragment(Fragment fragment) {
        // Replaces whatever fills android.R.id.content without adding to the back stack, so Back
        // leaves the activity instead of returning to the earlier list.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
