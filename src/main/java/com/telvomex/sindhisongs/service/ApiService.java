/*
 * Retrofit interface declaring the app's server calls, all HTTP GET with arguments sent as query
 * parameters. Every endpoint except the three ad calls hard-wires a dbname parameter from the name
 * constant into its relative path, and Retrofit appends each @Query value after it, URL-encoding
 * it. Each method returns an unexecuted Call, which the caller must run with execute or enqueue.
 * Video listings page by an integer offset; endpoints whose file name ends in 2 also take the
 * app's package name.
 */
package com.telvomex.sindhisongs.service;

import com.telvomex.sindhisongs.model.Ad;
import com.telvomex.sindhisongs.model.Category;
import com.telvomex.sindhisongs.model.Comment;
import com.telvomex.sindhisongs.model.Favourite;
import com.telvomex.sindhisongs.model.Setting;
import com.telvomex.sindhisongs.model.SubCategory;
import com.telvomex.sindhisongs.model.Video;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Concatenated into the annotation strings at compile time; it equals Util.DB_NAME, but the
     * two are separate constants, so changing one does not change the other.
     */
    String name = "spt_sindhi_songs";

    /**
     * Exchanges a device id for the server's user id, returned as a String; most other calls take
     * that id as userid.
     */
    @GET("getUserId.php?dbname="+name)
    Call<String> getUserId(@Query("deviceid") String deviceid);

    /**
     * Offset pages through results; filter is passed through unchanged, and a null filter is
     * dropped from the URL by Retrofit.
     */
    @GET("getHomeVideos.php?dbname="+name)
    Call<ArrayList<Video>> getHomeVideos(@Query("userid") String userid,
                                         @Query("offset") int offset,
                                         @Query("filter") String filter);

    @GET("getHistoryVideos2.php?dbname="+name)
    Call<ArrayList<Video>> getHistoryVideos(@Query("userid") String userid,
                                           @Query("offset") int offset,
                                           @Query("package") String packageName);

    @GET("getTrendingVideos.php?dbname="+name)
    Call<ArrayList<Video>> getTrendingVideos(@Query("offset") int offset,
                                             @Query("filter") String filter);

    @GET("getLatestVideos.php?dbname="+name)
    Call<ArrayList<Video>> getLatestVideos(@Query("offset") int offset,
                                           @Query("filter") String filter);

    /**
     * Returns a single Favourite object, not a list.
     */
    @GET("setFavouriteVideo2.php?dbname="+name)
    Call<Favourite> setFavouriteVideo(@Query("userid") String userId,
                                      @Query("videoid") String videoId,
                                      @Query("package") String packageName);

    /**
     * Parameter order here is reason, video id, then user id, unlike most calls, which take the
     * user id first.
     */
    @GET("updateVideoError.php?dbname="+name)
    Call<String> updateVideoError(@Query("reason") String reason,
                               @Query("videoid") String videoId,
                                  @Query("userid") String userid);

    @GET("getCategories.php?dbname="+name)
    Call<ArrayList<Category>> getCategories();

    @GET("getSubcategories.php?dbname="+name)
    Call<ArrayList<SubCategory>> getSubcategories();

    @GET("getHDVideos.php?dbname="+name)
    Call<ArrayList<Video>> getHDVideos(@Query("offset") int offset);

    @GET("getFavouriteVideos2.php?dbname="+name)
    Call<ArrayList<Video>> getFavouriteVideos(@Query("userid") String userId,
                                              @Query("package") String packageName);

    /**
     * Declared to return a Favourite, not a list of videos, so callers read suggestions from that
     * object.
     */
    @GET("getSuggestedVideos2.php?dbname="+name)
    Call<Favourite> getSuggestedVideos(@Query("userid") String userId,
                                       @Query("videoid") String videoId,
                                       @Query("categoryid") int categoryId,
                                       @Query("package") String packageName);

    @GET("getHomeVideosByCategoryId.php?dbname="+name)
    Call<ArrayList<Video>> getHomeVideosByCategoryId(@Query("offset") int offset,
                                                     @Query("categoryid") int categoryId,
                                                     @Query("filter") String filter);

    @GET("getHomeVideosBySubCategoryId.php?dbname="+name)
    Call<ArrayList<Video>> getHomeVideosBySubCategoryId(@Query("offset") int offset,
                                                        @Query("subcategoryid") int subcategoryid,
                                                        @Query("filter") String filter);

    @GET("getSettings.php?dbname="+name)
    Call<Setting> getSettings(@Query("userid") String userId,
                              @Query("count") int count);

    /**
     * Category id is a String here, while the category-filtered listings take it as an int.
     */
    @GET("insertUserVideo.php?dbname="+name)
    Call<String> insertUserVideo(@Query("userid") String userId, @Query("videoid") String videoId, @Query("catid") String catId);

    @GET("getSearchVideos.php?dbname="+name)
    Call<ArrayList<Video>> getSearchVideos(@Query("userid") String userId, @Query("keyword") String query,
                               @Query("offset") int offset);

    @GET("updateOnServerThatUserMadeAdFree.php?dbname="+name)
    Call<String> updateOnServerThatUserMadeAdFree(@Query("userid") String userid);

    /**
     * The comment text travels in the query string, so Retrofit URL-encodes it and it is subject
     * to URL length limits.
     */
    @GET("addComment.php?dbname="+name)
    Call<String> addComment(@Query("userid") String userid, @Query("comment") String comment,
                                  @Query("videoid") String videoid);
    @GET("getComments.php?dbname="+name)
    Call<ArrayList<Comment>> getComments(@Query("userid") String userId,
                               @Query("videoid") String videoId);

    /**
     * The float rating is written into the URL as its string form, e.g. 4.5 becomes rating=4.5.
     */
    @GET("saveReview.php?dbname="+name)
    Call<String> saveReview(@Query("userid") String userid, @Query("rating") float rating,
                            @Query("review") String review);

    @GET("getNotificationVideo.php?dbname="+name)
    Call<Video> getNotificationVideo(@Query("userid") String userid);

    /**
     * Paths without dbname, using uid rather than userid; relative paths resolve against the
     * Retrofit instance's base URL.
     */
    @GET("getAdsForVideoApp.php")
    Call<Ad> getAds(@Query("uid") String userid, @Query("package") String packageName);

    /**
     * ResponseBody skips conversion, so the caller must close the body once done with it.
     */
    @GET("updateAdsSeen.php")
    Call<ResponseBody> updateAdsSeen(@Query("uid") String userid, @Query("package") String packageName,
                                     @Query("adid") String adid);

    @GET("updateBackAdsSeen.php")
    Call<ResponseBody> updateBackAdsSeen(@Query("uid") String userid, @Query("package") String packageName,
                                     @Query("adid") String adid);
}
