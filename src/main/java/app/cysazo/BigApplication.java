package app.cysazo;

import android.app.Application;

import ba.cysazo.model.Category;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application-wide fields; subcategoriesByCategory maps each Category key to a Category list.
 */
public class BigApplication extends Application {

    public HashMap<Category, ArrayList<Category>> subcategoriesByCategory;
    public ArrayList<Category> categories;

}
