/*
 * Exercises the extended metronome's list of parts, its editors and its playback. start brings the
 * screen up through Host.extended, as if restored with the given parts and selection. click and
 * choose press a view, or a button of the latest dialog, and then run the main looper. answer
 * stands in for an editor screen by replying to the intent the activity started for a result.
 * Playback is checked by reading back tempFileEM.mid in the cache through Host.sections, and by
 * the states of the players that Host.players records.
 */
package com.md.musictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import com.md.musictools.activity.ExtendedMetronomeActivity;
import com.md.musictools.activity.PieceEditActivity;
import com.md.musictools.activity.RepriseEndEditActivity;
import com.md.musictools.activity.SavesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import md.android.ChoosePlaybackBeginDialog;
import md.android.DataAdapter;
import md.android.parts.Part;
import md.android.parts.Piece;
import md.android.parts.RepriseEnd;
import md.android.parts.RepriseStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ExtendedMetronomeTest {

	private ActivityController<ExtendedMetronomeActivity> controller;
	private ExtendedMetronomeActivity activity;

	/**
	 * A selection of -1 means no row is selected.
	 */
	private void start(int selected, Part... parts) {
		controller = Host.extended(selected, parts);
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button of the dialog shown last and lets the main looper deliver what the click
	 * posts.
	 */
	private void choose(int dialogButtonId) {
		ShadowDialog.getLatestDialog().findViewById(dialogButtonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.lwParts);
	}

	private String captions() {
		return Host.rows(list());
	}

	private int selected() {
		return ((DataAdapter) list().getAdapter()).getSelected();
	}

	private void select(int position) {
		Host.select(list(), position);
	}

	/** Answers the screen that the activity started for a result, and returns what it was given. */
	private Intent answer(Class<?> editor, int resultCode, Part part) {
		// Takes the latest intent started for a result, checks that it went to the expected
		// editor, and answers it with the given code and the part under its class's canonical
		// name. The returned intent shows what the editor was given to edit.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(editor.getName(), started.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(started.intent, resultCode,
				new Intent().putExtra(part.getClass().getCanonicalName(), part));
		return started.intent;
	}

	@Test
	public void partsAreAddedEditedMovedAndDeletedAndSurviveRecreation() {
		start(-1);
		click(R.id.imageButtonAddPiece);
		choose(R.id.btnChoosePiece);
		// A new piece reaches the editor as the default Piece 0 x1 120bpm 4/4 emp, and a new
		// reprise end with 2 times. The saved answers replace those defaults.
		Intent editor = answer(PieceEditActivity.class, PieceEditActivity.SAVED, new Piece("Intro", 2, 100, 3, 4, true));
		assertEquals("Piece 0 x1 120bpm 4/4 emp",
				((Piece) editor.getParcelableExtra(Piece.class.getCanonicalName())).getCaption());
		click(R.id.imageButtonAddPiece);
		// With nothing selected, the reprise end is added at the end of the list. After row 0 is
		// selected, the reprise start is inserted right after it and appears at once, with no
		// editor to answer.
		choose(R.id.btnChooseRepriseEnd);
		editor = answer(RepriseEndEditActivity.class, RepriseEndEditActivity.SAVED, new RepriseEnd(3));
		assertEquals(2, ((RepriseEnd) editor.getParcelableExtra(RepriseEnd.class.getCanonicalName())).getTimes());
		select(0);
		click(R.id.imageButtonAddPiece);
		choose(R.id.btnChooseRepriseStart);
		assertEquals("[Intro x2 100bpm 3/4 emp, ||:, :|| x3]", captions());

		// Edit acts on the selected row, which is still 0 after the insert, and then on row 2.
		click(R.id.imageButtonEditPiece);
		answer(PieceEditActivity.class, PieceEditActivity.SAVED, new Piece("Verse", 4, 90, 6, 8, false));
		select(2);
		click(R.id.imageButtonEditPiece);
		answer(RepriseEndEditActivity.class, RepriseEndEditActivity.SAVED, new RepriseEnd(4));
		assertEquals("[Verse x4 90bpm 6/8, ||:, :|| x4]", captions());

		// Row 2 is last, so moving it down changes nothing, while moving it up swaps it with row 1
		// and the selection follows to 1. At row 0 moving up does nothing, and delete removes that
		// row and clears the selection.
		click(R.id.imageButtonMoveDownPiece);
		click(R.id.imageButtonMoveUpPiece);
		assertEquals("[Verse x4 90bpm 6/8, :|| x4, ||:]", captions());
		assertEquals(1, selected());
		select(0);
		click(R.id.imageButtonMoveUpPiece);
		click(R.id.imageButtonDeletePiece);
		assertEquals("[:|| x4, ||:]", captions());
		assertEquals(-1, selected());

		select(1);
		// Recreation keeps both the list and the selected row.
		controller.recreate();
		activity = controller.get();
		assertEquals("[:|| x4, ||:]", captions());
		assertEquals(1, selected());
	}

	@Test
	public void playbackWritesEachPieceAndRepeatsTheRepriseFromTheBeginningOrTheSelectedPart() throws Exception {
		// Set up before start, so that every player the activity creates is recorded and plays any
		// file for one second.
		List<MediaPlayer> players = Host.players();
		// Row 4 is C and is selected, so play first asks where to start.
		start(4, new Piece("A", 1, 100, 3, 4, true), new RepriseStart(), new Piece("B", 1, 200, 2, 8, false),
				new RepriseEnd(2), new Piece("C", 2, 150, 1, 2, true));
		File file = new File(activity.getCacheDir(), "tempFileEM.mid");
		click(R.id.imagePlay);
		choose(R.id.btnStartPosDialogFromBegin);
		Host.await(() -> players.size() == 1 && players.get(0).isPlaying());
		// A, x1 in 3/4 with emphasis, gives one bar Axx of quarter notes at 16 ticks. The reprise
		// plays B twice, each pass with a tempo event of its own, as eighth notes of 8 ticks. C,
		// x2 in 1/2, gives two accented half notes of 32 ticks.
		assertEquals("[100 Axx 16, 200 xx 8, 200 xx 8, 150 AA 32]", Host.sections(file).toString());

		click(R.id.imagePlay);
		choose(R.id.btnStartPosDialogFromSelected);
		Host.await(() -> players.size() == 2 && players.get(1).isPlaying());
		// From the selected part only C is written. The first player is in END before the second
		// plays, and stop puts the second in END too.
		assertEquals("[150 AA 32]", Host.sections(file).toString());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		click(R.id.imageStop);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void nestedReprisesMultiplyAndAnUnmatchedEndRepeatsNothing() throws Exception {
		List<MediaPlayer> players = Host.players();
		// With nothing selected, play starts without the dialog. The first end repeats B twice,
		// the next repeats A B B three times, and the last end has no start left, so it repeats
		// nothing: A B B plays three times.
		start(-1, new RepriseStart(), new Piece("A", 1, 100, 1, 4, false), new RepriseStart(),
				new Piece("B", 1, 200, 1, 4, false), new RepriseEnd(2), new RepriseEnd(3), new RepriseEnd(5));
		click(R.id.imagePlay);
		Host.await(() -> players.size() == 1);
		String abb = "100 x 16, 200 x 16, 200 x 16";
		assertEquals("[" + abb + ", " + abb + ", " + abb + "]",
				Host.sections(new File(activity.getCacheDir(), "tempFileEM.mid")).toString());
	}

	@Test
	public void aChoiceDialogClosedWithoutAButtonChoosesNothing() {
		start(-1);
		click(R.id.imageButtonAddPiece);
		choose(R.id.btnChoosePiece);
		// Takes the editor started by the first add, so the later null check sees only what the
		// cancelled dialog did.
		shadowOf(activity).getNextStartedActivityForResult();
		click(R.id.imageButtonAddPiece);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// The playback dialog's cancel listener also runs when a button closes the dialog, and it
		// reads the chosen state then. After the dialog is shown again and cancelled without a
		// button, the state read is 0.
		ChoosePlaybackBeginDialog dialog = new ChoosePlaybackBeginDialog(activity);
		int[] chosen = new int[1];
		dialog.getDialog().setOnCancelListener(d -> chosen[0] = dialog.getReturnState());
		dialog.show();
		choose(R.id.btnStartPosDialogFromBegin);
		assertEquals(ChoosePlaybackBeginDialog.START_FROM_BEGINNING, chosen[0]);
		dialog.show();
		dialog.getDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, chosen[0]);
	}

	@Test
	public void aLoadedListStartsWithNothingSelected() {
		// A selection of 3 is set up so that loading has one to clear.
		start(3, new RepriseStart(), new Piece("A", 1, 100, 3, 4, true), new RepriseEnd(2), new Piece("B", 1, 100, 3, 4, true));
		click(R.id.imageLoad);
		Intent saves = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The load screen is started with COMPOSITION_LOAD as its requestCode extra. Its answer
		// carries the loaded parts under "parts".
		assertEquals(SavesActivity.COMPOSITION_LOAD, saves.getIntExtra("requestCode", -1));
		ArrayList<Part> loaded = new ArrayList<Part>(Arrays.asList(new Piece("C", 1, 60, 1, 1, false)));
		shadowOf(activity).receiveResult(saves, SavesActivity.COMPOSITION_LOADED,
				new Intent().putParcelableArrayListExtra("parts", loaded));
		// Loading clears the selection, so delete, edit and move up then leave the loaded list as
		// it is.
		assertEquals(-1, selected());
		click(R.id.imageButtonDeletePiece);
		click(R.id.imageButtonEditPiece);
		click(R.id.imageButtonMoveUpPiece);
		assertEquals("[C x1 60bpm 1/1]", captions());
	}
}
