/*
 * Checks the saves screen against its database. The tests save a composition under a name, list
 * saved compositions numbered with the day's date, load one back into the extended metronome,
 * delete one together with its parts, and cancel. The screen is opened from an intent whose
 * requestCode extra picks save or load mode. press waits through Host.await, which runs the main
 * looper, until the expected toast appears, and each save call opens a new screen in save mode
 * with the given parts.
 */
package com.md.musictools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.md.musictools.activity.ExtendedMetronomeActivity;
import com.md.musictools.activity.SavesActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import md.android.DBHelper;
import md.android.parts.Part;
import md.android.parts.Piece;
import md.android.parts.RepriseEnd;
import md.android.parts.RepriseStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavesTest {

	private SavesActivity saves;

	private void open(Intent intent) {
		saves = Robolectric.buildActivity(SavesActivity.class, intent).setup().get();
	}

	private void press(int buttonId, String toast) throws InterruptedException {
		saves.findViewById(buttonId).performClick();
		Host.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private ListView list() {
		return (ListView) saves.findViewById(R.id.lwSaves);
	}

	private void save(String name, Part... parts) throws InterruptedException {
		open(new Intent(RuntimeEnvironment.getApplication(), SavesActivity.class).putExtra("requestCode", SavesActivity.COMPOSITION_SAVE)
				.putParcelableArrayListExtra("parts", new ArrayList<Part>(Arrays.asList(parts))));
		((EditText) saves.findViewById(R.id.etSavesNewName)).setText(name);
		press(R.id.btnSavesSave, "Composition saved");
	}

	@Test
	public void theExtendedMetronomeSavesItsListWithTheDateAndLoadsItBackInOrder() throws Exception {
		ExtendedMetronomeActivity extended = Host.extended(-1, new Piece("A", 2, 100, 3, 4, true), new RepriseStart(),
				new Piece("B", 1, 90, 6, 8, false), new RepriseEnd(3)).get();
		// Opens the save screen with the intent the extended metronome started, which carries its
		// list.
		extended.findViewById(R.id.imageSave).performClick();
		open(shadowOf(extended).getNextStartedActivityForResult().intent);
		press(R.id.btnSavesSave, "Enter a name for the composition");
		EditText name = (EditText) saves.findViewById(R.id.etSavesNewName);
		// A hyphen makes the field refuse the whole text. Extra spaces are accepted, and the
		// listed name later shows "My song", trimmed and with inner spaces collapsed.
		name.setText("My-song");
		assertEquals("", name.getText().toString());
		name.setText("  My   song ");
		press(R.id.btnSavesSave, "Composition saved");
		assertEquals(SavesActivity.COMPOSITION_SAVED, shadowOf(saves).getResultCode());

		extended.findViewById(R.id.imageLoad).performClick();
		Intent load = shadowOf(extended).getNextStartedActivityForResult().intent;
		open(load);
		// In load mode the name row and the save button are hidden.
		assertEquals(View.GONE, saves.findViewById(R.id.llSavesName).getVisibility());
		assertEquals(View.GONE, saves.findViewById(R.id.btnSavesSave).getVisibility());
		// Rows read as number, name and today's date in yyyy:MM:dd.
		String today = new SimpleDateFormat("yyyy:MM:dd").format(new Date());
		assertEquals("[1. My song " + today + "]", Host.rows(list()));
		press(R.id.btnSavesLoad, "Select a composition first");
		Host.select(list(), 0);
		press(R.id.btnSavesLoad, "Composition loaded");
		// Passes the saves screen's result to the extended metronome as the answer to its load
		// request, which restores the four parts in order.
		shadowOf(extended).receiveResult(load, shadowOf(saves).getResultCode(), shadowOf(saves).getResultIntent());
		assertEquals("[A x2 100bpm 3/4 emp, ||:, B x1 90bpm 6/8, :|| x3]",
				Host.rows((ListView) extended.findViewById(R.id.lwParts)));
	}

	@Test
	public void compositionsAreNumberedInOrderAndDeleteTakesOneWithItsParts() throws Exception {
		save("One", new Piece("A", 1, 60, 1, 1, false));
		save("Two", new RepriseEnd(2));
		save("Three");
		// Opened without a requestCode, the screen still lists every composition.
		open(new Intent(RuntimeEnvironment.getApplication(), SavesActivity.class));
		String today = new SimpleDateFormat("yyyy:MM:dd").format(new Date());
		assertEquals("[1. One " + today + ", 2. Two " + today + ", 3. Three " + today + "]", Host.rows(list()));

		press(R.id.btnSavesDelete, "Select a composition first");
		Host.select(list(), 0);
		// Deleting the first composition renumbers the rest from 1. The parts table keeps only
		// Two's reprise end with 2 times: One's piece was deleted with it, and Three had no parts.
		press(R.id.btnSavesDelete, "Composition deleted");
		assertEquals("[1. Two " + today + ", 2. Three " + today + "]", Host.rows(list()));
		Cursor parts = new DBHelper(saves).getReadableDatabase().rawQuery("select times from parts", null);
		assertEquals(1, parts.getCount());
		parts.moveToFirst();
		assertEquals(2, parts.getInt(0));

		// Cancel answers CANCELLED.
		saves.findViewById(R.id.btnSavesCancel).performClick();
		assertEquals(SavesActivity.CANCELLED, shadowOf(saves).getResultCode());
	}
}
