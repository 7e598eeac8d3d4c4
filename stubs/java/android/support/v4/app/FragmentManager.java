// Stand-in for the support library's FragmentManager: moves its fragments through their lifecycle.
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {

    private final FragmentActivity activity;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    // 0 destroyed, 1 created, 2 started, 3 resumed
    private int state = 1;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void add(ViewGroup container, Fragment f) {
        fragments.add(f);
        f.activity = activity;
        f.onAttach(activity);
        // Every lifecycle call here passes a null Bundle, so no saved state comes back, unlike the
        // support library after recreation.
        f.onCreate(null);
        f.view = f.onCreateView(activity.getLayoutInflater(), container, null);
        if (f.view != null) {
            container.addView(f.view);
            f.onViewCreated(f.view, null);
        }
        f.onActivityCreated(null);
        f.state = 1;
        moveTo(f, state);
    }

    void remove(Fragment f) {
        if (fragments.remove(f)) moveTo(f, 0);
    }

    void dispatch(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(fragments)) moveTo(f, newState);
    }

    private void moveTo(Fragment f, int target) {
        if (f.state < 2 && target >= 2) {
            f.state = 2;
            f.onStart();
        }
        if (f.state < 3 && target >= 3) {
            f.state = 3;
            f.onResume();
        }
        if (f.state > 2 && target < 3) {
            f.state = 2;
            f.onPause();
        }
        if (f.state > 1 && target < 2) {
            f.state = 1;
            f.onStop();
        }
        if (f.state > 0 && target < 1) {
            f.state = 0;
            f.onDestroyView();
            if (f.view != null) ((ViewGroup) f.view.getParent()).removeView(f.view);
            f.view = null;
            f.onDestroy();
            f.onDetach();
        }
    }
}
