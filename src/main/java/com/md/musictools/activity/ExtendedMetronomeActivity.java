/*
 * Lets the user build an ordered list of metronome parts (pieces, reprise starts and reprise
 * ends), edit them in separate activities, save or load the list through SavesActivity, and play
 * it back as a generated MIDI file. The list and the selected index (-1 for none) live in the
 * DataAdapter. Both go into the instance-state bundle and come back in onCreate. New pieces and
 * reprise ends first go through an editor activity, and onActivityResult inserts the result after
 * the selection or at the end. Playback builds the MIDI file on a worker thread with
 * recursiveWriteToMidi, which expands reprises, then hands the file to a MediaPlayer on the UI
 * thread.
 */
package com.md.musictools.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torvivik.music.MidiFile;
import com.md.musictools.R;

import java.util.ArrayList;

import md.android.ChoosePartDialog;
import md.android.ChoosePlaybackBeginDialog;
import md.android.DataAdapter;
import md.android.MenuListAdapter;
import md.android.UtilityClass;
import md.android.parts.Part;
import md.android.parts.Piece;
import md.android.parts.RepriseEnd;
import md.android.parts.RepriseStart;

public class ExtendedMetronomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate to restore the list and
	 * its selection.
	 */
	private static final String BUNDLE_PARTS = "bundle_parts";
	private static final String BUNDLE_SELECTED_POSITION = "bundle_selected_position";
	
	private ListView listView;
	private DataAdapter dataAdapter;
	private ChoosePartDialog choosePartDialog;
	private ChoosePlaybackBeginDialog choosePlaybackBeginDialog;
	/**
	 * Starts null; it is replaced by whatever UtilityClass.playMidiFile returns and is passed to
	 * releaseMediaPlayer by the stop button and in onStop.
	 */
	private MediaPlayer mediaPlayer;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; both editor activities set it to false instead.
		rootActivity = true;
		super.onCreate(savedInstanceState);
				
		// A fresh start uses an empty list and no selection (-1); on recreation both are replaced
		// from the bundle.
		ArrayList<Part> parts = new ArrayList<Part>();
		int selectedPosition = -1;
		
		if (savedInstanceState != null){
			parts = savedInstanceState.getParcelableArrayList(BUNDLE_PARTS);
			selectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION);
		}
		
		MenuListAdapter.setCheckedMenuItem(MenuListAdapter.MENU_ITEM_EXTENDED_METRONOME);
		setTitle(R.string.extended_metronome_tw_title);
	    setContent(R.layout.extended_metronome);
	    
	    // Captured so the anonymous listeners below can start activities, since inside them "this"
	    // is the listener.
	    final ExtendedMetronomeActivity activity = this;
	    
	    //creating choosing part dialog
	    choosePartDialog = new ChoosePartDialog(this);
	    choosePartDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// The dialogs report the user's choice through getReturnState() when they are
				// cancelled.
				switch (choosePartDialog.getReturnState()){
				//Piece creation
				case ChoosePartDialog.ADD_PIECE_PRESSED: {
					Intent intent = new Intent(activity, PieceEditActivity.class);
					// The piece is not added here: it only gets a default name from the current
					// count (3 parts gives "Piece 3"), one time, tempo 120, 4/4, with the first
					// beat emphasized. It enters the list only when PieceEditActivity returns
					// SAVED.
					Piece piece = new Piece("Piece " + (dataAdapter.getCount()), 1, 120, 4, 4, true);
					intent.putExtra(Piece.class.getCanonicalName(), piece);
					activity.startActivityForResult(intent, PieceEditActivity.CREATE);
					break;
					}
				//Reprise start creation
				case ChoosePartDialog.ADD_REPRISE_START_PRESSED: {
					int position;
					
					// New parts go right after the selection, or at the end when nothing is
					// selected; selection 2 inserts at 3. Reprise starts have no settings, so they
					// skip the editor and are inserted at once.
					if (dataAdapter.getSelected() == -1){
						position = dataAdapter.getCount();
					}
					else{
						position = dataAdapter.getSelected() + 1;
					}
					
					dataAdapter.addElementTo(new RepriseStart(), position);						
					listView.invalidateViews();
					break;
					}
				//Reprise end creation
				case ChoosePartDialog.ADD_REPRISE_END_PRESSED: {
					Intent intent = new Intent(activity, RepriseEndEditActivity.class);
					// Default of two passes, editable before onActivityResult inserts it.
					RepriseEnd repriseEnd = new RepriseEnd(2);
					intent.putExtra(RepriseEnd.class.getCanonicalName(), repriseEnd);
					activity.startActivityForResult(intent, RepriseEndEditActivity.CREATE);
					break;
					}
				}
			}		
		});   
	    
	    //creating choosing part playback begin dialog
	    choosePlaybackBeginDialog = new ChoosePlaybackBeginDialog(this);
	    choosePlaybackBeginDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				switch (choosePlaybackBeginDialog.getReturnState()){
				//start from the beginning
				case ChoosePlaybackBeginDialog.START_FROM_BEGINNING:{
					startPlayback(0);
					break;
					}
				//start from the selected part
				case ChoosePlaybackBeginDialog.START_FROM_SELECTED_PART:{
					// Reached only with a selection, because the play button opens this dialog
					// only when getSelected is not -1.
					startPlayback(dataAdapter.getSelected());
					
					break;
					}
				}
			}		
		});   
	    
	    dataAdapter = new DataAdapter(getApplicationContext(), R.layout.extended_metronome_list_item, parts);
	    // Restores the selection saved in the bundle, or -1 on a fresh start.
	    dataAdapter.setSelected(selectedPosition);
		listView = (ListView) findViewById(R.id.lwParts);
		listView.setAdapter(dataAdapter);		
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The selection is kept in the adapter, and invalidateViews redraws every row so
				// the highlight follows it.
				final int position = listView.getPositionForView(view);
				listView.setSelection(position);
				dataAdapter.setSelected(position);
				listView.invalidateViews();
			}			
		});
		
		ImageButton btnAddPiece = (ImageButton) findViewById(R.id.imageButtonAddPiece);
		btnAddPiece.setOnClickListener(this);
		
		ImageButton btnDelete = (ImageButton) findViewById(R.id.imageButtonDeletePiece);
		btnDelete.setOnClickListener(this);
		
		ImageButton btnUpPiece = (ImageButton) findViewById(R.id.imageButtonMoveUpPiece);
		btnUpPiece.setOnClickListener(this);
		
		ImageButton btnDownPiece = (ImageButton) findViewById(R.id.imageButtonMoveDownPiece);
		btnDownPiece.setOnClickListener(this);
		
		ImageButton btnEdit = (ImageButton) findViewById(R.id.imageButtonEditPiece);
		btnEdit.setOnClickListener(this);
		
		ImageButton btnStartExt = (ImageButton) findViewById(R.id.imagePlay);
		btnStartExt.setOnClickListener(this);		
		
		ImageButton btnStopExt = (ImageButton) findViewById(R.id.imageStop);
		btnStopExt.setOnClickListener(this);		
		
		ImageButton btnSaveExt = (ImageButton) findViewById(R.id.imageSave);
		btnSaveExt.setOnClickListener(this);		
		
		ImageButton btnLoadExt = (ImageButton) findViewById(R.id.imageLoad);
		btnLoadExt.setOnClickListener(this);
		
	}

	public void onClick(View v) {		
		switch (v.getId()){
		case R.id.imagePlay:
			// With no selection there is nothing to choose, so playback starts from the first part
			// without asking.
			if (dataAdapter.getSelected() == -1){
				startPlayback(0);
			}
			else{
				choosePlaybackBeginDialog.show();
			}
			break;
		case R.id.imageStop:
			UtilityClass.releaseMediaPlayer(mediaPlayer);
			break;
		case R.id.imageSave:{
			Intent intent = new Intent(this, SavesActivity.class);
			ArrayList<Part> parts = dataAdapter.getParts();
			// The requestCode extra tells SavesActivity whether to save or load. Only the load
			// result is handled in onActivityResult.
			intent.putParcelableArrayListExtra("parts", parts);
			intent.putExtra("requestCode", SavesActivity.COMPOSITION_SAVE);
			startActivityForResult(intent, SavesActivity.COMPOSITION_SAVE);
			break;
		}
		case R.id.imageLoad:{
			Intent intent = new Intent(this, SavesActivity.class);
			intent.putExtra("requestCode", SavesActivity.COMPOSITION_LOAD);
			startActivityForResult(intent, SavesActivity.COMPOSITION_LOAD);
			break;}						
		case R.id.imageButtonAddPiece:
			choosePartDialog.show();
			break;
		case R.id.imageButtonEditPiece:			
			if (dataAdapter.getSelected() != -1){
				final Part selectedPart = dataAdapter.getPart(dataAdapter.getSelected());																				
				// Exact class comparison. A RepriseStart matches neither branch, so Edit does
				// nothing for it.
				if (selectedPart.getClass() == Piece.class){
					//create intent & launch activity for piece
					Intent intent = new Intent(this, PieceEditActivity.class);
					Piece piece = (Piece) selectedPart;
					intent.putExtra(Piece.class.getCanonicalName(), piece);
					startActivityForResult(intent, PieceEditActivity.EDIT);
				}
				if (selectedPart.getClass() == RepriseEnd.class){
					//create intent & launch activity for reprise
					Intent intent = new Intent(this, RepriseEndEditActivity.class);
					RepriseEnd repriseEnd = (RepriseEnd) selectedPart;
					intent.putExtra(RepriseEnd.class.getCanonicalName(), repriseEnd);
					startActivityForResult(intent, RepriseEndEditActivity.EDIT);
				}							
			}
			break;
		case R.id.imageButtonDeletePiece:{
			int position = dataAdapter.getSelected();
			// Skips the delete when nothing is selected (-1).
			if (position >= 0){
				dataAdapter.deleteElement(position);
				listView.invalidateViews();
			}
		break;}
		case R.id.imageButtonMoveUpPiece:{
			int oldPosition = dataAdapter.getSelected();
			// The first part (index 0) cannot move up, and -1 also fails this test.
			if (oldPosition > 0){
				final int newPosition = oldPosition - 1;
				dataAdapter.moveElementTo(oldPosition, newPosition);
				listView.invalidateViews();
			}
			break;}
		case R.id.imageButtonMoveDownPiece:{
			int oldPosition = dataAdapter.getSelected();
			// The last row, index getCount() - 1, cannot move down.
			if (oldPosition >= 0 && oldPosition < listView.getCount() - 1){
				final int newPosition = oldPosition + 1;
				dataAdapter.moveElementTo(oldPosition, newPosition);
				listView.invalidateViews();
			}
			break;}
		}		
	}	
	
	/**
	 * startPos is the index of the first part written. MIDI generation and the file write run off
	 * the UI thread, and only the player call is posted back to it. Any exception is only printed,
	 * so playback silently does not start.
	 */
	private void startPlayback(final int startPos){
		//new thread creates MIDI file
		new Thread(new Runnable() {
			public void run() {
				try {
					final MidiFile mf = new MidiFile();
					mf.progChange(113);
					// Every playback overwrites the same cache file.
					final String filename = getCacheDir().getAbsolutePath() + "/tempFileEM.mid";
					
					// An empty list writes no parts, but the file is still written and played.
					if (dataAdapter.getCount() > 0)
						recursiveWriteToMidi(mf, startPos, dataAdapter.getCount() - 1, 1);
					
					// When the cache directory is missing or not writable, nothing is written or
					// played and the user gets no message.
					if (getCacheDir().exists() && getCacheDir().canWrite()){
						mf.writeToFile(filename);
						
						runOnUiThread(new Runnable(){
							public void run(){
								mediaPlayer = UtilityClass.playMidiFile(ExtendedMetronomeActivity.this, mediaPlayer, filename);
							}
						});
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}								
			}
		}).start();
	}
	
	/**
	 * Writes parts start..end inclusive, repeating the whole range times times. Reprise starts
	 * only mark positions and write nothing. At a reprise end, the enclosed parts have already
	 * been written once in this pass, so the recursion writes them times - 1 more times. Example
	 * [P0, RS1, P2, RE3 (2), P4] gives P0 P2 P2 P4.
	 */
	private void recursiveWriteToMidi(MidiFile mf, int start, int end, int times) throws Exception{
		//times of repeating
		for (int j = 0; j < times; j++){
			//loop through parts
			for (int i = start; i <= end; i++){
				if (dataAdapter.getPart(i).getClass() == Piece.class){
					Piece piece = (Piece) dataAdapter.getPart(i);
					mf.writePartToMIDI(piece.getTimes(), piece.getTempo(), piece.getSignatureNumerator(), piece.getSignatureDenominator(), piece.isEmphasize());
				}
				//recursive calling function for reprise
				else if (dataAdapter.getPart(i).getClass() == RepriseEnd.class){
					RepriseEnd repriseEnd = (RepriseEnd) dataAdapter.getPart(i);
					
					//finding the reprise start matching this reprise end
					int depth = 1;
					// Without a matching start, rsIndex stays at count, so the recursive range
					// begins after its end and nothing is repeated.
					int rsIndex = dataAdapter.getCount();
					for (int k = (i - 1); k >= 0; k--){
						if (dataAdapter.getPart(k).getClass() == RepriseEnd.class)
							depth++;						
						if (dataAdapter.getPart(k).getClass() == RepriseStart.class)
							depth--;
						if (depth == 0){
							rsIndex = k;
							break;
						}
					}
					// A reprise end of 1 passes times 0, so its section plays once.
					recursiveWriteToMidi(mf, rsIndex + 1, (i - 1), repriseEnd.getTimes() - 1);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {		
		// Results without data, such as leaving an editor with Back, are ignored. Both editors'
		// Cancel still returns an empty intent, but CANCELLED matches none of the branches.
		if (intent == null)
			return;
		
		// Request code and result code are both checked because the two editors share the SAVED
		// value 1.
		if (requestCode == PieceEditActivity.CREATE && resultCode == PieceEditActivity.SAVED){			
			//add the returned Piece to DataAdapter
			Piece piece = intent.getParcelableExtra(Piece.class.getCanonicalName());
			int position;
			
			if (dataAdapter.getSelected() == -1){
				position = dataAdapter.getCount();
			}
			else{
				position = dataAdapter.getSelected() + 1;
			}
			
			dataAdapter.addElementTo(piece, position);						
			listView.invalidateViews();
		}
		else if (requestCode == PieceEditActivity.EDIT && resultCode == PieceEditActivity.SAVED){
			Piece piece = intent.getParcelableExtra(Piece.class.getCanonicalName());
			// Replaces the part at the current selection, which is the one Edit opened, provided
			// the selection did not change while the editor was open.
			int position = dataAdapter.getSelected();
			dataAdapter.updateElement(position, piece);							
			listView.invalidateViews();							
		}
		else if (requestCode == RepriseEndEditActivity.CREATE && resultCode == RepriseEndEditActivity.SAVED){
				RepriseEnd repriseEnd = intent.getParcelableExtra(RepriseEnd.class.getCanonicalName());
				int position;

				if (dataAdapter.getSelected() == -1){
					position = dataAdapter.getCount();
				}
				else{
					position = dataAdapter.getSelected() + 1;
				}
				
				dataAdapter.addElementTo(repriseEnd, position);
				listView.invalidateViews();
		}
		else if (requestCode == RepriseEndEditActivity.EDIT && resultCode == RepriseEndEditActivity.SAVED){
			RepriseEnd repriseEnd = intent.getParcelableExtra(RepriseEnd.class.getCanonicalName());
			int position = dataAdapter.getSelected();
			dataAdapter.updateElement(position, repriseEnd);
			listView.invalidateViews();							
	}
		else if (requestCode == SavesActivity.COMPOSITION_LOAD && resultCode == SavesActivity.COMPOSITION_LOADED){
			ArrayList<Part> parts = intent.getParcelableArrayListExtra("parts");
			// Replaces the whole list with the loaded one.
			dataAdapter.setParts(parts);
			listView.invalidateViews();	
		}
	}
	
	@Override 
	protected void onStop(){
		super.onStop();
		// Stops playback when the activity is no longer visible.
		UtilityClass.releaseMediaPlayer(mediaPlayer);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(BUNDLE_PARTS, dataAdapter.getParts());
		outState.putInt(BUNDLE_SELECTED_POSITION, dataAdapter.getSelected());
	}

}
