/* Stand-in for SwipeMenuListView's row menu (com.baoyz.swipemenulistview.SwipeMenu), which no registry
   serves. */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's menu, left to right, for rows of one adapter view type. */
public class SwipeMenu {

    private final int viewType;
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /** The adapter's item view type of the rows this menu belongs to. */
    public int getViewType() {
        return viewType;
    }
}
