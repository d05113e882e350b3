/*
 * Edits one Piece received under Piece's canonical class name and returns a new Piece under the
 * same key with SAVED, or CANCELLED with an empty intent. The fields start from the incoming
 * piece. The plus and minus buttons step times and tempo through UtilityClass within its TIMES and
 * TEMPO limits. Save checks the name, times and tempo in that order and stops at the first
 * failure.
 */
package com.md.musictools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.md.musictools.R;

import md.android.UtilityClass;
import md.android.parts.Piece;

public class PieceEditActivity extends BaseActivity implements View.OnClickListener {
	
	//Request and return codes
	public static final int CREATE = 20;
	/**
	 * Request codes tell the caller whether to insert the result or replace the selected part.
	 */
	public static final int EDIT = 10;
	/**
	 * The same result values appear in RepriseEndEditActivity, so callers tell them apart by
	 * request code.
	 */
	public static final int SAVED = 1;
	public static final int CANCELLED = 2;
	
	private EditText etName, etTimes, etTempo;
	private Spinner spinNumerator, spinDenominator;
	private CheckBox cbEmphasize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		rootActivity = false;
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.piece_edit_title);
		setContent(R.layout.piece_edit);
		
		//getting data from intent
		Intent intent = getIntent();
		// The caller must supply a Piece under this key, since every field below is filled from
		// it.
		Piece piece = intent.getParcelableExtra(Piece.class.getCanonicalName());
		
		//name edit text including filters
		etName = (EditText) findViewById(R.id.etPieceEditName);
		etName.setText(piece.getName());
		//filters
		InputFilter filter = new InputFilter() {
			// Rejects the whole inserted text if any character is not a letter, digit or space:
			// returning "" drops it all, so pasting "ab-c" inserts nothing. Returning null keeps
			// the input unchanged.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i)) && !(source.charAt(i) == ' ')){
						return "";
					}
				}
				return null;
			}
		};
		// Besides the character filter, names are capped at 12 characters.
		etName.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(12)});
		
		//times edit text
		etTimes = (EditText) findViewById(R.id.etPieceEditTimes);
		etTimes.setText(String.valueOf(piece.getTimes()));
		//tempo edit text
		etTempo = (EditText) findViewById(R.id.etPieceEditTempo);
		etTempo.setText(String.valueOf(piece.getTempo()));
		
		//numerator spinner
		spinNumerator = (Spinner) findViewById(R.id.spinPieceEditNumerator);
		// Numerator choices are "1" to "32", so numerator n sits at index n - 1; 4 selects index
		// 3.
		CharSequence[] csNumerator = new CharSequence[32];
		for (int i = 0; i < 32; i++){
			csNumerator[i] = String.valueOf(i + 1);
		}	
		ArrayAdapter<CharSequence> adapterNumerator = new ArrayAdapter<CharSequence>(this, 
						          android.R.layout.simple_spinner_item, csNumerator);
		adapterNumerator.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		spinNumerator.setAdapter(adapterNumerator);
		spinNumerator.setSelection(piece.getSignatureNumerator() - 1);
		
		//denominator spinner
		spinDenominator = (Spinner) findViewById(R.id.spinPieceEditDenominator);		
		ArrayAdapter<CharSequence> adapterDenominator = ArrayAdapter.createFromResource(this, 
														R.array.metronome_arr_tempo_denominator,
														android.R.layout.simple_spinner_item);
		adapterDenominator.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		spinDenominator.setAdapter(adapterDenominator);	
		// The denominator is found by its string value in the resource array rather than by index.
		spinDenominator.setSelection(adapterDenominator.getPosition(String.valueOf(piece.getSignatureDenominator())));
				
		//emphasize first beat check box
		cbEmphasize = (CheckBox) findViewById(R.id.cbPieceEditEmphasizeFirstBeat);
		cbEmphasize.setChecked(piece.isEmphasize());
		
		//buttons onClickListeners
		Button btnPieceEditUpTimes = (Button) findViewById(R.id.btnPieceEditUpTimes);
		btnPieceEditUpTimes.setOnClickListener(this);
		
		Button btnPieceEditDownTimes = (Button) findViewById(R.id.btnPieceEditDownTimes);
		btnPieceEditDownTimes.setOnClickListener(this);
		
		Button btnPieceEditUpTempo = (Button) findViewById(R.id.btnPieceEditUpTempo);
		btnPieceEditUpTempo.setOnClickListener(this);
		
		Button btnPieceEditDownTempo = (Button) findViewById(R.id.btnPieceEditDownTempo);
		btnPieceEditDownTempo.setOnClickListener(this);
		
		Button btnSave = (Button) findViewById(R.id.btnPieceEditSave);
		btnSave.setOnClickListener(this);
		
		Button btnCancel = (Button) findViewById(R.id.btnPieceEditCancel);
		btnCancel.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only Save and Cancel use this intent; the step buttons ignore it.
		final Intent intent = new Intent();
		
		switch (v.getId()){
		case R.id.btnPieceEditDownTimes:{
			UtilityClass.decValue(this, etTimes, UtilityClass.TIMES_MIN_VALUE, R.string.toast_times_wrong_value);
			break;
		}
		case R.id.btnPieceEditUpTimes:{
			UtilityClass.incValue(this, etTimes, UtilityClass.TIMES_MAX_VALUE, R.string.toast_times_wrong_value);
			break;
		}
		case R.id.btnPieceEditDownTempo:{
			UtilityClass.decValue(this, etTempo, UtilityClass.TEMPO_MIN_VALUE, R.string.toast_tempo_wrong_value);
			break;
		}
		case R.id.btnPieceEditUpTempo:{
			UtilityClass.incValue(this, etTempo, UtilityClass.TEMPO_MAX_VALUE, R.string.toast_tempo_wrong_value);
			break;
		}
		
		case R.id.btnPieceEditSave:{
			//checking name edit text for blank
			final String name = etName.getText().toString();
			// An empty name is refused; the input filter already limits which characters can
			// appear.
			if (name.length() == 0){
				Toast.makeText(this, R.string.piece_edit_toast_piece_name_null, Toast.LENGTH_SHORT).show();
				break;
			}
			//checking and getting times value
			final int times = UtilityClass.checkAndGetValue(this, etTimes, UtilityClass.TIMES_MIN_VALUE, UtilityClass.TIMES_MAX_VALUE,
					R.string.toast_times_wrong_value, R.string.toast_times_value_too_low,
					R.string.toast_times_value_too_high);
			// checkAndGetValue signals an invalid value with -1, and it is given the toast
			// messages for bad, too low and too high input.
			if (times == -1){ //stop saving if wrong value
				break;
			}
			//checking and getting tempo value
			final int tempo = UtilityClass.checkAndGetValue(this, etTempo, UtilityClass.TEMPO_MIN_VALUE, UtilityClass.TEMPO_MAX_VALUE,
					R.string.toast_tempo_wrong_value, R.string.toast_tempo_value_too_low,
					R.string.toast_tempo_value_too_high);
			if (tempo == -1){ //stop saving if wrong value
				break;
			}
			// Spinner items are numeric strings, so parsing them gives the signature values
			// directly.
			final int tempoNumerator = Integer.parseInt(spinNumerator.getSelectedItem().toString());
			final int tempoDenominator = Integer.parseInt(spinDenominator.getSelectedItem().toString());
			final boolean emphasize = cbEmphasize.isChecked();
			
			//creating and saving result Piece to intent
			final Piece resultPiece = new Piece(name, times, tempo, 
									tempoNumerator, tempoDenominator,
									emphasize);
			intent.putExtra(Piece.class.getCanonicalName(), resultPiece);
			
			//returning result and finish
			setResult(SAVED, intent);
			finish();
			break;
		}
	
		case R.id.btnPieceEditCancel:{
			// Cancel returns an empty, non-null intent.
			setResult(CANCELLED, intent);
			finish();
			break;
		}
		}
	}

}
