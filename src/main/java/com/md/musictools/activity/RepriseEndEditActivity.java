/*
 * Edits the repeat count of one RepriseEnd, passed under RepriseEnd's canonical class name. It
 * returns a new RepriseEnd under the same key with SAVED, or CANCELLED with an empty intent. It
 * uses the same step buttons and times validation as the piece editor.
 */
package com.md.musictools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.md.musictools.R;

import md.android.UtilityClass;
import md.android.parts.RepriseEnd;

public class RepriseEndEditActivity extends BaseActivity implements View.OnClickListener {
	
	//Request and return codes
	public static final int CREATE = 21;
	/**
	 * These request codes differ from PieceEditActivity's 20 and 10, so the caller can tell the
	 * editors apart even though SAVED is 1 in both.
	 */
	public static final int EDIT = 22;
	public static final int SAVED = 1;
	public static final int CANCELLED = 2;
	
	EditText etTimes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		rootActivity = false;
		
		super.onCreate(savedInstanceState);
		setContent(R.layout.reprise_end_edit);	
		setTitle(R.string.reprise_end_edit_tw_times);
		
		//getting reprise end from intent
		final Intent intent = getIntent();
		RepriseEnd reprise = intent.getParcelableExtra(RepriseEnd.class.getCanonicalName());
		
		//times edit text
		etTimes = (EditText) findViewById(R.id.etRepriseEndEditTimes);
		// Prefilled from the incoming reprise end; new ones arrive with 2.
		etTimes.setText(String.valueOf(reprise.getTimes()));
		
		//buttons onClickListeners
		Button btnRepriseEndEditUpTimes = (Button) findViewById(R.id.btnRepriseEndEditUpTimes);
		btnRepriseEndEditUpTimes.setOnClickListener(this);
		
		Button btnRepriseEndEditDownTimes = (Button) findViewById(R.id.btnRepriseEndEditDownTimes);
		btnRepriseEndEditDownTimes.setOnClickListener(this);

		Button btnSave = (Button) findViewById(R.id.btnRepriseEndEditSave);
		btnSave.setOnClickListener(this);
		
		Button btnCancel = (Button) findViewById(R.id.btnRepriseEndEditCancel);
		btnCancel.setOnClickListener(this);
	}	

	public void onClick(View v) {
		final Intent intent = new Intent();
		
		switch (v.getId()){
		case R.id.btnRepriseEndEditDownTimes:{
			// Same TIMES limits as a piece's repeat count.
			UtilityClass.decValue(this, etTimes, UtilityClass.TIMES_MIN_VALUE, R.string.toast_times_wrong_value);
			break;
		}
		case R.id.btnRepriseEndEditUpTimes:{
			UtilityClass.incValue(this, etTimes, UtilityClass.TIMES_MAX_VALUE, R.string.toast_times_wrong_value);
			break;
		}						 
		case R.id.btnRepriseEndEditSave:{			
			//checking and getting times value
			final int times = UtilityClass.checkAndGetValue(this, etTimes, UtilityClass.TIMES_MIN_VALUE, UtilityClass.TIMES_MAX_VALUE, R.string.toast_times_wrong_value,
					R.string.toast_times_value_too_low, R.string.toast_times_value_too_high);
			// Saving stops on -1, the invalid-value signal from checkAndGetValue.
			if (times == -1){ //stop saving if wrong value
				break;
			}		
			
			//creating and saving result Reprise to intent
			RepriseEnd resultRepriseEnd = new RepriseEnd(times);
			intent.putExtra(RepriseEnd.class.getCanonicalName(), resultRepriseEnd);
			
			//returning result and finish
			setResult(SAVED, intent);
			finish();
			break;
		}
	
		case R.id.btnRepriseEndEditCancel:{
			// Cancel still sends an empty, non-null intent.
			setResult(CANCELLED, intent);
			finish();
			break;
		}
		}
	}

}
