// Stand-in for the support library's ViewPager: a FrameLayout holding every page, one shown at a time.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {

    private PagerAdapter adapter;
    private final ArrayList<Object> items = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private int current;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // Every page is built here at once, but the support library builds only pages within its
        // offscreen limit, one each side by default.
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.instantiateItem(this, i));
        setCurrentItem(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        current = item;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(adapter.isViewFromObject(child, items.get(item)) ? VISIBLE : GONE);
        }
        for (OnPageChangeListener l : listeners) l.onPageSelected(item);
    }

    public int getCurrentItem() {
        return current;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }
}
