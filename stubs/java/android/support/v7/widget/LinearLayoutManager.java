// Stand-in for the support library's LinearLayoutManager: reads positions from the RecyclerView
// (a ListView) it is set on.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    public int findLastVisibleItemPosition() {
        return recyclerView.getLastVisiblePosition();
    }

    public int getItemCount() {
        // A null adapter throws here; the support class returns 0.
        return recyclerView.getAdapter().getItemCount();
    }
}
