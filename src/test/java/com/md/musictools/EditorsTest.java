/*
 * Checks the two part editors. Each editor is started with the part to edit, the tests type into
 * its fields and press its buttons, and then they read the result code and the part returned in
 * the result intent. The activity field holds the screen under test and start replaces it, so
 * field and press always act on the latest editor. press resets the toast shadow first, so an
 * expected null toast means the press showed none.
 */
package com.md.musictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.md.musictools.activity.PieceEditActivity;
import com.md.musictools.activity.RepriseEndEditActivity;

import md.android.parts.Part;
import md.android.parts.Piece;
import md.android.parts.RepriseEnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

	private Activity activity;

	/**
	 * Puts the part under its own class's canonical name, the same key the editor's result uses
	 * for the part it returns.
	 */
	private <T extends Activity> void start(Class<T> editor, Part part) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
				.putExtra(part.getClass().getCanonicalName(), part);
		activity = Robolectric.buildActivity(editor, intent).setup().get();
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	/** Types the text into the field, presses the button and expects the field's text and the toast after it. */
	private void press(int fieldId, int buttonId, String text, String after, String toast) {
		ShadowToast.reset();
		field(fieldId).setText(text);
		activity.findViewById(buttonId).performClick();
		assertEquals(after, field(fieldId).getText().toString());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// None of these presses may close the editor; only a valid save finishes it.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void thePieceEditorChecksEachFieldAndReturnsThePiece() {
		start(PieceEditActivity.class, new Piece("Intro", 2, 100, 3, 8, false));
		assertEquals("Intro", field(R.id.etPieceEditName).getText().toString());
		assertEquals("3", ((Spinner) activity.findViewById(R.id.spinPieceEditNumerator)).getSelectedItem());
		assertEquals("8", ((Spinner) activity.findViewById(R.id.spinPieceEditDenominator)).getSelectedItem());
		assertFalse(((CheckBox) activity.findViewById(R.id.cbPieceEditEmphasizeFirstBeat)).isChecked());

		// A name with a hyphen is refused whole, so the field stays empty and saving asks for a
		// name. The next text keeps only its first 12 characters, "Verse 2 of 1".
		press(R.id.etPieceEditName, R.id.btnPieceEditSave, "A-b", "", "Enter a name for the piece");
		field(R.id.etPieceEditName).setText("Verse 2 of 12345");
		assertEquals("Verse 2 of 1", field(R.id.etPieceEditName).getText().toString());
		// Up at 1000 times and down at tempo 60 leave the field as it is and show no toast. Saving
		// moves 0 times up to 1 and tempo 401 down to 400, shows the reason and does not close the
		// editor.
		press(R.id.etPieceEditTimes, R.id.btnPieceEditUpTimes, "1000", "1000", null);
		press(R.id.etPieceEditTimes, R.id.btnPieceEditSave, "0", "1", "Times is below 1");
		press(R.id.etPieceEditTempo, R.id.btnPieceEditDownTempo, "60", "60", null);
		press(R.id.etPieceEditTempo, R.id.btnPieceEditSave, "401", "400", "The tempo is above 400");
		// Times was moved to 1 above and is raised to 1000 again, so the save below checks that
		// the top value is kept.
		field(R.id.etPieceEditTimes).setText("1000");

		((Spinner) activity.findViewById(R.id.spinPieceEditNumerator)).setSelection(4);
		((CheckBox) activity.findViewById(R.id.cbPieceEditEmphasizeFirstBeat)).setChecked(true);
		// Spinner position 4 holds numerator 5 here, so the returned caption reads 5/8, with emp
		// for the checked box.
		activity.findViewById(R.id.btnPieceEditSave).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(PieceEditActivity.SAVED, shadowOf(activity).getResultCode());
		Piece piece = shadowOf(activity).getResultIntent().getParcelableExtra(Piece.class.getCanonicalName());
		assertEquals("Verse 2 of 1 x1000 400bpm 5/8 emp", piece.getCaption());

		// A fresh editor is started. Cancel finishes it with CANCELLED and a result intent that
		// has no extras.
		start(PieceEditActivity.class, new Piece("Intro", 2, 100, 3, 8, false));
		activity.findViewById(R.id.btnPieceEditCancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(PieceEditActivity.CANCELLED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent().getExtras());
	}

	@Test
	public void theRepriseEndEditorChecksTimesAndReturnsTheRepriseEnd() {
		start(RepriseEndEditActivity.class, new RepriseEnd(2));
		assertEquals("2", field(R.id.etRepriseEndEditTimes).getText().toString());
		// Down at 1 keeps 1. Saving 1001 brings it to 1000 with a toast. A 4 pressed up once
		// becomes 5, which the saved part carries.
		press(R.id.etRepriseEndEditTimes, R.id.btnRepriseEndEditDownTimes, "1", "1", null);
		press(R.id.etRepriseEndEditTimes, R.id.btnRepriseEndEditSave, "1001", "1000", "Times is above 1000");
		field(R.id.etRepriseEndEditTimes).setText("4");
		activity.findViewById(R.id.btnRepriseEndEditUpTimes).performClick();
		activity.findViewById(R.id.btnRepriseEndEditSave).performClick();
		assertEquals(RepriseEndEditActivity.SAVED, shadowOf(activity).getResultCode());
		RepriseEnd repriseEnd = shadowOf(activity).getResultIntent().getParcelableExtra(RepriseEnd.class.getCanonicalName());
		assertEquals(5, repriseEnd.getTimes());

		start(RepriseEndEditActivity.class, new RepriseEnd(2));
		activity.findViewById(R.id.btnRepriseEndEditCancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(RepriseEndEditActivity.CANCELLED, shadowOf(activity).getResultCode());
	}
}
