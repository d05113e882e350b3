/*
 * Shows the About page inside BaseActivity's drawer shell and marks its drawer entry as checked.
 */
package com.md.musictools.activity;

import android.os.Bundle;

import com.md.musictools.R;

import md.android.MenuListAdapter;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, which reads it to create the drawer toggle.
        rootActivity = true;

        super.onCreate(savedInstanceState);

    	// Marks the About entry of the drawer as checked.
    	MenuListAdapter.setCheckedMenuItem(MenuListAdapter.MENU_ITEM_ABOUT);
        setTitle(R.string.about_tw_title);
        setContent(R.layout.about);
    }

}
