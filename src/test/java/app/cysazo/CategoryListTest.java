/*
 * Checks, under Robolectric, the category article list that the big_preporuka tab opens. Each test
 * calls Host.start and uses Host.news.baseUrl() as the working address. The list must open with
 * two pages and append a third on scroll. Scrolling during a page load must fetch no page twice. A
 * failed load must hide the list, Try again must reload it, and a refresh must rebuild it with a
 * new adapter. The helpers read the RecyclerView inside whichever fragment fills content_main at
 * that moment.
 */
package app.cysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ba.cysazo.activities.MainActivity;
import ba.cysazo.network.WordPressApi;
import host.Host;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
    }

    private RecyclerView list() {
        return content().findViewById(R.id.list);
    }

    private int count() {
        // Zero until the fragment has set its first adapter.
        return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
    }

    /** The title of the list's row at position. */
    private String title(int position) {
        // Every row is built as view type 0; only its txt_title is read.
        RecyclerView.ViewHolder row = list().getAdapter().createViewHolder(list(), 0);
        ((RecyclerView.Adapter) list().getAdapter()).bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.txt_title)).getText().toString();
    }

    /** n items shown by an adapter other than old, and no page in flight. */
    private boolean shows(int n, RecyclerView.Adapter<?> old) {
        // A null old accepts any adapter, and the hidden progress bar means no page is still
        // loading.
        return count() == n && list().getAdapter() != old
                && content().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
    }

    @Test
    public void tabOpensCategory76WithTwoPagesAndScrollLoadsMore() {
        main.findViewById(R.id.big_preporuka).performClick();
        // The first open shows 20 items, two pages of 10.
        assertTrue(Host.waitFor(() -> shows(20, null)));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof ArticleListFragment);
        assertEquals("Poslije kiše", title(0));

        // Scrolling far past the end brings the last row into view, and that asks for the next
        // page.
        list().scrollBy(0, 100000);
        assertTrue(Host.waitFor(() -> count() == 30));
    }

    @Test
    public void scrollingWhileTheSecondPageLoadsFetchesNoPageTwice() throws Exception {
        main.findViewById(R.id.big_preporuka).performClick();
        // One main-looper task at a time, so the list is scrolled before the second page arrives.
        for (long end = System.currentTimeMillis() + 10000; !(main.getSupportFragmentManager()
                .findFragmentById(R.id.content_main) instanceof ArticleListFragment && count() > 0)
                && System.currentTimeMillis() < end; Thread.sleep(1)) {
            // The loop runs single looper tasks instead of idling the looper, so it stops as soon
            // as the first page shows and the second page is still on its way.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(10, count());
        list().scrollBy(0, 100000);
        assertTrue(Host.waitFor(() -> count() >= 20 && content().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE));
        list().scrollBy(0, 100000);
        assertTrue(Host.waitFor(() -> count() >= 30));

        Set<String> titles = new HashSet<>();
        for (int i = 0; i < count(); i++) {
            titles.add(title(i));
        }
        // Duplicate titles collapse in the set, so a page appended twice makes the two sizes
        // differ.
        assertEquals(count(), titles.size());
    }

    @Test
    public void failureHidesTheListTryAgainLoadsAndRefreshRebuilds() throws Exception {
        // Port 1 on the loopback address refuses the connection, so the load fails quickly.
        WordPressApi.baseUrl = "http://127.0.0.1:1/wp-json/wp/v2/";
        main.findViewById(R.id.big_preporuka).performClick();
        assertTrue(Host.waitFor(() -> content().findViewById(R.id.pull_to_refresh).getVisibility() == View.GONE));

        WordPressApi.baseUrl = Host.news.baseUrl();
        content().findViewById(R.id.btn_try_again).performClick();
        // The list is shown again right on the click, before the reload finishes.
        assertEquals(View.VISIBLE, content().findViewById(R.id.pull_to_refresh).getVisibility());
        assertTrue(Host.waitFor(() -> shows(20, null)));

        RecyclerView.Adapter<?> old = list().getAdapter();
        // The fragment's refresh listener is read from SwipeRefreshLayout's private mListener
        // field and called directly, in place of a swipe gesture.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(content().findViewById(R.id.pull_to_refresh))).onRefresh();
        // A new adapter holding 20 items shows the list was rebuilt rather than appended to.
        assertTrue(Host.waitFor(() -> shows(20, old)));
    }
}
