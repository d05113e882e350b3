package com.md.musictools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.md.musictools.activity.ExtendedMetronomeActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import md.android.parts.Part;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests need of the host, Robolectric: its looper, its frames, its media player. */
final class Host {

	/** The players that MediaPlayer.create made, newest last; each plays any file, one second long. */
	static List<MediaPlayer> players() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every source reports one second of playback, so any written file can be opened and
		// played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The listener is set on Robolectric's static player settings, so call this before the
		// players are created.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	/** Runs the main looper while the window is drawn, so that the drawer's animations end. */
	static void settle(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Before layout the decor view can be 0 wide or high, and a bitmap of size 0 cannot be
		// made.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		// Sixty 16 ms frames run about a second of looper time, with a draw each frame so the
		// drawer's animation steps advance.
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			decor.draw(new Canvas(bitmap));
		}
	}

	/** Runs the main looper until work of other threads has made the condition true. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Allows 20 seconds of wall-clock time for the other threads before the test fails.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			// Results that other threads post to the main looper only arrive when it runs.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the extended metronome as it comes back after being recreated, with these parts and this selection. */
	static ActivityController<ExtendedMetronomeActivity> extended(int selected, Part... parts) {
		Bundle state = new Bundle();
		// The keys must match those ExtendedMetronomeActivity saves its state under.
		state.putParcelableArrayList("bundle_parts", new ArrayList<Part>(Arrays.asList(parts)));
		state.putInt("bundle_selected_position", selected);
		return Robolectric.buildActivity(ExtendedMetronomeActivity.class).setup(state);
	}

	/** The texts of a list's rows, a row's texts joined by spaces. */
	static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String text = "";
			for (int j = 0; row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++) {
				text += (j > 0 ? " " : "") + ((TextView) ((ViewGroup) row).getChildAt(j)).getText();
			}
			// A row that is a single TextView is read directly; a row group's children are joined.
			rows.add(row instanceof TextView ? ((TextView) row).getText().toString() : text);
		}
		return rows.toString();
	}

	/** Clicks a row of a list, once it is laid out. */
	static void select(ListView list, int position) {
		// Lets the list lay out its rows first, since a click needs a laid-out row.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(position);
	}

	/** Drops the process-wide settings, as a new process would, so they are read again. */
	static void newProcess() throws Exception {
		// Clears the private static field "instance" by reflection; renaming that field breaks
		// this helper.
		Field instance = SettingsHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Reads a MIDI file back, a line for each tempo that notes follow: the tempo, a letter a note
	 * (A the accent, 65; x the beat, 60) and the ticks of the first note, as "120 Axxx 16".
	 */
	static List<String> sections(File file) throws Exception {
		Track track = MidiSystem.getSequence(file).getTracks()[0];
		List<String> sections = new ArrayList<String>();
		String bpm = null;
		StringBuilder notes = new StringBuilder();
		long on = 0, ticks = 0;
		// Runs one step past the last event, where a null message closes the final section.
		for (int i = 0; i <= track.size(); i++) {
			Object message = i < track.size() ? track.get(i).getMessage() : null;
			// Notes gather until the next tempo event (type 0x51); a tempo that no notes follow
			// adds no line.
			if (message == null || message instanceof MetaMessage && ((MetaMessage) message).getType() == 0x51) {
				if (notes.length() > 0) {
					sections.add(bpm + " " + notes + " " + ticks);
				}
				if (message != null) {
					byte[] d = ((MetaMessage) message).getData();
					// The tempo is 3 bytes of microseconds per quarter note: 500000 gives 60000000
					// / 500000 = 120 bpm.
					bpm = String.valueOf(60000000 / (((d[0] & 0xff) << 16) | ((d[1] & 0xff) << 8) | (d[2] & 0xff)));
					notes.setLength(0);
				}
			} else if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_ON) {
				notes.append(((ShortMessage) message).getData1() == 65 ? 'A' : 'x');
				on = track.get(i).getTick();
			} else if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_OFF
					&& notes.length() == 1) {
				ticks = track.get(i).getTick() - on;
			}
		}
		return sections;
	}
}
