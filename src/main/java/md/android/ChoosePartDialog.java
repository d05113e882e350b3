/*
 * Shows a modal dialog with four buttons and records which one closed it. The constructor inflates
 * the layout and builds the dialog once, so one instance can be shown many times. show() resets
 * the result and displays the dialog. Each button click stores a code and cancels the dialog.
 * Callers read getReturnState once the dialog has closed, and getDialog gives them the underlying
 * Dialog so they can attach listeners to it.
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

public class ChoosePartDialog implements View.OnClickListener {
	
	/**
	 * Stored for the back button and also for any other clicked view that no case matches.
	 */
	public static final int BACK_PRESSED = -1;	
	public static final int ADD_PIECE_PRESSED = 1;	 
	public static final int ADD_REPRISE_START_PRESSED = 2;
	public static final int ADD_REPRISE_END_PRESSED = 3;
	
	private Activity activity;
	private Dialog dialog;
	/**
	 * Set to 0 on each show() and stays 0 until a button is pressed, so a dialog dismissed without
	 * a button press reports 0, which matches none of the constants.
	 */
	private int returnState;
	
	public ChoosePartDialog(Activity activity) {
		super();
		this.activity = activity;
		init();
	}

	/**
	 * Must finish before show(), because the dialog only exists once this runs. The layout is
	 * inflated with a null parent because the AlertDialog takes it over through setView.
	 */
	private void init() {
	    Button btnBack, btnChoosePiece, 
	    btnChooseRepriseStart, btnChooseRepriseEnd;
	    
		LayoutInflater li = LayoutInflater.from(activity);	    
	    View view = li.inflate(R.layout.part_dialog,
	        null);
	    
	    btnChoosePiece = (Button)view.findViewById(R.id.btnChoosePiece);
	    btnChoosePiece.setOnClickListener(this);
	    btnChooseRepriseStart = (Button)view.findViewById(R.id.btnChooseRepriseStart);
	    btnChooseRepriseStart.setOnClickListener(this);
	    btnChooseRepriseEnd = (Button)view.findViewById(R.id.btnChooseRepriseEnd);
	    btnChooseRepriseEnd.setOnClickListener(this);
	    btnBack = (Button)view.findViewById(R.id.btnChooseBack);
	    btnBack.setOnClickListener(this);	    

	    // The ContextThemeWrapper applies the custom dialog style to everything the builder
	    // creates.
	    AlertDialog.Builder adb = new AlertDialog.Builder(
	    						new ContextThemeWrapper(activity,R.style.AlertDialogCustom));
	    adb.setView(view);
	    dialog = adb.create();
	    dialog.setTitle(R.string.choose_title);	    
	}
	
	public void show() {
		// Resetting here keeps a result left over from the previous showing from being read as
		// this one's.
		returnState = 0;
		dialog.show();
		
		// tint the system title divider with the app theme color, if present
		try {
			// The platform title divider is looked up by name at run time, and the null check
			// skips tinting where no such view is found. Any exception is printed and ignored, so
			// the dialog stays shown even if tinting fails.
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
		case R.id.btnChoosePiece:
			returnState = ChoosePartDialog.ADD_PIECE_PRESSED;			
			// cancel() runs any cancel listener set on the dialog before dismissing it, so that
			// listener already sees the updated returnState.
			dialog.cancel();
			break;
		case R.id.btnChooseRepriseStart:
			returnState = ChoosePartDialog.ADD_REPRISE_START_PRESSED;
			dialog.cancel();
			break;
		case R.id.btnChooseRepriseEnd:
			returnState = ChoosePartDialog.ADD_REPRISE_END_PRESSED;
			dialog.cancel();
			break;
		// This branch handles btnChooseBack, the only other button given this listener.
		default:			
			returnState = ChoosePartDialog.BACK_PRESSED;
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
