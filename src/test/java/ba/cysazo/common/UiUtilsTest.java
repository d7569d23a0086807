/*
 * Checks UiUtils' category lookups against a small menu set directly on BigApplication, and its
 * mapping from string keys to drawable ids.
 */
package ba.cysazo.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.cysazo.BigApplication;
import ba.cysazo.model.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radio.big.bitlab.bigradio.R;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    private static ArrayList<Integer> ids(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    @Test
    public void categoryMatchesPreferSubcategoryNamesAndTopLevelIds() {
        Context context = RuntimeEnvironment.getApplication();
        BigApplication app = (BigApplication) context;
        app.subcategoriesByCategory = new HashMap<>();
        // Vijesti (26) has two subcategories and Sport (27) has none. These two entries are all
        // the lookups see.
        app.subcategoriesByCategory.put(new Category(26, 0, "Vijesti", 0), new ArrayList<>(Arrays.asList(
                new Category(33, 26, "Region", 0), new Category(34, 26, "Svijet", 0))));
        app.subcategoriesByCategory.put(new Category(27, 0, "Sport", 0), new ArrayList<>());

        // When a top-level id and one of its subcategory ids are both given, the name comes from
        // the subcategory.
        assertEquals("Svijet", UiUtils.findMatchingName(context, ids(26, 34)));
        assertEquals("Sport", UiUtils.findMatchingName(context, ids(27)));
        // The id lookup returns the top-level id even when a subcategory id comes first in the
        // list.
        assertEquals(26, UiUtils.findMatchingId(context, ids(34, 26)));
        // A subcategory alone has no top-level id.
        assertEquals(0, UiUtils.findMatchingId(context, ids(34)));
        // Unknown ids, an empty list and null all give an empty name and id 0.
        for (ArrayList<Integer> none : Arrays.asList(ids(99), ids(), null)) {
            assertEquals("", UiUtils.findMatchingName(context, none));
            assertEquals(0, UiUtils.findMatchingId(context, none));
        }

        assertEquals(R.drawable._01d, UiUtils.getDrawableIdByKey(context, "01d"));
        // A key with no matching drawable gives 0.
        assertEquals(0, UiUtils.getDrawableIdByKey(context, "99x"));
    }
}
