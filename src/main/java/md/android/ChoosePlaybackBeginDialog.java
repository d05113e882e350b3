/*
 * Shows a modal dialog that asks where playback should start and records the answer. The
 * constructor inflates three buttons into a themed AlertDialog once. show() clears the result and
 * displays the dialog. A click stores one of the constants and cancels the dialog. Callers then
 * read getReturnState, and they can use getDialog to attach cancel or dismiss listeners.
 */
package md.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.md.musictools.R;

public class ChoosePlaybackBeginDialog implements View.OnClickListener {
	
	public static final int BACK_PRESSED = -1;	
	public static final int START_FROM_BEGINNING = 1;	 
	public static final int START_FROM_SELECTED_PART = 2;	
	
	private Activity activity;
	private Dialog dialog;
	/**
	 * Set to 0 on each show() until a button is pressed. Closing the dialog by other means leaves
	 * 0, which is not one of the constants.
	 */
	private int returnState;
	
	public ChoosePlaybackBeginDialog(Activity activity) {
		super();
		this.activity = activity;
		init();
	}

	/**
	 * Builds the dialog before any show() call. The inflated view has no parent until setView
	 * attaches it to the dialog.
	 */
	private void init() {
	    Button btnBack, btnStartFromBegin, btnStartFromSelected;
	    
		LayoutInflater li = LayoutInflater.from(activity);	    
	    View view = li.inflate(R.layout.start_position_dialog,
	        null);
	    
	    btnStartFromBegin = (Button)view.findViewById(R.id.btnStartPosDialogFromBegin);
	    btnStartFromBegin.setOnClickListener(this);
	    btnStartFromSelected = (Button)view.findViewById(R.id.btnStartPosDialogFromSelected);
	    btnStartFromSelected.setOnClickListener(this);	    
	    btnBack = (Button)view.findViewById(R.id.btnStartPosDialogBack);
	    btnBack.setOnClickListener(this);	    

	    AlertDialog.Builder adb = new AlertDialog.Builder(
	    						new ContextThemeWrapper(activity,R.style.AlertDialogCustom));
	    adb.setView(view);
	    dialog = adb.create();
	    dialog.setTitle(R.string.start_pos_title);	    
	}
	
	public void show() {
		// Cleared so that a result from an earlier showing is never reported again.
		returnState = 0;
		dialog.show();		
		// tint the system title divider with the app theme color, if present
		try {
			// The null check skips tinting when no title divider is found, and caught exceptions
			// are only printed, so a failed tint never stops the dialog.
			int dividerId = dialog.getContext().getResources()
			    .getIdentifier("android:id/titleDivider", null, null);
			View divider = dialog.findViewById(dividerId);
			if(divider != null){
			  divider.setBackgroundColor(
				  activity.getResources().getColor(R.color.apptheme_color));
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStartPosDialogFromBegin:
			returnState = ChoosePlaybackBeginDialog.START_FROM_BEGINNING;
			// cancel() lets a cancel listener run after returnState is already set.
			dialog.cancel();
			break;
		case R.id.btnStartPosDialogFromSelected:
			returnState = ChoosePlaybackBeginDialog.START_FROM_SELECTED_PART;
			dialog.cancel();
			break;			
		// Reached by btnStartPosDialogBack and by any other unmatched view id.
		default:			
			returnState = ChoosePlaybackBeginDialog.BACK_PRESSED;
			dialog.cancel();
			break;
		}
		
	}
	
	public int getReturnState() {
		return returnState;
	}
	
	public Dialog getDialog() {
		return dialog;
	}

}
