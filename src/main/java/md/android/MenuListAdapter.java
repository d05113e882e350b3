/*
 * Supplies rows for a navigation list of menu items. A row is highlighted when its id equals the
 * static checkedMenuItem, which all instances share. Clicking a row updates checkedMenuItem and
 * starts the matching activity, unless the hosting activity is already of that class. The click
 * then asks the host BaseActivity to close its drawer.
 */
package md.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.md.musictools.R;
import com.md.musictools.activity.AboutActivity;
import com.md.musictools.activity.BaseActivity;
import com.md.musictools.activity.ExtendedMetronomeActivity;
import com.md.musictools.activity.SimpleMetronomeActivity;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
	public static final int MENU_ITEM_SIMPLE_METRONOME = 1;
	public static final int MENU_ITEM_EXTENDED_METRONOME = 2;
	public static final int MENU_ITEM_ABOUT = 3;	

	public static final String tag = "MenuListAdapter";	

	private ArrayList<MenuItem> items;
	private BaseActivity activity;
	/**
	 * Static so the checked entry survives when each activity builds its own adapter. It defaults
	 * to the simple metronome until a click or setCheckedMenuItem changes it.
	 */
	private static int checkedMenuItem = MENU_ITEM_SIMPLE_METRONOME;	

	public static void setCheckedMenuItem(int checkedMenuItem) {
		MenuListAdapter.checkedMenuItem = checkedMenuItem;
	}

	public MenuListAdapter(ArrayList<MenuItem> items, BaseActivity activity) {
		super();
		this.items = items;			
		this.activity = activity;
	}	

	@Override
	public int getCount() {		
		// A null list counts as empty, and getItem likewise returns null for a null list or an
		// out-of-range index.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int index) {		
		return items != null && index >= 0 && index < items.size() ? items
				.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}
	
	@Override
	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so convertView is never reused and each row is
		// built from scratch.
		final MenuItem item = items.get(position);
		final Context context = parent.getContext();
		final Resources resources = context.getResources();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.menu_list_item, parent, false);

		if (checkedMenuItem == item.getId()) {
			view.setBackgroundColor(resources.getColor(R.color.menu_item_bg_selected));
		} else {
			view.setBackgroundColor(resources.getColor(R.color.menu_item_bg));
		}

		final TextView textViewMenuListItem = (TextView) view
				.findViewById(R.id.textViewMenuListItem);
		textViewMenuListItem.setText(item.getCaption());		
		// Only the checked row gets a new text colour. Other rows keep the colour set in the
		// layout.
		if (checkedMenuItem == item.getId()) {
			textViewMenuListItem.setTextColor(resources.getColor(R.color.menu_item_text));
			
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuItemSelected(item.getId());			}

			private void menuItemSelected(int menuItemId) {
				Class activityClass = null;
				// The id is read again from items at the captured position, which gives the same
				// item as the argument. An unknown id leaves activityClass null, so no activity
				// starts, but the drawer still closes.
				switch (items.get(position).getId()) {
				case MENU_ITEM_SIMPLE_METRONOME:					
					activityClass = SimpleMetronomeActivity.class;
					checkedMenuItem = MENU_ITEM_SIMPLE_METRONOME;

					break;
				case MENU_ITEM_EXTENDED_METRONOME:
					activityClass = ExtendedMetronomeActivity.class;					
						checkedMenuItem = MENU_ITEM_EXTENDED_METRONOME;
					break;
				case MENU_ITEM_ABOUT:
					activityClass = AboutActivity.class;					
					checkedMenuItem = MENU_ITEM_ABOUT;
					break;
				default:
					break;
				}

				if (activityClass != null) {
					// Comparing with the host's run-time class avoids starting a second copy of
					// the current screen. checkedMenuItem is still updated in that case.
					if (activityClass != activity.getClass()) {
						Intent intent = new Intent(context, activityClass);
						context.startActivity(intent);
					}
				}

				// Any exception from closeDrawer is printed and ignored, so a click never fails
				// after an activity has been started.
				try {
					activity.closeDrawer();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});			
		return view;
	}

	/**
	 * A single menu entry whose id is meant to equal one of the MENU_ITEM constants. Its two image
	 * resource ids are stored but not read by this adapter.
	 */
	public static class MenuItem {
		private String caption;
		private int imageResourceId;
		private int imageResourceCheckedId;
		private int id;		

		public MenuItem(String caption, int imageResourceId,
				int imageResourceCheckedId, int id) {
			super();
			this.caption = caption;
			this.imageResourceId = imageResourceId;
			this.imageResourceCheckedId = imageResourceCheckedId;
			this.id = id;
		}

		public String getCaption() {
			return caption;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getImageResourceId() {
			return imageResourceId;
		}
		
		public int getImageResourceCheckedId() {
			return imageResourceCheckedId;
		}

		public void setImageResourceId(int imageResourceId) {
			this.imageResourceId = imageResourceId;
		}
	}

	
}
