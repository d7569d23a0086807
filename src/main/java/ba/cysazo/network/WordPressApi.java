/*
 * Sends asynchronous GET requests to a WordPress REST API and turns the JSON replies into Category
 * and ChannelInfo objects for the NewsRepository callbacks. Each request builds its URL from
 * baseUrl and creates its own AsyncHttpClient. HTTP or network failures go to the callback's
 * onFailure, and so does a JSONException thrown while parsing. All list requests share parsePosts,
 * while a single post is parsed inside fetchPost. baseUrl is public and read on every call, so
 * changing it affects every later request.
 */
package ba.cysazo.network;

import android.os.Build;
import android.text.Html;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import ba.cysazo.model.Category;
import ba.cysazo.model.ChannelInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordPressApi {

    /**
     * Every path is appended directly to this value, so it must keep its trailing slash.
     */
    public static String baseUrl = "https://news.example/wp-json/wp/v2/";
    /**
     * Asks for five embedded posts from categories 26 and 27 that carry tag 61. fetchRecentPosts
     * excludes tag 61, so its lists never contain posts with that tag.
     */
    private static String latestPostsQuery = "posts?categories=26,27&tags=61&_embed=true&per_page=5";

    public static void fetchSubcategories(final Category parent, final NewsRepository.CategoryCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Asks for up to 100 children of the parent in a single page, and no further pages are
        // requested.
        client.get(baseUrl + "categories?parent=" + parent.getId() + "&per_page=100", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error) {
                // The status code and body are not passed on, only the Throwable's message.
                callback.onFailure(error.getMessage());
            }

            @Override
            public void onRetry(int i) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                try {
                    String responseString = new String(result);
                    // The reply must be a JSON array. Any other body, or an element missing id,
                    // parent, name or count, throws a JSONException that reaches onFailure instead
                    // of a partial list.
                    JSONArray topLevelArray = new JSONArray(responseString);
                    ArrayList<Category> categories = new ArrayList<Category>();

                    // Only categories that contain posts
                    for (int i = 0; i < topLevelArray.length(); i++) {
                        JSONObject cat = topLevelArray.getJSONObject(i);
                        // For example, children with counts 5, 0 and 2 give a list of two
                        // categories.
                        if (cat.getInt("count") > 0) {
                            categories.add(new Category(cat.getInt("id"), cat.getInt("parent"), cat.getString("name"), 0));
                        }
                    }

                    callback.onCategoriesLoaded(parent, categories);
                } catch (JSONException e) {
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * typeId is used as the category filter. The page number goes to the server unchanged, so
     * paging counts from 1. Unlike fetchRecentPosts, no tag is excluded.
     */
    public static void fetchPostsPage(int typeId, int perPage, int page, final NewsRepository.PostListCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(baseUrl + "posts?categories=" + typeId + "&per_page=" + perPage + "&page=" + page
                + "&_embed=true", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure(error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                parsePosts(responseBody, callback);
            }

            @Override
            public void onRetry(int i) {

            }

            @Override
            public void onStart() {

            }


        });
    }

    public static void fetchRecentPosts(int catId, int perPage, final NewsRepository.PostListCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Always requests page 1, with tag 61 excluded.
        client.get(baseUrl + "posts?categories=" + catId + "&tags_exclude=61&per_page=" + perPage + "&page=1&_embed=true", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure(error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                parsePosts(responseBody, callback);
            }

            @Override
            public void onRetry(int i) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    public static void fetchLatestPosts(final NewsRepository.PostListCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(baseUrl + latestPostsQuery, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure(error.getMessage());
            }

            @Override
            public void onRetry(int i) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                parsePosts(responseBody, callback);
            }
        });
    }

    /**
     * A failure while reading a required field (id, date, categories, title or link) on any post
     * throws a JSONException. That stops the loop and sends onFailure, so a single bad post
     * discards the whole list. Date and image problems are handled for each post separately.
     * onPostsLoaded is called once, after every post has been parsed.
     */
    private static void parsePosts(byte[] responseBody, NewsRepository.PostListCallback callback) {
        try {
            ArrayList<ChannelInfo> posts = new ArrayList<ChannelInfo>();
            String jstring = new String(responseBody);
            JSONArray content = new JSONArray(jstring);
            for (int i = 0; i < content.length(); i++) {
                JSONObject article = content.getJSONObject(i);
                ChannelInfo post = new ChannelInfo();
                post.setId(article.getInt("id"));

                // An unparsable date leaves the date empty instead of failing the post. The
                // output is day.month.year with a trailing dot. Parsing and formatting both use
                // the default time zone, so the day shown is the day in the date string.
                try {
                    String date = article.getString("date");

                    post.setDate(new SimpleDateFormat("dd.MM.yyyy.").format(
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date)));
                } catch (ParseException ex) {
                    post.setDate("");
                }

                ArrayList<Integer> catIds = new ArrayList<Integer>();
                JSONArray categories = article.getJSONArray("categories");
                if (categories != null) {
                    for (int x = 0; x < categories.length(); x++) {
                        catIds.add(categories.getInt(x));
                    }
                }

                // Every post parsed here starts hidden, which fetchPost does not set.
                post.setVisible(false);
                post.setCategoryIds(catIds);
                // fromHtml turns entities in the rendered title, such as &amp;, into plain text.
                post.setTitle(Html.fromHtml(article.getJSONObject("title").getString("rendered")).toString());

                // Featured image sizes; posts without media keep no image
                try {
                    // Reads the first featured media item's size table. If any link in this chain
                    // is missing, the exception is swallowed and the post keeps no image URLs.
                    JSONObject thumbnails = article.getJSONObject("_embedded").getJSONArray("wp:featuredmedia").getJSONObject(0)
                            .getJSONObject("media_details").getJSONObject("sizes");

                    // The small image prefers medium over thumbnail. If neither exists, it stays
                    // unset.
                    if (thumbnails.has("medium")) {
                        post.setImageUrl(Html.fromHtml(thumbnails.getJSONObject("medium").getString("source_url")).toString());
                    } else if (thumbnails.has("thumbnail")) {
                        post.setImageUrl(Html.fromHtml(thumbnails.getJSONObject("thumbnail").getString("source_url")).toString());
                    }

                    // The large image prefers large, then full, and otherwise reuses the small
                    // image URL. That URL is itself unset when medium and thumbnail are both
                    // missing.
                    if (thumbnails.has("large")) {
                        post.setLargeImageUrl(Html.fromHtml(thumbnails.getJSONObject("large").getString("source_url")).toString());
                    } else if (thumbnails.has("full")) {
                        post.setLargeImageUrl(Html.fromHtml(thumbnails.getJSONObject("full").getString("source_url")).toString());
                    } else {
                        post.setLargeImageUrl(post.getImageUrl());
                    }

                } catch (Exception ignored) {
                }

                // The link is passed through fromHtml so that HTML entities in it become plain
                // characters.
                post.setLink(Html.fromHtml(article.getString("link")).toString());

                posts.add(post);
            }

            callback.onPostsLoaded(posts);
        } catch (JSONException e1) {
            callback.onFailure(e1.getMessage());
        }
    }

    /**
     * Parses a single post object rather than an array. Besides the list fields, it reads the
     * excerpt and content. Its title, excerpt and content are kept as rendered HTML strings,
     * whereas parsePosts converts the title to plain text.
     */
    public static void fetchPost(int postId, final NewsRepository.PostCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(baseUrl + "posts/" + postId + "?_embed=true", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure(error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String jstring = new String(responseBody);
                    JSONObject post = new JSONObject(jstring);
                    ChannelInfo ci = new ChannelInfo();
                    ci.setId(post.getInt("id"));

                    ArrayList<Integer> catIds = new ArrayList<Integer>();
                    // A missing categories, title, excerpt, content or link field throws a
                    // JSONException and goes to onFailure.
                    JSONArray categories = post.getJSONArray("categories");
                    if (categories != null) {
                        for (int x = 0; x < categories.length(); x++) {
                            catIds.add(categories.getInt(x));
                        }
                    }

                    ci.setCategoryIds(catIds);
                    ci.setTitle(post.getJSONObject("title").getString("rendered"));
                    ci.setSubtitle(post.getJSONObject("excerpt").getString("rendered"));
                    ci.setContent(post.getJSONObject("content").getString("rendered").toString());

                    // Uses the same date handling as parsePosts. Both branches produce the same
                    // date.
                    try {
                        String date = post.getString("date");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ci.setDate(new SimpleDateFormat("dd.MM.yyyy.").format(
                                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date)));
                        } else {
                            ci.setDate(new SimpleDateFormat("dd.MM.yyyy.").format(
                                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date)));
                        }
                    } catch (ParseException ex) {
                        ci.setDate("");
                    }

                    // Uses the same size preference and silent skipping as parsePosts.
                    try {
                        JSONObject thumbnails = post.getJSONObject("_embedded").getJSONArray("wp:featuredmedia").getJSONObject(0)
                                .getJSONObject("media_details").getJSONObject("sizes");

                        if (thumbnails.has("medium")) {
                            ci.setImageUrl(Html.fromHtml(thumbnails.getJSONObject("medium").getString("source_url")).toString());
                        } else if (thumbnails.has("thumbnail")) {
                            ci.setImageUrl(Html.fromHtml(thumbnails.getJSONObject("thumbnail").getString("source_url")).toString());
                        }

                        if (thumbnails.has("large")) {
                            ci.setLargeImageUrl(Html.fromHtml(thumbnails.getJSONObject("large").getString("source_url")).toString());
                        } else if (thumbnails.has("full")) {
                            ci.setLargeImageUrl(Html.fromHtml(thumbnails.getJSONObject("full").getString("source_url")).toString());
                        } else {
                            ci.setLargeImageUrl(ci.getImageUrl());
                        }

                    } catch (Exception ignored) {
                    }

                    // As in parsePosts, the link is unescaped with fromHtml.
                    ci.setLink(Html.fromHtml(post.getString("link")).toString());

                    callback.onPostLoaded(ci);
                } catch (JSONException e1) {
                    callback.onFailure(e1.getMessage());
                }
            }

            @Override
            public void onRetry(int statusCode) {

            }

            @Override
            public void onStart() {
            }
        });
    }
}
