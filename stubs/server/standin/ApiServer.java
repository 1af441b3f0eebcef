/*
 * Stand-in for the app's PHP back end, which can't be had here: a small working server for the
 * endpoints of ApiService that the app calls, and no others. It keeps users, favourites, history,
 * views, comments and errors in memory, seeded with videos in a few categories and subcategories,
 * and prints a line for each call that it serves. Tests and the start command run it in their own
 * process on 127.0.0.1 and a free port.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvomex.sindhisongs.service.ApiClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ApiServer {

    public static final int PAGE_SIZE = 10;
    private static ApiServer running;

    static class Video {
        String id, title, videoCode, videoLink, date;
        int categoryId, subCategoryId, views;
        boolean hd;
    }

    static class Named {
        int id;
        String name;

        Named(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class Comment {
        String userid, comment, date;
    }

    static class Favourite {
        List<Video> videos;
        boolean favourite;
    }

    final List<Video> videos = new ArrayList<>();
    final List<Named> categories = new ArrayList<>();
    final List<Named> subcategories = new ArrayList<>();
    private final Map<String, String> userIds = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, LinkedList<String>> history = new HashMap<>();
    private final Map<String, List<Comment>> comments = new HashMap<>();
    /** Endpoints whose next call is answered with an HTTP error and no body. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Each reported error: reason, video id, user id. */
    public final List<String[]> errors = new ArrayList<>();
    private final Gson gson = new Gson();

    /** Three categories of two subcategories each, six videos a subcategory. */
    ApiServer() {
        String[] names = {"Folk", "Sufi", "Wedding"};
        for (int c = 0; c < names.length; c++) {
            categories.add(new Named(c + 1, names[c]));
            subcategories.add(new Named(11 + 2 * c, names[c] + " classics"));
            subcategories.add(new Named(12 + 2 * c, names[c] + " new"));
        }
        for (int i = 1; i <= 36; i++) {
            Video video = new Video();
            Named subcategory = subcategories.get((i - 1) % subcategories.size());
            video.id = String.valueOf(i);
            video.title = "Song " + i + " " + subcategory.name;
            video.videoCode = String.format("vid%08d", i);
            video.videoLink = "https://www.youtube.com/watch?v=" + video.videoCode;
            video.subCategoryId = subcategory.id;
            video.categoryId = (subcategory.id - 9) / 2;
            video.views = i * 37 % 100 * 10;
            video.hd = i % 3 == 0;
            video.date = String.format("2026-%02d-%02d 12:00:00", 1 + i / 28, 1 + i % 28);
            videos.add(video);
        }
    }

    /** Starts the server once a process and points ApiClient at it. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            ApiServer apiServer = new ApiServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", apiServer::handle);
            server.start();
            System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/appapi/");
            running = apiServer;
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        System.out.println("stand-in API: " + endpoint + " " + query);
        String body;
        synchronized (this) {
            body = failing.remove(endpoint) ? null : answer(endpoint, query);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String endpoint, Map<String, String> query) {
        String user = query.getOrDefault("userid", "");
        String videoId = query.getOrDefault("videoid", "");
        Set<String> userFavourites = favourites.computeIfAbsent(user, u -> new LinkedHashSet<>());
        LinkedList<String> userHistory = history.computeIfAbsent(user, u -> new LinkedList<>());
        switch (endpoint) {
            case "getUserId":
                return userIds.computeIfAbsent(query.getOrDefault("deviceid", ""), d -> "u" + (userIds.size() + 1));
            case "getHomeVideos":
                return page(videos, query, v -> true);
            case "getLatestVideos":
                return page(sorted(Comparator.comparing((Video v) -> v.date).reversed()), query, v -> true);
            case "getTrendingVideos":
                return page(sorted(Comparator.comparingInt((Video v) -> v.views).reversed()), query, v -> true);
            case "getHDVideos":
                return page(videos, query, v -> v.hd);
            case "getHomeVideosByCategoryId":
                return page(videos, query, v -> String.valueOf(v.categoryId).equals(query.get("categoryid")));
            case "getHomeVideosBySubCategoryId":
                return page(videos, query, v -> String.valueOf(v.subCategoryId).equals(query.get("subcategoryid")));
            case "getSearchVideos":
                return page(videos, query, v -> contains(v.title, query.get("keyword")));
            case "getHistoryVideos2":
                return page(byIds(userHistory), query, v -> true);
            case "getFavouriteVideos2":
                return gson.toJson(byIds(userFavourites));
            case "setFavouriteVideo2": {
                Favourite favourite = new Favourite();
                if (!userFavourites.remove(videoId)) {
                    userFavourites.add(videoId);
                }
                favourite.favourite = userFavourites.contains(videoId);
                return gson.toJson(favourite);
            }
            case "getSuggestedVideos2": {
                // Opening a video's suggestions is watching it: it counts a view and heads the history.
                userHistory.remove(videoId);
                userHistory.addFirst(videoId);
                videos.stream().filter(v -> v.id.equals(videoId)).forEach(v -> v.views++);
                Favourite favourite = new Favourite();
                favourite.videos = videos.stream()
                        .filter(v -> String.valueOf(v.subCategoryId).equals(query.get("categoryid")) && !v.id.equals(videoId))
                        .collect(Collectors.toList());
                favourite.favourite = userFavourites.contains(videoId);
                return gson.toJson(favourite);
            }
            case "getComments":
                return gson.toJson(comments.getOrDefault(videoId, new ArrayList<>()));
            case "addComment": {
                Comment comment = new Comment();
                comment.userid = user;
                comment.comment = query.get("comment");
                comment.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                comments.computeIfAbsent(videoId, v -> new ArrayList<>()).add(comment);
                return "1";
            }
            case "updateVideoError":
                errors.add(new String[]{query.get("reason"), videoId, user});
                return "1";
            case "getCategories":
                return gson.toJson(categories);
            case "getSubcategories":
                return gson.toJson(subcategories);
            case "getNotificationVideo":
                return gson.toJson(sorted(Comparator.comparing((Video v) -> v.date).reversed()).stream()
                        .filter(v -> !userHistory.contains(v.id)).findFirst().orElse(null));
            default:
                return null;
        }
    }

    /** The page that starts at offset, of the videos that pass the test and the filter. */
    private String page(List<Video> list, Map<String, String> query, Predicate<Video> test) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        return gson.toJson(list.stream()
                .filter(test)
                .filter(v -> contains(v.title, query.get("filter")))
                .skip(offset).limit(PAGE_SIZE)
                .collect(Collectors.toList()));
    }

    private static boolean contains(String title, String words) {
        return words == null || title.toLowerCase().contains(words.toLowerCase());
    }

    private List<Video> sorted(Comparator<Video> order) {
        return videos.stream().sorted(order).collect(Collectors.toList());
    }

    private List<Video> byIds(Iterable<String> ids) {
        List<Video> found = new ArrayList<>();
        for (String id : ids) {
            videos.stream().filter(v -> v.id.equals(id)).forEach(found::add);
        }
        return found;
    }
}
