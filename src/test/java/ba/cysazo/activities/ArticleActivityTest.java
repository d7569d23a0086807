/*
 * Checks ArticleActivity loading a post by id from the stub news server Host runs. setUp first
 * runs SplashActivity and waits for subcategoriesByCategory, because the category name shown comes
 * from that menu. launch then starts the activity with EXTRA_ARTICLE_ID, and the text helpers read
 * views inside scroll_article, which is hidden on failure. The tests cover the shown article and
 * its related list, an image address containing a space, and recovery through the try-again
 * button.
 */
package ba.cysazo.activities;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cysazo.BigApplication;
import ba.cysazo.common.PrefsHelper;
import ba.cysazo.model.ChannelInfo;
import ba.cysazo.network.WordPressApi;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    /**
     * Title of post 1003 on the stub server. It is also used to check that this post is left out
     * of its related list.
     */
    private static final String TITLE = "Sofija: posjeta delegacije iz Azije";

    private ArticleActivity article;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // The category name comes from the splash's menu.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Host.waitFor(() -> ((BigApplication) app).subcategoriesByCategory != null));
    }

    private void launch(int id) {
        Intent intent = new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, id);
        // Each call builds a new activity, so a second launch in the same test replaces the field.
        article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(article.findViewById(R.id.scroll_article), id);
    }

    private boolean hidden() {
        // A failed load shows up as scroll_article set to GONE.
        return article.findViewById(R.id.scroll_article).getVisibility() == View.GONE;
    }

    @Test
    public void articleShowsItsPartsSharesKeepsTextSizeAndOpensRelated() {
        launch(1003);
        assertTrue(Host.waitFor(() -> TITLE.equals(text(R.id.txt_article_title))));
        assertEquals("Svijet", text(R.id.txt_article_category));
        // The date keeps a trailing dot after the year.
        assertEquals("20.05.2024.", text(R.id.txt_article_date));
        WebView excerpt = article.findViewById(R.id.web_excerpt), content = article.findViewById(R.id.web_article_content);
        // Both web views are filled through loadDataWithBaseURL, whose last data the shadow
        // records. The excerpt arrives wrapped in bold tags.
        assertEquals("<b><p>Mnogi su to dugo čekali.</p>\n</b>", shadowOf(excerpt).getLastLoadDataWithBaseURL().data);
        assertEquals("<p>\"Radimo svaki dan\", rekao je direktor.</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);

        article.findViewById(R.id.btn_share).performClick();
        // The started intent carries the share intent under EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared link is the site root, which is the base URL without wp-json/wp/v2/, followed
        // by the post's slug.
        assertEquals(Host.news.baseUrl().replace("wp-json/wp/v2/", "sofija-posjeta-delegacije-iz-azije/"),
                send.getStringExtra(Intent.EXTRA_TEXT));

        article.findViewById(R.id.btn_text_size).performClick();
        article.findViewById(R.id.text_size_4).performClick();
        // Size option 4 stores 115 in the preferences and applies it as the text zoom of both web
        // views.
        assertEquals(115, PrefsHelper.getTextSize(article));
        assertEquals(115, excerpt.getSettings().getTextZoom());
        assertEquals(115, content.getSettings().getTextZoom());

        // Related: ten more of Vijesti without this one, the sixth opening "more news".
        RecyclerView[] related = new RecyclerView[1];
        // The one-element array lets the lambda keep the list it found. The adapter appears only
        // once the related posts have loaded.
        assertTrue(Host.waitFor(() -> (related[0] = article.findViewById(R.id.list)) != null && related[0].getAdapter() != null));
        RecyclerView.Adapter adapter = related[0].getAdapter();
        assertEquals(10, adapter.getItemCount());
        for (int i = 0; i < 10; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(related[0], 0);
            adapter.bindViewHolder(row, i);
            assertFalse(TITLE.equals(text(row.itemView, R.id.txt_title)));
            // Only row 5, the sixth row, shows the section header that starts the more-news part.
            assertEquals(i == 5 ? View.VISIBLE : View.GONE, row.itemView.findViewById(R.id.txt_section_header).getVisibility());
            // Clicking the first row opens another ArticleActivity for that row's post, 1011.
            if (i == 0) row.itemView.performClick();
        }
        Intent next = shadowOf(article).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1011, next.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
    }

    @Test
    public void anImageAddressThatIsNoUriLeavesTheImageOut() {
        launch(1003);
        assertTrue(Host.waitFor(() -> TITLE.equals(text(R.id.txt_article_title))));
        ChannelInfo post = new ChannelInfo();
        // A space in the path means the address is not a valid URI. The test only checks that the
        // post is still shown with its title.
        post.setLargeImageUrl(Host.news.baseUrl().replace("wp-json/wp/v2/", "wp-content/uploads/dvije rijeci.png"));
        post.setTitle("Slika s razmakom");
        post.setSubtitle("");
        post.setContent("");
        article.onPostLoaded(post);
        assertEquals("Slika s razmakom", text(R.id.txt_article_title));
    }

    @Test
    public void failuresHideTheArticleAndTryAgainLoadsIt() {
        // An id the stub server has no post for hides the article.
        launch(999999);
        assertTrue(Host.waitFor(this::hidden));

        // The static base URL points at port 1 on loopback, so the load fails. It is set back
        // before try again, which then loads post 1003.
        WordPressApi.baseUrl = "http://127.0.0.1:1/wp-json/wp/v2/";
        launch(1003);
        assertTrue(Host.waitFor(this::hidden));
        WordPressApi.baseUrl = Host.news.baseUrl();
        article.findViewById(R.id.btn_try_again).performClick();
        assertTrue(Host.waitFor(() -> !hidden() && TITLE.equals(text(R.id.txt_article_title))));
    }
}
