// Stand-in for the support library's SwipeRefreshLayout: a pull down while the child is at its top calls onRefresh.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY;
    private final int slop;
    private final float distance;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        distance = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        // Only the flag changes here, while the support library also shows or hides its spinner.
        this.refreshing = refreshing;
    }

    private boolean pulled(MotionEvent ev, float by) {
        View child = getChildAt(0);
        return !refreshing && ev.getY() - startY > by && (child == null || !child.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) startY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulled(ev, slop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled(ev, distance)) {
            refreshing = true;
            if (listener != null) listener.onRefresh();
        }
        return true;
    }
}
