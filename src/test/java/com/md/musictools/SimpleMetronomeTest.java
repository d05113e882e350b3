/*
 * Checks the metronome screen under Robolectric by clicking its buttons, setting its spinners and
 * tempo field, and reading back toasts, dialogs, media players and the MIDI file written to the
 * cache directory. Each test gets a freshly built activity from start(), and one test calls
 * start() again to get a second instance and see what it restores. Helpers from Host wait on
 * asynchronous results and read the written file's sections.
 */
package com.md.musictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.md.musictools.activity.SimpleMetronomeActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimpleMetronomeTest {

	/**
	 * Kept so a test can end the activity's lifecycle itself before start() builds a new one.
	 */
	private ActivityController<SimpleMetronomeActivity> controller;
	private SimpleMetronomeActivity activity;
	private EditText tempo;

	@Before
	public void start() throws Exception {
		Host.newProcess();
		controller = Robolectric.buildActivity(SimpleMetronomeActivity.class).setup();
		activity = controller.get();
		tempo = (EditText) activity.findViewById(R.id.etTempo);
	}

	/**
	 * Idling the main looper lets the spinner's selection callback run before the next step reads
	 * or stores the setting.
	 */
	private void select(int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachSettingIsStoredAndComesBackOnTheNextStart() throws Exception {
		// The default tempo is 120 on a first start.
		assertEquals("120", tempo.getText().toString());
		tempo.setText("150");
		// The up button turns 150 into 151; the 401 typed afterwards is never confirmed by a
		// button or by play.
		activity.findViewById(R.id.btnUpTempo).performClick();
		tempo.setText("401");
		select(R.id.spinTimeSignatureNumerator, 2);
		select(R.id.spinTimeSignatureDenominator, 3);
		((CheckBox) activity.findViewById(R.id.cbEmphasizeFirstBeat)).setChecked(false);
		// Takes the activity through pause, stop and destroy before the second start.
		controller.pause().stop().destroy();

		Host.newProcess();
		start();
		// The restored 151 shows that the last clicked value is stored, not the unconfirmed 401
		// left in the field.
		assertEquals("151", tempo.getText().toString());
		// Positions are zero-based, so position 2 reads back as "3" and position 3 reads back as
		// "8".
		assertEquals("3", ((Spinner) activity.findViewById(R.id.spinTimeSignatureNumerator)).getSelectedItem());
		assertEquals("8", ((Spinner) activity.findViewById(R.id.spinTimeSignatureDenominator)).getSelectedItem());
		assertFalse(((CheckBox) activity.findViewById(R.id.cbEmphasizeFirstBeat)).isChecked());
	}

	@Test
	public void playWritesTheMetronomeAndPlaysItUntilStop() throws Exception {
		// The list is taken before the click, so the wait below sees the player that the click
		// adds.
		List<MediaPlayer> players = Host.players();
		tempo.setText("150");
		select(R.id.spinTimeSignatureNumerator, 2);
		select(R.id.spinTimeSignatureDenominator, 3);
		activity.findViewById(R.id.imagePlay).performClick();
		Host.await(() -> players.size() == 1 && players.get(0).isPlaying());

		String section = Host.sections(new File(activity.getCacheDir(), "TempFileSM.mid")).get(0);
		// The section text is the assertion message, so a failure prints what was written.
		assertTrue(section, section.startsWith("150 AxxAxxAxx") && section.endsWith("x 8"));
		activity.findViewById(R.id.imageStop).performClick();
		// Stop is expected to release the player, which leaves its shadow in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void aFileThatCannotBeWrittenOrPreparedClosesTheDialogAndPlaysNothing() throws Exception {
		File file = new File(activity.getCacheDir(), "TempFileSM.mid");
		// A directory at the file's path makes the write fail.
		assertTrue(file.mkdirs());
		activity.findViewById(R.id.imagePlay).performClick();
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertTrue(file.delete());
		// With no media info, the player's prepare step fails even though the file is now written.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		activity.findViewById(R.id.imagePlay).performClick();
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(file.isFile());
		// Stop is pressed after the failed preparation.
		activity.findViewById(R.id.imageStop).performClick();
	}

	@Test
	public void theTempoButtonsStopAtTheRangeAndPlayRefusesATempoOutsideIt() {
		String[] texts = { "400", "60", "x" };
		int[] buttons = { R.id.btnUpTempo, R.id.btnDownTempo, R.id.btnUpTempo };
		// Text at a bound, or text that is not a number, is left unchanged by the tempo buttons.
		String[] after = { "400", "60", "x" };
		for (int i = 0; i < texts.length; i++) {
			tempo.setText(texts[i]);
			activity.findViewById(buttons[i]).performClick();
			assertEquals(after[i], tempo.getText().toString());
		}
		assertEquals("The tempo is not a number", ShadowToast.getTextOfLatestToast());

		String[] wrong = { "59", "401", "" };
		String[] toasts = { "The tempo is below 60", "The tempo is above 400", "The tempo is not a number" };
		// Play clamps an out-of-range tempo to the nearest bound but leaves non-numeric text as it
		// is.
		String[] corrected = { "60", "400", "" };
		for (int i = 0; i < wrong.length; i++) {
			tempo.setText(wrong[i]);
			activity.findViewById(R.id.imagePlay).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(corrected[i], tempo.getText().toString());
		}
		// None of the refused plays writes the file.
		assertFalse(new File(activity.getCacheDir(), "TempFileSM.mid").exists());
	}
}
