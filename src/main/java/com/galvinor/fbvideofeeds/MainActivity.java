package com.galvinor.fbvideofeeds;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.AccessToken;

/**
 * The start: a toolbar with refresh, search and settings items over three tabs (videos, favorite
 * pages, liked pages).
 */
public class MainActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    /**
     * Held statically, so the fragment that registered last gets the toolbar presses; refresh and
     * search need both set before any press.
     */
    private static OneFragment refreshListener;
    private static ThreeFragment searchListener;

    public static void setRefreshListener(OneFragment oneFragment) {
        refreshListener = oneFragment;
    }

    public static void setSearchListener(ThreeFragment threeFragment) {
        searchListener = threeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The tabs read the access token as they load, so they are set up only when there is one.
        if (checkAccessToken()) {
            ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
            viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager(), this));
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // The tab titles come from the adapter, so the adapter is set before the tabs are tied
            // to the pager.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Tells the user to log in again when there is no access token.
     */
    public boolean checkAccessToken() {
        if (AccessToken.getCurrentAccessToken() != null)
            return true;
        // Runs again on every refresh or search press, so each press without a token shows the
        // message again.
        Toast.makeText(this, getResources().getString(R.string.please_re_login), Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Without an access token refresh and search only tell the user to log in again.
        if ((id == R.id.action_refresh || id == R.id.action_search) && !checkAccessToken())
            return true;
        if (id == R.id.action_refresh)
            refreshListener.refresh();
        else if (id == R.id.action_search)
            searchListener.search();
        else if (id == R.id.action_settings)
            startActivity(new Intent(this, SettingsActivity.class));
        else
            return super.onOptionsItemSelected(item);
        // True marks the press as handled, so the superclass never sees these items.
        return true;
    }
}
