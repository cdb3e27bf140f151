/* Stand-in for SwipeMenuListView's menu item (com.baoyz.swipemenulistview.SwipeMenuItem), which no
   registry serves. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** One button of a row menu: a title on a background, {@code width} pixels wide. */
public class SwipeMenuItem {

    String title;
    Drawable background;
    int titleColor = Color.BLACK;
    int titleSize = 14;
    int width;

    /**
     * Ignores the context, which the library keeps to load titles, icons and backgrounds from
     * resource ids.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }
}
