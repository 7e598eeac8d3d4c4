// Stand-in for the support library's RecyclerView: a framework ListView whose rows come from a
// RecyclerView.Adapter through view holders.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class RecyclerView extends ListView {
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private LayoutManager layoutManager;
    private ItemAnimator itemAnimator;
    private int shownCount;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                shownCount = totalCount;
                if (getAdapter() == null || layoutManager == null) return;
                for (OnScrollListener listener : scrollListeners) {
                    // Both deltas are always 0 here, while the support library passes the distance
                    // scrolled.
                    listener.onScrolled(RecyclerView.this, 0, 0);
                }
            }
        });
    }

    public void setAdapter(Adapter<?> adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public Adapter<?> getAdapter() {
        return (Adapter<?>) super.getAdapter();
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            VH holder = convertView == null
                    ? onCreateViewHolder(parent, getItemViewType(position)) : (VH) convertView.getTag();
            holder.itemView.setTag(holder);
            holder.position = position;
            onBindViewHolder(holder, position);
            RecyclerView list = (RecyclerView) parent;
            // A row counts as added here when its position is at or past the item total seen at
            // the last scroll callback, not from the notify calls as in the support library.
            if (list.itemAnimator != null && position >= list.shownCount) {
                list.itemAnimator.animateAdd(holder);
            }
            return holder.itemView;
        }
    }

    public static final int NO_POSITION = -1;

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            // This is the position from the last bind, and notifyItemRemoved does not change it,
            // unlike the support library, which updates it or gives NO_POSITION.
            return position;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
        public abstract void animateAdd(ViewHolder holder);
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }
}
