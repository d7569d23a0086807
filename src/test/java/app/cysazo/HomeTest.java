/*
 * Checks, under Robolectric, the home list in MainActivity. The first test expects 60 rows of
 * headlines and eight sections in a fixed pattern of row kinds and headers. It also expects the
 * featured row to open ArticleActivity, the top bar to get a temperature, and a recreated view to
 * load again. The second test points WordPressApi.baseUrl at a local server that answers every
 * request with an empty JSON array, and expects the request chain to end in an empty list. The
 * third test covers failure, Try again and refresh.
 */
package app.cysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ba.cysazo.activities.ArticleActivity;
import ba.cysazo.activities.MainActivity;
import ba.cysazo.adapter.ArticleAdapter;
import ba.cysazo.network.WordPressApi;
import host.Host;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The activity is built inside each test instead, so a test can change
        // WordPressApi.baseUrl before building it.
        Host.start();
    }

    private RecyclerView list() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView().findViewById(R.id.list);
    }

    /** All 60 items, in an adapter other than old. */
    private boolean loaded(RecyclerView.Adapter<?> old) {
        RecyclerView.Adapter<?> adapter = list().getAdapter();
        // A null old accepts any adapter that holds the 60 rows.
        return adapter != null && adapter != old && adapter.getItemCount() == 60;
    }

    @Test
    public void homeShowsHeadlinesAndEightSections() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        assertTrue(Host.waitFor(() -> loaded(null)));

        // Row kinds (0 normal, 1 featured, 2 medium, 3 small), "|" before a section header.
        RecyclerView rv = list();
        ArticleAdapter adapter = (ArticleAdapter) rv.getAdapter();
        StringBuilder kinds = new StringBuilder(), headers = new StringBuilder();
        View featured = null;
        for (int i = 0; i < 60; i++) {
            // Built with the row's own view type, so each row gets the layout of its kind,
            // including the header view the loop reads.
            ArticleAdapter.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView header = holder.itemView.findViewById(R.id.txt_section_header);
            if (header.getVisibility() == View.VISIBLE) {
                kinds.append('|');
                headers.append(header.getText()).append(';');
            }
            kinds.append(adapter.getItemViewType(i));
            if (i == 0) featured = holder.itemView;
        }
        // The eight '|' marks are the eight section headers, and the first five rows (one
        // featured, four normal) come before any header. The segment lengths 5+10+6+9+6+6+6+6+6
        // add up to 60.
        assertEquals("10000|0000033333|002233|000033333|000333|000333|000333|000333|000333", kinds.toString());
        // Headers must appear in the order of section_titles, each followed by ';', which the ';'
        // appended after the join matches.
        assertEquals(String.join(";", main.getResources().getStringArray(R.array.section_titles)) + ";", headers.toString());

        featured.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        // The featured row's click carries its article id in EXTRA_ARTICLE_ID.
        assertEquals(1340, next.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        // The weather's temperature in the top bar.
        assertTrue(Host.waitFor(() -> ((TextView) main.findViewById(R.id.temperature)).length() > 0));

        // A view made again for the same fragment loads the home again.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Detaching destroys the fragment's view and attaching builds a new one; commitNow
        // finishes each step before the next line runs.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertTrue(Host.waitFor(() -> loaded(null)));
    }

    @Test
    public void emptyAnswersRunTheWholeChainToAnEmptyHome() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back below.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger requests = new AtomicInteger();
        empty.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The length 2 matches the two bytes of "[]", the body that every path gets.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        empty.start();
        // Every WordPress path is appended to this base and gets the same empty array.
        WordPressApi.baseUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Headlines and the eight sections, each asked once, until the chain ends past page 10.
        Field page = HomeFragment.class.getDeclaredField("page");
        page.setAccessible(true);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Waits until HomeFragment's private page counter, read through reflection, reaches 11.
        assertTrue(Host.waitFor(() -> {
            try {
                return page.getInt(home) == 11;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        // Nine requests means one for the headlines and one for each section, so an empty answer
        // does not make the fragment ask again.
        assertEquals(9, requests.get());
        assertEquals(0, list().getAdapter().getItemCount());
        // stop(0) closes the server without waiting for open exchanges.
        empty.stop(0);
    }

    @Test
    public void failureHidesTheListTryAgainLoadsAndRefreshRebuilds() throws Exception {
        WordPressApi.baseUrl = "http://127.0.0.1:1/wp-json/wp/v2/";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout swipe = main.findViewById(R.id.pull_to_refresh);
        assertTrue(Host.waitFor(() -> swipe.getVisibility() == View.GONE));

        WordPressApi.baseUrl = Host.news.baseUrl();
        main.findViewById(R.id.btn_try_again).performClick();
        // The list is visible again as soon as Try again is clicked, before the reload ends.
        assertEquals(View.VISIBLE, swipe.getVisibility());
        assertTrue(Host.waitFor(() -> loaded(null)));

        RecyclerView.Adapter<?> old = list().getAdapter();
        // The refresh listener is taken from SwipeRefreshLayout's private mListener field and
        // called as a swipe would call it.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        // A new adapter holding 60 rows shows the refresh rebuilt the list instead of keeping the
        // old one.
        assertTrue(Host.waitFor(() -> loaded(old)));
    }
}
