/*
 * Static entry point for news data: it builds the fixed menu list from string resources, passes
 * each load request to WordPressApi with a category id and a post count, and checks network
 * connectivity. Results arrive asynchronously through the three callback interfaces, each with one
 * success method and an onFailure that carries an error message. The class keeps no state, so its
 * methods can be called in any order.
 */
package ba.cysazo.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ba.cysazo.common.NewsCategory;
import ba.cysazo.common.RadioCategory;
import ba.cysazo.model.Category;
import ba.cysazo.model.ChannelInfo;

import java.util.ArrayList;

import radio.big.bitlab.bigradio.R;

public class NewsRepository {

    /**
     * Used by every list loader. onPostsLoaded gets the parsed list, which is empty when the
     * server returns an empty array, and onFailure gets the message of the network or JSON error.
     */
    public interface PostListCallback {
        void onPostsLoaded(ArrayList<ChannelInfo> posts);

        void onFailure(String errorMessage);
    }

    /**
     * The parent handed back is the same Category object passed to loadCategories, so one callback
     * can tell apart replies for several parents.
     */
    public interface CategoryCallback {
        void onCategoriesLoaded(Category parent, ArrayList<Category> categories);

        void onFailure(String errorMessage);
    }

    public interface PostCallback {
        void onPostLoaded(ChannelInfo post);

        void onFailure(String errorMessage);
    }

    /**
     * Entries appear in the list in the order they are added here. Four entries take no
     * NewsCategory id and use the fixed ids -1 to -4 instead. Every entry gets 0 as its last
     * argument. Labels are read through the given context, so they follow the app's current string
     * resources.
     */
    public static ArrayList<Category> buildMenu(Context context) {
        ArrayList<Category> menu = new ArrayList<Category>();

        menu.add(new Category(-1, 1, context.getString(R.string.main_menu_naslovna), 0));
        menu.add(new Category(NewsCategory.VIJESTI.getId(), 0, context.getString(R.string.main_menu_vijesti), 0));
        menu.add(new Category(NewsCategory.JA_TAKO_MISLIM.getId(), 1, context.getString(R.string.main_menu_ja_tako_mislim), 0));
        menu.add(new Category(NewsCategory.SPORT.getId(), 0, context.getString(R.string.main_menu_sport), 0));
        menu.add(new Category(NewsCategory.AUTO_MOTO.getId(), 0, context.getString(R.string.main_menu_automoto), 0));
        menu.add(new Category(NewsCategory.TEHNOLOGIJA.getId(), 0, context.getString(R.string.main_menu_tehnologija), 0));
        menu.add(new Category(NewsCategory.HRANA_I_ZDRAVLJE.getId(), 1, context.getString(R.string.main_menu_hrana_i_zdravlje), 0));
        menu.add(new Category(NewsCategory.EX_YU.getId(), 1, context.getString(R.string.main_menu_ex_yu), 0));
        menu.add(new Category(NewsCategory.MAGAZIN.getId(), 0, context.getString(R.string.main_menu_magazin), 0));
        menu.add(new Category(NewsCategory.OGLASI.getId(), 0, context.getString(R.string.main_menu_oglasi), 0));
        menu.add(new Category(-4, 1, context.getString(R.string.main_menu_write_us), 0));
        menu.add(new Category(-3, 1, context.getString(R.string.main_menu_forecast), 0));
        menu.add(new Category(-2, 1, context.getString(R.string.main_menu_podesavanja), 0));

        return menu;
    }

    /**
     * Delivers only those children of the category that hold at least one post.
     */
    public static void loadCategories(Category category, CategoryCallback callback) {
        WordPressApi.fetchSubcategories(category, callback);
    }

    public static void loadPost(int id, PostCallback callback) {
        WordPressApi.fetchPost(id, callback);
    }

    /**
     * Unlike the fixed loaders below, the caller picks the page size and page number, which allows
     * paging through one category.
     */
    public static void loadCategoryPosts(int categoryId, int perPage, int page, PostListCallback callback) {
        WordPressApi.fetchPostsPage(categoryId, perPage, page, callback);
    }

    /**
     * Each of these loaders fetches the first page of one RadioCategory with a fixed count: 10
     * here, 15 for ads, 9 for sport and 6 for the others. These ids come from RadioCategory, while
     * buildMenu uses NewsCategory.
     */
    public static void loadNewsPosts(PostListCallback callback) {
        WordPressApi.fetchRecentPosts(RadioCategory.VIJESTI.getId(), 10, callback);
    }

    public static void loadAdPosts(PostListCallback callback) {
        WordPressApi.fetchRecentPosts(RadioCategory.OGLASI.getId(), 15, callback);
    }

    public static void loadSportPosts(PostListCallback callback) {
        WordPressApi.fetchRecentPosts(RadioCategory.SPORT.getId(), 9, callback);
    }

    public static void loadExYuPosts(PostListCallback callback) {
        WordPressApi.fetchRecentPosts(RadioCategory.EX_YU.getId(), 6, callback);
    }

    public static void loadAutoMotoPosts(PostListCallback callback) {
        WordPressApi.fetchRecentPosts(RadioCategory.AUTOMOTO.getId(), 6, callback);
    }

    public static void loadHealthPosts(PostListCallback callback) {
        WordPressApi.fetchRecentPosts(RadioCategory.HRANAIZDRAVLJE.getId(), 6, callback);
    }

    public static void loadTechPosts(PostListCallback callback) {
        WordPressApi.fetchRecentPosts(RadioCategory.TEHNLOGIJA.getId(), 6, callback);
    }

    public static void loadMagazinePosts(PostListCallback callback) {
        WordPressApi.fetchRecentPosts(RadioCategory.MAGAZIN.getId(), 6, callback);
    }

    /**
     * Uses the fixed latest-posts query in WordPressApi, so it takes no category or count.
     */
    public static void loadLatestPosts(PostListCallback callback) {
        WordPressApi.fetchLatestPosts(callback);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, so the null check keeps
     * this from throwing and yields false. A network that is present but not yet connected also
     * gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
