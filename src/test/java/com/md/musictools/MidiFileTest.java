/*
 * Checks the MIDI files that MidiFile writes, both by raw bytes and by reading them back through
 * Host.sections. The tests cover the header, the 32-bit track length, note lengths and accents,
 * and the errors for tempo and time signature values out of range. Each file goes to a temporary
 * folder that JUnit removes after the test.
 */
package com.md.musictools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvivik.music.MidiFile;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MidiFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(MidiFile midiFile) throws Exception {
		File file = folder.newFile();
		midiFile.writeToFile(file.getPath());
		return file;
	}

	@Test
	public void headerTrackLengthAndTempoBytes() throws Exception {
		MidiFile midiFile = new MidiFile();
		midiFile.writePartToMIDI(1, 120, 1, 4, false);
		byte[] bytes = Files.readAllBytes(write(midiFile).toPath());
		assertArrayEquals("MThd".getBytes(), Arrays.copyOfRange(bytes, 0, 4));
		// Header length 6, format 1, one track and 16 ticks a quarter note come first, then the
		// track chunk. The track length after it counts every byte past the 22 bytes of the two
		// chunk headers.
		assertArrayEquals(new byte[] { 0, 0, 0, 6, 0, 1, 0, 1, 0, 16, 'M', 'T', 'r', 'k' }, Arrays.copyOfRange(bytes, 4, 18));
		assertEquals(bytes.length - 22, ByteBuffer.wrap(bytes, 18, 4).getInt());
		// after the fixed tempo, key and time signature events: 120 bpm is 500000 µs a quarter note
		assertArrayEquals(new byte[] { 0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20 }, Arrays.copyOfRange(bytes, 43, 50));
	}

	@Test
	public void aFileOver65535BytesIsReadBackWhole() throws Exception {
		File file = folder.newFile();
		// This file is longer than 65535 bytes, so the track length must be held in more than 16
		// bits for the track to be read back whole.
		MidiFile.createSimpleMetronomeFile(file.getPath(), 200, 4, 4, true);
		assertTrue(file.length() > 65535);
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(bytes.length - 22, ByteBuffer.wrap(bytes, 18, 4).getInt());
		// 2000 bars at 120 bpm in 4/4 become 3333 at 200 bpm
		String notes = Host.sections(file).get(0).split(" ")[1];
		assertEquals(4 * 3333, notes.length());
	}

	@Test
	public void noteLengthFollowsTheDenominatorAndTheAccentOpensEachBar() throws Exception {
		int[] denominators = { 1, 2, 4, 8, 16, 32 };
		// With 16 ticks a quarter note, a note lasts 64 divided by the denominator ticks. Two bars
		// of 3 give six notes, and each bar opens with A except in the unaccented 8 case.
		int[] ticks = { 64, 32, 16, 8, 4, 2 };
		MidiFile midiFile = new MidiFile();
		for (int d : denominators) {
			midiFile.writePartToMIDI(2, 60 + d, 3, d, d != 8);
		}
		String[] expected = new String[denominators.length];
		for (int i = 0; i < denominators.length; i++) {
			int d = denominators[i];
			expected[i] = (60 + d) + (d != 8 ? " AxxAxx " : " xxxxxx ") + ticks[i];
		}
		assertEquals(Arrays.asList(expected), Host.sections(write(midiFile)));
	}

	@Test
	public void tempoNumeratorAndDenominatorOutOfRangeThrow() {
		// Each row is tempo, numerator and denominator, and each breaks one rule and must throw
		// the matching message. A denominator of 3 fails, while 4 passes.
		int[][] wrong = { { 0, 4, 4 }, { 1001, 4, 4 }, { 120, 0, 4 }, { 120, 33, 4 }, { 120, 4, 3 } };
		String[] messages = { "Not valid tempo", "Not valid tempo", "Not valid tempo signature numerator",
				"Not valid tempo signature numerator", "Not valid tempo signature denominator" };
		for (int i = 0; i < wrong.length; i++) {
			try {
				new MidiFile().writePartToMIDI(1, wrong[i][0], wrong[i][1], wrong[i][2], true);
				fail(Arrays.toString(wrong[i]));
			} catch (Exception e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
	}
}
