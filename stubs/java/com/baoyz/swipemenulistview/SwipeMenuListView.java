/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuListView), which no registry
   serves: a ListView whose rows carry a menu beside them, revealed by a horizontal swipe. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Each row is the adapter's view with the menu the creator builds laid out to its right. Swiping a
 * row to the left slides the menu in (it stays open past half its width), swiping right or
 * touching another row closes it. A click on a menu item calls
 * {@link OnMenuItemClickListener#onMenuItemClick} with the row's position and closes the menu.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean swiping;
    private MenuRow touchedRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
                if (openRow != null && openRow != touchedRow) {
                    // Closes at once, where the library scrolls the row shut smoothly.
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                downScrollX = touchedRow == null ? 0 : touchedRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && touchedRow != null && touchedRow.menuWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The list drops its own press, click and scroll for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int x = Math.max(0, Math.min(touchedRow.menuWidth(), downScrollX - (int) dx));
                    touchedRow.scrollTo(x, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    boolean open = touchedRow.getScrollX() > touchedRow.menuWidth() / 2;
                    // The row snaps open or shut at once, where the library animates it with a
                    // scroller.
                    touchedRow.scrollTo(open ? touchedRow.menuWidth() : 0, 0);
                    openRow = open ? touchedRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Told which menu item of which row was clicked; index counts the items as added. */
    public interface OnMenuItemClickListener {

        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A row: the adapter's view, full width, and the menu to its right. */
    private class MenuRow extends ViewGroup {

        final View content;
        final SwipeMenu menu;
        final LinearLayout menuView;
        int position;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                // Each item is a bare TextView, while the library's item view also shows an icon,
                // which this stub's items cannot carry.
                TextView itemView = new TextView(getContext());
                itemView.setText(item.title);
                itemView.setTextColor(item.titleColor);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.background);
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollTo(0, 0);
                        if (openRow == MenuRow.this) {
                            openRow = null;
                        }
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(menuView);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        int menuWidth() {
            return menuView.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            int contentHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /** Wraps the app's adapter, putting each of its views into a {@link MenuRow}. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || content != row.content) {
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            } else if (row == openRow) {
                openRow = null;
            }
            row.scrollTo(0, 0);
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
