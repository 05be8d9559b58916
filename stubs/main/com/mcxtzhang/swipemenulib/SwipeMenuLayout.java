package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the swipe-menu row layout of the library of this name, which no registry serves:
 * a horizontal row holding the row's content and its menu (the delete button) side by side, with
 * no swiping; quickClose() closes the menu by scrolling the row back to its start.
 */
public class SwipeMenuLayout extends LinearLayout {
    /**
     * attrs go only to LinearLayout, so the library's own attributes, such as swipeEnable, are
     * ignored here.
     */
    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void quickClose() {
        scrollTo(0, 0);
    }
}
