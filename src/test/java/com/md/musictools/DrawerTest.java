/*
 * Drives the navigation drawer of the app's screens under Robolectric. launch builds the launcher
 * activity, and menuEntry and drawerOpen read the drawer's list and its state. Each test then
 * clicks entries or presses home or back, and checks titles, started intents, row colours and
 * finishing. Host.settle runs after each change to the drawer, so its animation has ended before
 * drawerOpen is read. Screens that a click starts are built from the intents the click recorded,
 * as the system would build them.
 */
package com.md.musictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.md.musictools.activity.AboutActivity;
import com.md.musictools.activity.BaseActivity;
import com.md.musictools.activity.ExtendedMetronomeActivity;
import com.md.musictools.activity.PieceEditActivity;
import com.md.musictools.activity.SimpleMetronomeActivity;

import md.android.parts.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/**
	 * Resolves which activity the package lists for the main launcher intent and fails unless it
	 * is the simple metronome. It then builds that activity through its full setup with the same
	 * intent.
	 */
	private static SimpleMetronomeActivity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		assertEquals(SimpleMetronomeActivity.class.getName(), launcher);
		return Robolectric.buildActivity(SimpleMetronomeActivity.class, main).setup().get();
	}

	/**
	 * Asks the adapter for a fresh row view and passes no view to reuse, so the row shows the
	 * adapter's current state, such as the selected colour, rather than an earlier drawn row.
	 */
	private static View menuEntry(BaseActivity activity, int position) {
		ListView menu = (ListView) activity.findViewById(R.id.listViewMenu);
		return menu.getAdapter().getView(position, null, menu);
	}

	/**
	 * True while the drawer on the start edge is open.
	 */
	private static boolean drawerOpen(BaseActivity activity) {
		return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
	}

	@Test
	public void startsOnTheSimpleMetronomeUnderTheApplicationWithTheDrawerMenu() {
		SimpleMetronomeActivity activity = launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MusicToolsApplication);
		assertEquals(RuntimeEnvironment.getApplication(), MusicToolsApplication.getAppContext());
		assertEquals("Simple metronome", activity.getSupportActionBar().getTitle());
		ListView menu = (ListView) activity.findViewById(R.id.listViewMenu);
		// The drawer lists exactly three entries, in this order, and starts closed.
		assertEquals(3, menu.getCount());
		String[] captions = { "Simple metronome", "Extended metronome", "About" };
		for (int i = 0; i < 3; i++) {
			assertEquals(captions[i], ((TextView) menuEntry(activity, i)).getText().toString());
		}
		assertFalse(drawerOpen(activity));
	}

	@Test
	public void anEntryOpensItsScreenAndIsCheckedWhileTheCurrentOneOnlyClosesTheDrawer() {
		SimpleMetronomeActivity activity = launch();
		// On a root screen with the drawer closed, back opens the drawer instead of leaving the
		// screen. Settling lets the opening finish so that drawerOpen sees it.
		activity.onBackPressed();
		Host.settle(activity);
		assertTrue(drawerOpen(activity));
		// Clicking the entry of the screen already shown starts nothing and only closes the
		// drawer.
		menuEntry(activity, 0).performClick();
		Host.settle(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(drawerOpen(activity));

		menuEntry(activity, 1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExtendedMetronomeActivity.class.getName(), started.getComponent().getClassName());
		// The extended screen is built from the intent the click recorded. Its own drawer then
		// marks entry 1 with the selected colour and gives entry 0 another colour.
		ExtendedMetronomeActivity extended = Robolectric.buildActivity(ExtendedMetronomeActivity.class, started).setup().get();
		assertEquals("Extended metronome", extended.getSupportActionBar().getTitle());
		int selected = RuntimeEnvironment.getApplication().getResources().getColor(R.color.menu_item_bg_selected);
		assertEquals(selected, ((ColorDrawable) menuEntry(extended, 1).getBackground()).getColor());
		assertTrue(selected != ((ColorDrawable) menuEntry(extended, 0).getBackground()).getColor());
	}

	@Test
	public void aboutOpensFromTheDrawerAndShowsItsText() {
		SimpleMetronomeActivity activity = launch();
		menuEntry(activity, 2).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		assertEquals("About", about.getSupportActionBar().getTitle());
		// The about text is the first child placed in the content frame.
		TextView text = (TextView) ((ViewGroup) about.findViewById(R.id.frameLayoutContent)).getChildAt(0);
		assertEquals(about.getString(R.string.about_text), text.getText().toString());
	}

	@Test
	public void homeTogglesTheDrawerOnRootScreensAndBackOpensItThenMovesTheTaskBack() {
		SimpleMetronomeActivity activity = launch();
		// Home toggles the drawer: the first press opens it and the title reads MusicTools, and
		// the second closes it and brings the screen's own title back.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Host.settle(activity);
		assertTrue(drawerOpen(activity));
		assertEquals("MusicTools", activity.getSupportActionBar().getTitle());
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Host.settle(activity);
		assertFalse(drawerOpen(activity));
		assertEquals("Simple metronome", activity.getSupportActionBar().getTitle());

		activity.onBackPressed();
		Host.settle(activity);
		assertTrue(drawerOpen(activity));
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		// With the drawer already open, a second back no longer closes it but moves the whole task
		// to the back.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void homeFinishesASubScreen() {
		// The piece editor is started with a piece under Piece's canonical name. On this
		// sub-screen, home finishes the screen and reports the item as handled instead of opening
		// a drawer.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PieceEditActivity.class)
				.putExtra(Piece.class.getCanonicalName(), new Piece("Piece 0", 1, 120, 4, 4, true));
		PieceEditActivity editor = Robolectric.buildActivity(PieceEditActivity.class, intent).setup().get();
		assertTrue(editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void theKillBroadcastFinishesTheActivitiesOnlyWithItsExtra() {
		SimpleMetronomeActivity simple = launch();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Idling the main looper delivers each broadcast. A kill broadcast without the extra is
		// ignored, and only with INTENT_KILL_AUTH set to true do both live activities finish.
		simple.sendBroadcast(new Intent(BaseActivity.ACTION_KILL));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(simple.isFinishing() || about.isFinishing());
		simple.sendBroadcast(new Intent(BaseActivity.ACTION_KILL).putExtra(BaseActivity.INTENT_KILL_AUTH, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(simple.isFinishing() && about.isFinishing());
	}
}
