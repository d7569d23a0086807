/*
 * Drives MainActivity's navigation drawer under Robolectric against the stub servers that Host
 * starts. launchMain builds the activity and keeps its drawer and expandable menu. Every wait goes
 * through settle, which steps the drawer animation by hand while it polls. The first test loads
 * the menu through SplashActivity before launching main. The second launches without it, and there
 * opening the menu only shows a toast.
 */
package app.cysazo;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.widget.ExpandableListView.getPackedPositionForChild;
import static android.widget.ExpandableListView.getPackedPositionForGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import ba.cysazo.activities.MainActivity;
import ba.cysazo.activities.SettingsActivity;
import ba.cysazo.activities.SplashActivity;
import ba.cysazo.model.Category;
import host.Host;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private MainActivity main;
    private DrawerLayout drawer;
    private ExpandableListView menu;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private void launchMain() {
        // setup() runs create, start and resume, so the views exist when it returns. The three
        // fields must be read again after every launch.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = main.findViewById(R.id.drawer_layout);
        menu = main.findViewById(R.id.navigationmenu);
    }

    /** Robolectric draws no frames: the drawer's per-frame computeScroll is called here. */
    private boolean settle(BooleanSupplier condition) {
        // Each poll first advances the drawer's scroll, so the open or close animation moves one
        // step per check. The result tells whether the condition held, and every caller asserts
        // it.
        return Host.waitFor(() -> {
            drawer.computeScroll();
            return condition.getAsBoolean();
        });
    }

    private boolean closed() {
        return !drawer.isDrawerOpen(Gravity.LEFT);
    }

    private void openMenu() {
        main.findViewById(R.id.btn_menu).performClick();
        // The wait also ends on a toast, because with no loaded menu the drawer toasts and closes
        // instead of staying open.
        assertTrue(settle(() -> !closed() || ShadowToast.shownToastCount() > 0));
    }

    private View content() {
        // Looks up whatever fragment fills content_main right now, so after a menu click it
        // returns the screen that was just opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
    }

    private RecyclerView list() {
        return content().findViewById(R.id.list);
    }

    /** Clicks the menu row, waits for the first pages of the list it opens, returns its first title. */
    private String open(long packed) {
        // The packed position is turned into the flat row index that performItemClick needs. For
        // example, group 3 child 1 only reaches the Košarka row while group 3 is expanded.
        menu.performItemClick(null, menu.getFlatListPosition(packed), 0);
        // Done once the drawer has closed, the new list has an adapter and its progress bar is no
        // longer visible.
        assertTrue(settle(() -> closed() && list().getAdapter() != null
                && content().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE));
        // The row is created and bound by hand at position 0 with view type 0, so the title does
        // not depend on layout having run.
        RecyclerView.ViewHolder row = list().getAdapter().createViewHolder(list(), 0);
        ((RecyclerView.Adapter) list().getAdapter()).bindViewHolder(row, 0);
        return ((TextView) row.itemView.findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void menuListsGroupsExpandsOneAndOpensEntries() {
        Application app = RuntimeEnvironment.getApplication();
        // SplashActivity needs these permissions to run and fill subcategoriesByCategory, which
        // the menu is built from. MainActivity is launched only after that.
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Host.waitFor(() -> ((BigApplication) app).subcategoriesByCategory != null));
        launchMain();

        openMenu();
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        assertEquals(13, adapter.getGroupCount());
        assertEquals(3, adapter.getChildrenCount(1));
        assertEquals("Svijet", ((Category) adapter.getChild(1, 2)).getName());
        // After tapping the expand buttons of groups 1 and 3, only group 3 is expanded.
        adapter.getGroupView(1, false, null, menu).findViewById(R.id.btn_menu_expand).performClick();
        adapter.getGroupView(3, false, null, menu).findViewById(R.id.btn_menu_expand).performClick();
        assertFalse(menu.isGroupExpanded(1));
        assertTrue(menu.isGroupExpanded(3));

        // Sport's subcategory Košarka, then the group Vijesti.
        assertEquals("Spars potpisao centra", open(getPackedPositionForChild(3, 1)));
        openMenu();
        assertEquals("Sofija: posjeta delegacije iz Azije", open(getPackedPositionForGroup(1)));

        openMenu();
        // Group 12, the last of the 13, starts SettingsActivity instead of opening a list, and the
        // drawer still closes.
        menu.performItemClick(null, menu.getFlatListPosition(getPackedPositionForGroup(12)), 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settle(this::closed));

        openMenu();
        // With the drawer open, back only closes it and the activity keeps running.
        main.onBackPressed();
        assertTrue(settle(this::closed));
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutALoadedMenuTheDrawerToastsAndCloses() {
        launchMain();
        openMenu();
        assertEquals(main.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(settle(this::closed));
    }
}
