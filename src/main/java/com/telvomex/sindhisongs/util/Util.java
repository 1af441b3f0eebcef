/*
 * Static helpers: server URL and preference-key constants, font loading from assets, and small
 * read/write wrappers over one private SharedPreferences file. The user id, app open count, API
 * key and rated flag all live in that file. updateAppOpenCount and saveAppRatedToTrue feed
 * shouldShowRateDialog, which decides rating prompts from the stored count and flag.
 */
package com.telvomex.sindhisongs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.telvomex.sindhisongs.R;

import static android.content.Context.MODE_PRIVATE;

public class Util {

    public static final String BASE_URL = "http://apphost.example/appapi/";

    public static final String CATEGORY_URL = "http://apphost.example/";
    public static final String BASE_URL_FOR_AD = "http://apphost.example/adstack/";

    /**
     * Font file names; getTypeface prefixes them with fonts/ to find them in assets.
     */
    public static final String MUKTAVANI_MEDIUM = "MuktaVaani-Medium.ttf";
    /**
     * Name of the preferences file; every method below opens this same file, so their keys must
     * stay distinct.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String USER_ID = "userid";
    public static final String APP_OPEN_COUNT = "appOpencount";
    public static final String YOUTUBE_API_KEY = "youtubeApi";
    public static final String VIDEO_SHARE_COUNT = "videoShare";
    public static final String VIDEO_FB_SHARE_COUNT = "videoFbShare";
    public static final String ADS_VISIBILITY = "adsVisibility";
    public static final String MUKTAVANI_SEMIBOLD = "MuktaVaani-SemiBold.ttf";
    public static final String MUKTAVANI_BOLD = "MuktaVaani-Bold.ttf";
    public static final String DB_NAME = "spt_sindhi_songs";
    public static final String IS_APP_RATED = "isAppRated";

    /**
     * Loads a new Typeface from the asset on every call; createFromAsset throws if fonts/<font> is
     * missing.
     */
    public static Typeface getTypeface(Context context, String font){
        String fontPath = "fonts/" + font;
        return Typeface.createFromAsset(context.getAssets(),fontPath);
    }

    public static void saveUserId(Context context, String userId){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(USER_ID, userId);
        // apply writes to disk asynchronously, but the in-memory value is updated at once, so an
        // immediate getUserId already sees it.
        editor.apply();
    }
    public static String getUserId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        // Returns an empty string when no id has been saved yet.
        return sharedPreferences.getString(USER_ID, "" );
    }

    public static int getAppOpenCount(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        // Defaults to 1 while updateAppOpenCount defaults to 0: before any update this reports 1,
        // and after the first update the stored value is also 1.
        return sharedPreferences.getInt(APP_OPEN_COUNT, 1);
    }
    public static void updateAppOpenCount(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        int oldCount = sharedPreferences.getInt(APP_OPEN_COUNT, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_OPEN_COUNT, oldCount+1);
        editor.apply();
    }

    public static String getYoutubeApiKey(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        // Falls back to the string resource devname when no key has been saved.
        return sharedPreferences.getString(YOUTUBE_API_KEY, context.getResources().getString(R.string.devname) );
    }
    public static void saveYoutubeApiKey(Context context, String apiKey){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(YOUTUBE_API_KEY, apiKey);
        editor.apply();
    }


    public static boolean shouldShowRateDialog(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        // first check whether the user has already rated the app
        boolean isAppRated = sharedPreferences.getBoolean(IS_APP_RATED, false);
        if (isAppRated){
            return false;
        }
        // Same default of 1 as getAppOpenCount, so a fresh install never prompts.
        int count = sharedPreferences.getInt(APP_OPEN_COUNT, 1);
        // Prompts on every third open: counts 3, 6 and 9 return true, while 4 and 5 return false.
        return (count%3 == 0);
    }

    public static void saveAppRatedToTrue(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Once stored, shouldShowRateDialog returns false permanently; nothing in this class
        // resets the flag.
        editor.putBoolean(IS_APP_RATED, true);
        editor.apply();

    }

    public static boolean getAppRated(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_APP_RATED, false);
    }
}
