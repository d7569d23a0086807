/*
 * Feeds an ExpandableListView with the categories as groups and their subcategories as children.
 * Each group's children are looked up in the map by that group's Category. Group and child ids are
 * plain positions, so hasStableIds reports false. Tapping a group's expander passes only the group
 * position to the listener, and the listener decides what happens next.
 */
package ba.cysazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import ba.cysazo.model.Category;

import radio.big.bitlab.bigradio.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drawer menu: the categories as groups and their subcategories as children. A group with
 * children shows an expander ("+" / "−"); its tap is handed to the MenuGroupListener, which
 * decides what to expand.
 */
public class MenuAdapter extends BaseExpandableListAdapter {

    /**
     * Receives taps on a group's expander.
     */
    public interface MenuGroupListener {
        /**
         * The position counts from 0 in the category list as the adapter last showed it.
         */
        void onGroupToggled(int groupPosition);
    }

    private Context context;
    private ArrayList<Category> categoryList;
    private HashMap<Category, ArrayList<Category>> subCategoryList;
    private MenuGroupListener listener;

    /**
     * Null lists give an empty menu. The list's own group indicator is turned off, since the
     * rows draw their expander themselves.
     */
    public MenuAdapter(Context context, ArrayList<Category> categoryList,
                       HashMap<Category, ArrayList<Category>> subCategoryList,
                       ExpandableListView list, MenuGroupListener listener) {
        this.context = context;
        this.categoryList = categoryList;
        this.subCategoryList = subCategoryList;
        this.listener = listener;
        list.setGroupIndicator(null);
    }

    /**
     * Returns null when there is no map, or when the map has no entry for this group's Category.
     */
    private ArrayList<Category> getChildren(int groupPosition) {
        if (subCategoryList == null) {
            return null;
        }
        // HashMap finds the children only under a key equal to this group's Category, using that
        // class's equals and hashCode.
        return subCategoryList.get(categoryList.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Category> children = getChildren(groupPosition);
        // A null list counts as 0 children, so the list never asks getChild for such a group.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only valid below getChildrenCount; a group without children would throw here.
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, for example each group's first child has id 0. They are
        // unique only together with the group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one and inflates a new row only the first
        // time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_group_row, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.txt_menu_group)).setText(categoryList.get(groupPosition).getName());

        TextView expander = convertView.findViewById(R.id.btn_menu_expand);
        // For a group with 3 subcategories, the expander shows the collapse text while the group
        // is open and the expand text while it is closed.
        if (getChildrenCount(groupPosition) > 0) {
            expander.setText(isExpanded ? R.string.news_menu_collapse : R.string.news_menu_expand);
            expander.setVisibility(View.VISIBLE);
            // The click listener is set again on every bind, so a recycled row reports the group
            // it now shows.
            expander.setOnClickListener(v -> listener.onGroupToggled(groupPosition));
        } else {
            // Hiding the expander also keeps a recycled row from offering a toggle for a group
            // that has no children.
            expander.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_child_row, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.txt_menu_child)).setText(getChildren(groupPosition).get(childPosition).getName());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets taps on a child row reach the list's child click listener.
        return true;
    }
}
