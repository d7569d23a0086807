/*
 * Static UI helpers: matching a list of category ids against the category map held by the
 * application object, resolving drawable resources by name, and hiding the soft keyboard. Both
 * category lookups return a neutral value (0 or the empty string) for empty input, for no match,
 * or for any exception.
 */
package ba.cysazo.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.cysazo.BigApplication;

import ba.cysazo.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class UiUtils {

    @SuppressWarnings("unused")
    public static int findMatchingId(Context context, ArrayList<Integer> categories) {

        try {

            if (categories == null || categories.size() == 0) {
                return 0;
            }

            BigApplication app = (BigApplication) context.getApplicationContext();

            Set<Category> keys2 = app.subcategoriesByCategory.keySet();

            // The keys come from a HashMap, whose iteration order is unspecified, so when several
            // top-level ids match, which one is returned depends on hashing.
            for (Category c : keys2) {
                if (categories.contains(c.getId())) {
                    return c.getId();
                }
            }

            return 0;
        } catch (Exception ex) {

            return 0;
        }
    }

    @SuppressWarnings("unused")
    public static String findMatchingName(Context context, ArrayList<Integer> categories) {

        try {

            if (categories == null || categories.size() == 0) {
                return "";
            }

            BigApplication app = (BigApplication) context.getApplicationContext();
            HashMap<Category, ArrayList<Category>> map = app.subcategoriesByCategory;

            Set<Category> keys = map.keySet();
            Iterator<Category> iterator = keys.iterator();

            // subcategories are checked before the top-level categories
            while (iterator.hasNext()) {
                // A key mapped to a null list throws here, and the catch turns that into the empty
                // string.
                for (Category child : map.get(iterator.next())) {
                    if (categories.contains(child.getId())) {
                        return child.getName();
                    }
                }
            }

            for (Category c : keys) {
                if (categories.contains(c.getId())) {
                    return c.getName();
                }
            }

            return "";
        } catch (Exception ex) {

            return "";
        }
    }

    public static int getDrawableId(Context context, String drawableName) {

        try {
            // getIdentifier returns 0 when no drawable has that name; -1 comes back only when the
            // call throws.
            return context.getResources()
                    .getIdentifier(drawableName, "drawable", context.getPackageName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    public static int getDrawableIdByKey(Context context, String drawableName) {

        // Adds a leading underscore, so the key "sun" looks up the drawable named "_sun".
        return getDrawableId(context, "_" + drawableName);
    }

    public static void hideKeyboard(Activity activity) {

        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = activity.getCurrentFocus();

        if (currentFocusedView == null) {
            // With no focused view, a fresh unattached View supplies the window token, so the call
            // below still has a view to read from.
            currentFocusedView = new View(activity);
        }

        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }
}
