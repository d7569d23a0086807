/*
 * Robolectric walks MainActivity's tabs. Each tap must show that tab's fragment in content_main
 * and colour only that tab's label with colorPrimary, leaving the others colorTextBlack. The
 * weather tab is also awaited until its pressure field is filled. The portal and exit buttons are
 * checked last.
 */
package ba.cysazo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cysazo.ArticleListFragment;
import app.cysazo.HomeFragment;
import app.cysazo.WeatherFragment;
import app.cysazo.WriteUsFragment;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * The four tab labels whose colours tab() checks after every tap.
     */
    private static final int[] LABELS = {R.id.txt_home, R.id.txt_message, R.id.txt_big_fav, R.id.txt_vrijeme};

    private MainActivity main;

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Taps the tab and checks that its screen shows and only its label is marked. */
    private void tab(int tab, Class<? extends Fragment> screen, int label) {
        main.findViewById(tab).performClick();
        // Both the fragment class and its created view are required before the label colours are
        // compared.
        assertTrue(Host.waitFor(() -> screen.isInstance(shown()) && shown().getView() != null));
        for (int id : LABELS) {
            assertEquals(main.getColor(id == label ? R.color.colorPrimary : R.color.colorTextBlack),
                    ((TextView) main.findViewById(id)).getCurrentTextColor());
        }
    }

    @Test
    public void tabsOpenTheirScreensPortalOpensTheSiteAndExitCloses() throws Exception {
        Host.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The lists are left while they still load.
        tab(R.id.big_preporuka, ArticleListFragment.class, R.id.txt_big_fav);
        tab(R.id.send_message, WriteUsFragment.class, R.id.txt_message);
        tab(R.id.menu_weather, WeatherFragment.class, R.id.txt_vrijeme);
        // A non-empty pressure field shows that the weather answer from the stub host has reached
        // the screen.
        assertTrue(Host.waitFor(() -> ((TextView) shown().getView().findViewById(R.id.pressure)).length() > 0));
        tab(R.id.home, HomeFragment.class, R.id.txt_home);

        main.findViewById(R.id.btn_big_portal).performClick();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The portal opens a fixed site root, not one derived from Host.news.
        assertEquals("http://news.example/", site.getDataString());
        main.findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
    }
}
