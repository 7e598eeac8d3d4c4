// Stand-in for the support library's FragmentActivity: a framework Activity that drives its fragments.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private final FragmentManager fragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(3);
    }

    @Override
    protected void onPause() {
        // Fragments get pause, stop and destroy before super here, but the support library calls
        // super first.
        fragments.dispatch(2);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.dispatch(1);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(0);
        super.onDestroy();
    }
}
