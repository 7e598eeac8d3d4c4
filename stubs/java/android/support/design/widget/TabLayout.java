// Stand-in for the design library's TabLayout: a row of TextView tabs, one per ViewPager page.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private ViewPager pager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Tabs are built once from the adapter here, so later adapter changes are not picked up and a
     * second call adds a second set, whereas the design library rebuilds its tabs when the
     * adapter's data changes.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView view = new TextView(getContext());
            view.setText(adapter.getPageTitle(i));
            view.setGravity(Gravity.CENTER);
            view.setPadding(pad, pad, pad, pad);
            final Tab tab = new Tab(i, view);
            view.setOnClickListener(v -> tab.select());
            tabs.add(tab);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(this::mark);
        mark(viewPager.getCurrentItem());
    }

    private void mark(int position) {
        for (Tab tab : tabs) {
            boolean selected = tab.position == position;
            int flags = tab.view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG;
            tab.view.setPaintFlags(selected ? flags | Paint.UNDERLINE_TEXT_FLAG : flags);
            tab.view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return tabs.get(index);
    }

    public final class Tab {

        private final int position;
        private final TextView view;

        Tab(int position, TextView view) {
            this.position = position;
            this.view = view;
        }

        public CharSequence getText() {
            return view.getText();
        }

        public void select() {
            pager.setCurrentItem(position);
        }
    }
}
