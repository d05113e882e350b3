/*
 * Binds a list of Part objects to list rows, showing each part's caption and highlighting at most
 * one selected row. Its edit helpers work by removing and inserting items in the underlying
 * ArrayAdapter. Only some of them also update the selected index.
 */
package md.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.md.musictools.R;

import java.util.ArrayList;

import md.android.parts.Part;

public class DataAdapter extends ArrayAdapter<Part> {		
	/**
	 * Index of the highlighted row, with -1 meaning none. It is kept in sync only by moveElementTo,
	 * deleteElement and setParts; plain add or remove calls leave it untouched.
	 */
	private int selected = -1;			
		
	public DataAdapter(Context context, int textViewResourceId, ArrayList<Part> parts) {
		super(context, textViewResourceId, parts);
	}
	
	/**
	 * The background is set in both branches because a recycled convertView may still carry the
	 * highlight from another row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cv = super.getView(position, convertView, parent);
		TextView tw = (TextView)cv.findViewById(R.id.twExtendedMetronomeListItem);
		tw.setText(getItem(position).getCaption());		
		if (position == selected) {
			cv.setBackgroundResource(R.color.green_divider);
		} else {
			cv.setBackgroundResource(R.color.content_bg);
		}
		return cv;
	}
	
	public Part getPart(int position) {		
		return getItem(position);
	}
	
	/**
	 * Builds a new list filled from the adapter in display order, so later changes to the adapter
	 * do not change the returned list.
	 */
	public ArrayList<Part> getParts() {
		ArrayList<Part> retArray = new ArrayList<Part>();		
		int c = getCount();
		for(int i=0; i < c; i++) {
			retArray.add(getItem(i));
		}		
		return retArray;
	}
	
	public void setParts(ArrayList<Part> parts) {		
		clear();
		for (Part p : parts) {
			this.add(p);
		}		
		selected = -1;
	}	
	
	/**
	 * Replaces a part by removing it and inserting the new one at the same index. Removal goes by
	 * object through ArrayAdapter.remove.
	 */
	public void updateElement(int position, Part part) {
		this.remove(getItem(position));
		this.addElementTo(part, position);		
	}
	
	public void addElement(Part part) {
		this.add(part);		
	}
	
	/**
	 * Negative positions are clamped to 0, so a position of -3 inserts at the front.
	 */
	public void addElementTo(Part part, int position) {				
		this.insert(part, position >= 0 ?  position : 0);
	}
	
	/**
	 * The index is applied after removal. For example, in a list of five, moving index 1 to 3
	 * removes it (leaving four) and inserts it at 3, and the moved part becomes the highlighted
	 * row.
	 */
	public void moveElementTo(int oldPosition, int newPosition) {
		Part part = this.getItem(oldPosition);
		this.remove(part);
		addElementTo(part, newPosition);
		selected = newPosition;
	}	
	
	public void deleteElement(int position) {
		this.remove(getItem(position));		
		selected = -1;
	}
	
	public int getSelected() {
		return selected;
	}
	
	public void setSelected(int selected) {
		this.selected = selected;
	}	
	
}
