/*
 * Robolectric tests of WordPressApi against the news stub. Posts are mapped to ChannelInfo with
 * decoded titles, day.month.year. dates and image URLs picked from the embedded sizes. Subcategory
 * lists come back with the parent that was asked about. Unknown posts, pages past the end and an
 * unreachable server all end in onFailure. Answer implements all three callbacks, so the single
 * ask helper can drive any fetch method and wait until some answer arrives.
 */
package ba.cysazo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ba.cysazo.model.Category;
import ba.cysazo.model.ChannelInfo;
import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordPressApiTest {

    private static final String FAILED = "failed";

    /** Keeps whichever answer arrives. */
    private static class Answer implements NewsRepository.PostListCallback, NewsRepository.PostCallback,
            NewsRepository.CategoryCallback {
        /**
         * Set by whichever callback fires, with FAILED marking onFailure, so null means no answer
         * has arrived yet.
         */
        Object value;
        Category parent;

        public void onPostsLoaded(ArrayList<ChannelInfo> posts) { value = posts; }

        public void onPostLoaded(ChannelInfo post) { value = post; }

        public void onCategoriesLoaded(Category parent, ArrayList<Category> list) { this.parent = parent; value = list; }

        public void onFailure(String message) { value = FAILED; }
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Runs the call with a fresh Answer and waits until some callback sets value. The assertion
     * fails if none ever does.
     */
    private Answer ask(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        assertTrue(Host.waitFor(() -> answer.value != null));
        return answer;
    }

    @SuppressWarnings("unchecked")
    private List<ChannelInfo> posts(Consumer<Answer> call) {
        return (List<ChannelInfo>) ask(call).value;
    }

    @Test
    public void postsKeepDecodedTitlesDatesAndImageFallbacks() {
        List<ChannelInfo> latest = posts(WordPressApi::fetchLatestPosts);
        assertEquals(1340, latest.get(0).getId());
        // The list image is the 300x200 medium size and the large image is the 1024x683 size.
        assertTrue(latest.get(0).getImageUrl().endsWith("-300x200.png"));
        assertTrue(latest.get(0).getLargeImageUrl().endsWith("-1024x683.png"));
        assertEquals("Igokea & Borac u finalu", latest.get(1).getTitle());
        // Dates come out as day.month.year with a trailing dot.
        assertEquals("17.05.2024.", latest.get(1).getDate());

        // 1003 has only thumbnail and full: the list image falls back to thumbnail, the large one to full.
        ChannelInfo listed = posts(a -> WordPressApi.fetchPostsPage(34, 1, 1, a)).get(0);
        // The same post fetched on its own must map its images and date exactly as it does in a
        // list.
        ChannelInfo single = (ChannelInfo) ask(a -> WordPressApi.fetchPost(1003, a)).value;
        for (ChannelInfo post : new ChannelInfo[]{listed, single}) {
            assertEquals(1003, post.getId());
            assertTrue(post.getImageUrl().endsWith("/sofija-posjeta-delegacije-iz-azije-150x150.png"));
            assertTrue(post.getLargeImageUrl().endsWith("/sofija-posjeta-delegacije-iz-azije.png"));
            assertEquals("20.05.2024.", post.getDate());
        }

        // The first post of category 32 has no featured image, so both URLs are null rather than
        // empty.
        ChannelInfo bare = posts(a -> WordPressApi.fetchPostsPage(32, 1, 1, a)).get(0);
        assertEquals(1026, bare.getId());
        assertNull(bare.getImageUrl());
        assertNull(bare.getLargeImageUrl());
    }

    @Test
    public void subcategoriesWithPostsComeWithTheParentAskedAbout() {
        Category news = new Category(26, 0, "Vijesti", 0);
        Answer answer = ask(a -> WordPressApi.fetchSubcategories(news, a));
        // assertSame: the callback must hand back the very Category object that was passed in, not
        // a copy.
        assertSame(news, answer.parent);
        String names = "";
        for (Object c : (List<?>) answer.value) names += ((Category) c).getName() + ";";
        // Kultura has no posts on the server.
        assertEquals("Region;Republika Srpska;Svijet;", names);
    }

    @Test
    public void unknownPostPagePastTheEndAndNoServerFail() {
        assertEquals(FAILED, ask(a -> WordPressApi.fetchPost(999999, a)).value);
        // A page size of 10 gives 6 posts on page 4, so category 76 holds 36 posts. That makes (36
        // + 10 - 1) / 10 = 4 pages, and page 5 is past the end.
        assertEquals(6, posts(a -> WordPressApi.fetchPostsPage(76, 10, 4, a)).size());
        assertEquals(FAILED, ask(a -> WordPressApi.fetchPostsPage(76, 10, 5, a)).value);

        // From here on the API points at an address with no server, so each fetch method must
        // reach onFailure.
        WordPressApi.baseUrl = "http://127.0.0.1:1/wp-json/wp/v2/";
        assertEquals(FAILED, ask(WordPressApi::fetchLatestPosts).value);
        assertEquals(FAILED, ask(a -> WordPressApi.fetchPost(1003, a)).value);
        assertEquals(FAILED, ask(a -> WordPressApi.fetchSubcategories(new Category(26, 0, "Vijesti", 0), a)).value);
    }
}
