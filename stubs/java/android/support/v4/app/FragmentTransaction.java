// Stand-in for the support library's FragmentTransaction: commit applies the removals at once.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final ArrayList<Fragment> removed = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction remove(Fragment fragment) {
        removed.add(fragment);
        return this;
    }

    /**
     * Removals run here at once; the support commit is deferred.
     */
    public int commit() {
        for (Fragment f : removed) manager.remove(f);
        return 0;
    }
}
