package com.galvinor.fbvideofeeds;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Three tabs are served: the video feed, and the favorite and liked pages tabs, which forward a
 * picked page to the feed.
 */
public class MyPageAdapter extends FragmentPagerAdapter implements ThreeFragment.SuggestedPageListener , TwoFragment.LikedPageListener
{    public static final int PAGE_NUM = 3;
     public Context context;
     OneFragment oneFragment;
     ThreeFragment threeFragment;
     TwoFragment twoFragment ;

    public MyPageAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        this.context=context;
    }


    public void removeFragments()
    {
        // Both fragments must already have been shown by the pager, or this throws
        // NullPointerException.
        oneFragment.removeFragment();
        threeFragment.removeFragment();
    }



    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case 0: // Fragment # 0 - This will show oneFragment
                // Fragments are cached so sendPageId and removeFragments reach the same instances
                // the pager shows.
                if(oneFragment==null)
                    oneFragment=OneFragment.newInstance();// reuse the previous instance if there is one
                    return oneFragment;
            case 1: // Fragment # 1 - This will show Three Fragment
                if(threeFragment==null)
                    threeFragment=ThreeFragment.newInstance(); // setup for ThreeFragment with own layout and logic
                // The listener is set on every call so a reused instance still reports back here.
                threeFragment.setListener(this);
                TwoFragment.setRefreshListener(threeFragment);
                return threeFragment;
            case 2: // Fragment # 2 - This will show Two Fragment, the liked pages
                if(twoFragment==null)
                    twoFragment=TwoFragment.newInstance();
                twoFragment.setListener(this);
                return twoFragment;
            default:
                return null;
        }
    }

    /**
     * After a recreation the pager shows the fragments that the fragment manager restored,
     * without calling getItem, so the cached fields and the listeners are set from what it shows.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof OneFragment)
            oneFragment = (OneFragment) fragment;
        else if (fragment instanceof ThreeFragment) {
            threeFragment = (ThreeFragment) fragment;
            threeFragment.setListener(this);
            TwoFragment.setRefreshListener(threeFragment);
        } else if (fragment instanceof TwoFragment) {
            twoFragment = (TwoFragment) fragment;
            twoFragment.setListener(this);
        }
        return fragment;
    }

    /**
     * Returns the page title for the top indicator
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
        if(position==0)
          return context.getResources().getString(R.string.videos_tab_title);
        else if (position==1)
            return context.getResources().getString(R.string.favorite_pages_title);
        else
            return  context.getResources().getString(R.string.liked_pages_title);
    }

    @Override
    public int getCount()
    {
        return PAGE_NUM;
    }

    @Override
    public void sendPageId(String page_id, String url_name) {
        // Requires the feed fragment to exist; a selection made before the pager showed it would
        // throw.
        oneFragment.LoadSelectedPage(page_id, url_name);
    }
}
