/*
 * Finds the launcher activity by asking the package manager, builds it through a full Robolectric
 * lifecycle with the same intent, then walks its view tree depth-first and prints every non-empty
 * text.
 */
package com.md.musictools;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, here in Robolectric: the manifest's launcher activity under its
 * Application, and prints the screen's title and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// setPackage limits the query to this app's activities, and get(0) fails when none of them
		// is declared as a launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		// An explicit component gives the activity the same intent a launcher would deliver.
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// asSubclass throws unless the launcher activity extends ActionBarActivity, which
		// getSupportActionBar needs.
		ActionBarActivity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(ActionBarActivity.class), main).setup().get();
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Views with empty text print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// The recursion visits children in index order, so the output follows the tree from the
		// decor view down.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
