/*
 * Static helpers that read, check, and step integer values typed into EditText fields, reporting
 * problems as short toasts. They also start playback of a MIDI file on a new MediaPlayer.
 */
package md.android;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

public class UtilityClass {
	
	public final static int TEMPO_MIN_VALUE = 60;
	public final static int TEMPO_MAX_VALUE = 400;
	public final static int TIMES_MIN_VALUE = 1;
	public final static int TIMES_MAX_VALUE = 1000;
	
	/**
	 * Returns the parsed value when it lies within [minValue, maxValue] and -1 otherwise. An
	 * out-of-range value is rewritten to the nearest bound; for example "450" with bounds 60 and
	 * 400 shows the high-limit toast, sets the text to "400" and returns -1. Text that does not
	 * parse only shows a toast. A -1 result means failure only while minValue is above -1.
	 */
	public static int checkAndGetValue(Activity activity, EditText et, int minValue, int maxValue,
			int resIdErrNotValid, int resIdErrLessMin, int resIdErrHighMax) {
		int result = -1;
		try {
			int value = Integer.parseInt(et.getText().toString());
			if (value > maxValue) {
				Toast.makeText(activity, resIdErrHighMax, Toast.LENGTH_SHORT).show();
				et.setText(Integer.toString(maxValue));
			} else if (value < minValue) {
				Toast.makeText(activity, resIdErrLessMin, Toast.LENGTH_SHORT).show();
				et.setText(Integer.toString(minValue));
			} else {
				result = value;
			}
		} catch (Exception e) {
			Toast.makeText(activity, resIdErrNotValid, Toast.LENGTH_SHORT).show();			
		}
		return result;
	}
	
	/**
	 * Adds one only while the value is below maxValue, so a field reading 400 with max 400 is left
	 * as it is. Text that does not parse shows a toast and changes nothing.
	 */
	public static void incValue(Activity activity, EditText et,
			int maxValue, int resIdErrNotValid) {
		try {
			int value = Integer.parseInt(et.getText().toString());
			if (value < maxValue) {
				value++;
				et.setText(Integer.toString(value));
			}
		} catch (Exception e) {
			Toast.makeText(activity, resIdErrNotValid, Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * Mirrors incValue, stopping at minValue.
	 */
	public static void decValue(Activity activity, EditText et,
			int minValue, int resIdErrNotValid) {
		try {
			int value = Integer.parseInt(et.getText().toString());
			if (value > minValue) {
				value--;
				et.setText(Integer.toString(value));
			}
		} catch (Exception e) {
			Toast.makeText(activity, resIdErrNotValid, Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * The player passed in is released first. Callers must replace their reference with the
	 * returned one, which may be null, and must not use the old player again.
	 */
	public static MediaPlayer playMidiFile(Context ctx, MediaPlayer mp, String pathToFile) {
		releaseMediaPlayer(mp);
		// the media player runs in another process and must be able to read the file
		File f = new File(pathToFile);
		f.setReadable(true, false);
		// MediaPlayer.create returns null when the file cannot be prepared; then nothing plays and
		// null is returned.
		MediaPlayer new_mp = MediaPlayer.create(ctx, Uri.parse("file://" + pathToFile));
		if (new_mp != null) {
			new_mp.setVolume(1.0f, 1.0f);
			new_mp.start();
		}
		return new_mp;
	}
	
	/**
	 * Null is accepted, so callers can pass a player that was never created.
	 */
	public static void releaseMediaPlayer(MediaPlayer mp) {
		if (mp != null) {
			mp.release();
		}
	}
	
}
