/*
 * Single-setting metronome screen: the user sets tempo, time signature and first-beat emphasis,
 * and play writes a MIDI file to the cache directory and plays it. Each control starts from the
 * SettingsHandler shared instance and writes its changes back, so values carry over between
 * visits. Playback builds the file on a worker thread behind a non-cancelable progress dialog,
 * then passes the path to UtilityClass.playMidiFile on the UI thread. The returned MediaPlayer is
 * kept in a field so the stop button and onStop can hand it to releaseMediaPlayer.
 */
package com.md.musictools.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvivik.music.MidiFile;
import com.md.musictools.R;
import com.md.musictools.SettingsHandler;

import md.android.MenuListAdapter;
import md.android.UtilityClass;

public class SimpleMetronomeActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = "SimpleMetronomeActivity";

	private EditText etTempo;
	private CheckBox cbEmphasize;
	private Spinner spinNumerator;
	private Spinner spinDenominator;
	/**
	 * Null until the first play; afterwards it holds the player returned by playMidiFile, which is
	 * passed back in on the next play.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		rootActivity = true;
		super.onCreate(savedInstanceState);

		// mark menu item
		MenuListAdapter.setCheckedMenuItem(MenuListAdapter.MENU_ITEM_SIMPLE_METRONOME);
		setTitle(R.string.simple_metronome_tw_title);
		setContent(R.layout.simple_metronome);

		SettingsHandler settingsHandler = SettingsHandler.sharedInstance();

		// up tempo
		Button btnUpTempo = (Button) findViewById(R.id.btnUpTempo);
		btnUpTempo.setOnClickListener(this);

		// down tempo
		Button btnDownTempo = (Button) findViewById(R.id.btnDownTempo);
		btnDownTempo.setOnClickListener(this);

		// play button
		ImageButton btnStart = (ImageButton) findViewById(R.id.imagePlay);
		btnStart.setOnClickListener(this);

		// stop button
		ImageButton btnStop = (ImageButton) findViewById(R.id.imageStop);
		btnStop.setOnClickListener(this);

		// tempo
		etTempo = (EditText) findViewById(R.id.etTempo);
		// Concatenating with "" turns the stored int into text for the field.
		etTempo.setText("" + settingsHandler.getSmTempo());
		etTempo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Only whole numbers within the tempo limits are saved; an out-of-range number
					// stays in the field unsaved, and non-numeric text, including an empty field,
					// throws NumberFormatException, which is printed and ignored.
					int tempo = Integer.parseInt(s.toString());

					if (tempo >= UtilityClass.TEMPO_MIN_VALUE && tempo <= UtilityClass.TEMPO_MAX_VALUE) {
						SettingsHandler.sharedInstance().setSmTempo(tempo);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		etTempo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Clears focus on Done or Next; returning false leaves the event unconsumed, so
				// the default editor action still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
				}

				return false;
			}
		});

		// emphasize
		cbEmphasize = (CheckBox) findViewById(R.id.cbEmphasizeFirstBeat);
		cbEmphasize.setChecked(settingsHandler.getSmAccentuation());
		cbEmphasize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingsHandler.sharedInstance().setSmAccentuation(isChecked);
			}
		});

		// time signature: numerator
		spinNumerator = (Spinner) findViewById(R.id.spinTimeSignatureNumerator);
		// Choices are "1" to "32", so spinner position p stands for numerator p + 1, and the
		// position itself is what gets saved.
		CharSequence[] csNumerator = new CharSequence[32];
		for (int i = 0; i < 32; i++) {
			csNumerator[i] = String.valueOf(i + 1);
		}
		ArrayAdapter<CharSequence> adapterNumerator = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, csNumerator);
		adapterNumerator.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinNumerator.setAdapter(adapterNumerator);
		spinNumerator.setSelection(settingsHandler.getSmTempoNumeratorIndex());
		spinNumerator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SettingsHandler.sharedInstance().setSmTempoNumeratorIndex(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// time signature: denominator
		spinDenominator = (Spinner) findViewById(R.id.spinTimeSignatureDenominator);
		// startPlayback parses these labels with Integer.parseInt, so every entry in the resource
		// array must be a plain integer.
		ArrayAdapter<CharSequence> adapterDenominator = ArrayAdapter.createFromResource(this, R.array.metronome_arr_tempo_denominator, android.R.layout.simple_spinner_item);
		adapterDenominator.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinDenominator.setAdapter(adapterDenominator);
		spinDenominator.setSelection(settingsHandler.getSmTempoDenominatorIndex());
		spinDenominator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SettingsHandler.sharedInstance().setSmTempoDenominatorIndex(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hands the player to UtilityClass.releaseMediaPlayer when the activity stops, the same
		// call the stop button makes.
		UtilityClass.releaseMediaPlayer(mediaPlayer);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imagePlay:
				startPlayback();
				break;

			case R.id.imageStop:
				UtilityClass.releaseMediaPlayer(mediaPlayer);
				break;

			case R.id.btnDownTempo:
				// Down and up step the field within the tempo limits through UtilityClass; the
				// text watcher then saves any in-range result.
				UtilityClass.decValue(this, etTempo, UtilityClass.TEMPO_MIN_VALUE, R.string.toast_tempo_wrong_value);
				break;

			case R.id.btnUpTempo:
				UtilityClass.incValue(this, etTempo, UtilityClass.TEMPO_MAX_VALUE, R.string.toast_tempo_wrong_value);
				break;
		}
	}

	/**
	 * Playback starts only when checkAndGetValue did not return -1; the spinners' selected labels
	 * are then parsed, so choosing "7" and "8" gives 7/8.
	 */
	private void startPlayback() {

		// init variables
		int tempo = UtilityClass.checkAndGetValue(this, etTempo, UtilityClass.TEMPO_MIN_VALUE, UtilityClass.TEMPO_MAX_VALUE, R.string.toast_tempo_wrong_value, R.string.toast_tempo_value_too_low, R.string.toast_tempo_value_too_high);

		// monitoring user input
		if (tempo != -1) {
			final int tempoNumerator = Integer.parseInt(spinNumerator.getSelectedItem().toString());
			final int tempoDenominator = Integer.parseInt(spinDenominator.getSelectedItem().toString());
			final boolean emphasize = cbEmphasize.isChecked();

			final ProgressDialog dialog = new ProgressDialog(this);
			// The dialog cannot be dismissed by the user. It is cancelled once the thread below
			// ends, whether or not the file could be written.
			dialog.setCancelable(false);
			dialog.show();

			// generate the MIDI file off the UI thread, then play it
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// If the cache directory is missing or not writable, nothing plays and only a
					// debug line is logged.
					if (getCacheDir().exists() && getCacheDir().canWrite()) {
						try {
							// The same file name is used for every play, so each play overwrites
							// the previous file.
							final String filePath = getCacheDir().getCanonicalPath() + "/TempFileSM.mid";

							MidiFile.createSimpleMetronomeFile(filePath, tempo, tempoNumerator, tempoDenominator, emphasize);

							// The player is created and stored on the UI thread, the same thread
							// on which the stop button and onStop read the field.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mediaPlayer = UtilityClass.playMidiFile(SimpleMetronomeActivity.this, mediaPlayer, filePath);
								}
							});
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						Log.d(tag, "can't create file");
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.cancel();
						}
					});
				}
			});
			thread.start();
		}
	}
}
