/*
 * Provides the shared shell for the app's screens: a navigation drawer with three fixed entries, a
 * content frame that subclasses fill through setContent, and a broadcast receiver that can finish
 * the activity. A root activity gets a drawer toggle on the home button, and its back press opens
 * the drawer. A non-root activity finishes on home or back. Orientation is locked by screen size
 * on each creation.
 */
package com.md.musictools.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.md.musictools.MusicToolsApplication;
import com.md.musictools.R;

import java.util.ArrayList;

import md.android.MenuListAdapter;

/**
 * Base activity class with Navigation Drawer control
 */
public class BaseActivity extends ActionBarActivity {


    /**
     * KillReceiver reacts to an ACTION_KILL broadcast only when it carries the INTENT_KILL_AUTH
     * extra. OPEN_DRAWER is a boolean launch extra.
     */
    public static final String INTENT_KILL_ALL = "killAll";
    public static final String INTENT_KILL_AUTH = "killAuth";
    public static final String ACTION_KILL = "com.ntrlab.gpn.request.kill";
    public static final String OPEN_DRAWER = "openDrawer";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout frameLayoutDrawer;
    private FrameLayout frameLayoutContent;
    
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    /**
     * Read only during onCreate, so subclasses must assign it before calling super.onCreate;
     * changing it later has no effect.
     */
    protected boolean rootActivity = false;

    protected BroadcastReceiver mKillReceiver;
    
    /**
     * Drives onBackPressed. Only the toggle callbacks update it, and only root activities have a
     * toggle.
     */
    private boolean menuOpened = false; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOrientation();

        mKillReceiver = new KillReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lasts for the activity's
        // whole lifetime.
        registerReceiver(mKillReceiver, new IntentFilter(ACTION_KILL));

        setContentView(R.layout.base_activity);

        mTitle = getTitle();
        mDrawerTitle = getResources().getString(R.string.app_name);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setFocusableInTouchMode(false);

        frameLayoutDrawer = (FrameLayout) findViewById(R.id.frameLayoutDrawer);
        frameLayoutContent = (FrameLayout) findViewById(R.id.frameLayoutContent);

        // The drawer layout is inflated before listViewMenu is looked up, because findViewById
        // finds only views already in the hierarchy.
        setDrawer(R.layout.menu_frame);

        mDrawerList = (ListView) findViewById(R.id.listViewMenu);

        MenuListAdapter menuListAdapter = createMenuData();

        mDrawerList.setAdapter(menuListAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (rootActivity) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // mDrawerToggle stays null for non-root activities, so every later use checks it. Its
        // callbacks swap the title and rebuild the options menu.
        if (rootActivity) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.apptheme_ic_navigation_drawer,
                    R.string.drawer_open, R.string.drawer_close) {

                public void onDrawerClosed(View view) {
                    getSupportActionBar().setTitle(mTitle);
                    menuOpened = false;
                    supportInvalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    getSupportActionBar().setTitle(mDrawerTitle);
                    menuOpened = true;
                    supportInvalidateOptionsMenu();
                }
            };
        }

        if (mDrawerToggle != null) {
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }

        // Skipped when restoring from saved state; on a fresh start it only closes the drawer.
        if (savedInstanceState == null) {
            selectItem(0);
        }

        if (getIntent().getBooleanExtra(OPEN_DRAWER, false)){
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }


    /**
     * Inflates into the content frame without clearing it, so a second call stacks layouts instead
     * of replacing them.
     */
    public void setContent(int layoutResId) {
        getLayoutInflater().inflate(layoutResId, frameLayoutContent);
    }

    public void setContent(View view) {
        frameLayoutContent.addView(view);
    }

    public void setDrawer(int layoutResId) {
        getLayoutInflater().inflate(layoutResId, frameLayoutDrawer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /* Called whenever we call supportInvalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reads the layout's state rather than menuOpened, so it also works without a toggle.
        // Every item is hidden while the drawer is open.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(frameLayoutDrawer);
        int menuSize = menu.size();
        for (int i = 0; i < menuSize; i++){
            menu.getItem(i).setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // For a root activity the toggle consumes home taps to open or close the drawer. For a
        // non-root activity, home finishes it. Anything unhandled goes to the superclass.
        boolean toggled = false;

        if (mDrawerToggle != null) {
            toggled = mDrawerToggle.onOptionsItemSelected(item);
        }

        if (!toggled) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if (!rootActivity) {
                        finish();
                        toggled = true;
                    }
                    break;
            }
        }

        return toggled || super.onOptionsItemSelected(item);
    }


    public void closeDrawer() {
        mDrawerLayout.closeDrawer(frameLayoutDrawer);
    }

    /**
     * Ignores position and only closes the drawer; it runs on drawer clicks and once from
     * onCreate.
     */
    public void selectItem(int position) {
        closeDrawer();
    }

    /**
     * Overrides Activity.setTitle(CharSequence), which Activity.setTitle(int) also reaches.
     * AboutActivity's resource title therefore lands in mTitle and is restored when the drawer
     * closes.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Aligns the toggle icon with the drawer's restored state, after the views from
            // onCreate exist.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * For a root activity, the first back press opens the drawer and the second, with the drawer
     * open, moves the task to the background instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (rootActivity) {
	    	if (menuOpened) {
				moveTaskToBack(true);
	    	}
	    	else {
	    		mDrawerLayout.openDrawer(Gravity.LEFT);
	    	}
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mKillReceiver);
    }

    private void setOrientation() {
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Masks the size bits of screenLayout and compares them with LARGE. Large and xlarge screens
     * get landscape, while small and normal screens get portrait.
     */
    public static boolean isTablet() {
        Configuration configuration = MusicToolsApplication.getAppContext().getResources().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(INTENT_KILL_AUTH)){
                finish();
            }
        }
    }

    /**
     * Entries are added in display order, so list positions 0, 1 and 2 are simple metronome,
     * extended metronome and About, each tagged with its MenuListAdapter id.
     */
    private MenuListAdapter createMenuData() {
        ArrayList<MenuListAdapter.MenuItem> menuItems = new ArrayList<MenuListAdapter.MenuItem>();

        menuItems.add(new MenuListAdapter.MenuItem(getResources().getString(R.string.simple_metronome_tw_title), R.drawable.ic_launcher, R.drawable.ic_launcher, MenuListAdapter.MENU_ITEM_SIMPLE_METRONOME));
        menuItems.add(new MenuListAdapter.MenuItem(getResources().getString(R.string.extended_metronome_tw_title), R.drawable.ic_launcher, R.drawable.ic_launcher, MenuListAdapter.MENU_ITEM_EXTENDED_METRONOME));
        menuItems.add(new MenuListAdapter.MenuItem(getResources().getString(R.string.about_tw_title), R.drawable.ic_launcher, R.drawable.ic_launcher, MenuListAdapter.MENU_ITEM_ABOUT));
        return new MenuListAdapter(menuItems, this);
    }

}
