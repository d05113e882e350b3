/*
 * Lists saved compositions from a SQLite database and lets the user save the parts passed in the
 * launching intent, load one back, or delete one, returning the outcome to the caller as a result
 * code. onCreate reads the "requestCode" extra to decide which save or load controls are shown,
 * then loadSaves queries the compositions table and binds the rows to a list whose selected
 * position drives load and delete. Saving writes one compositions row and then one parts row per
 * Part, keyed by the new row id and a 1-based position. Loading reads those rows back into Part
 * objects and returns them in the result intent. The database work for save and load runs in
 * AsyncTask background methods, and each opens and closes its own DBHelper in the shared dbHelper
 * field.
 */
package com.md.musictools.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.md.musictools.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import md.android.DBHelper;
import md.android.parts.Part;
import md.android.parts.Piece;
import md.android.parts.RepriseEnd;
import md.android.parts.RepriseStart;

public class SavesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Only SAVE and LOAD are compared with the "requestCode" extra; SAVED, LOADED and CANCELLED
	 * are passed to setResult for the caller.
	 */
	public static final int COMPOSITION_SAVE = 1;
	public static final int COMPOSITION_LOAD = 2;
	public static final int COMPOSITION_SAVED = 3;
	public static final int COMPOSITION_LOADED = 4;
	public static final int CANCELLED = 5;

	private static final String TABLE_COMPOSITIONS = "compositions";
	private static final String TABLE_PARTS = "parts";

	private static final String ID = "id";
	private static final String NUMBER = "number";
	private static final String NAME = "name";
	private static final String DATE = "date";

	/**
	 * These values are written to and read from the parts table's type column, so changing one
	 * stops existing rows of that kind from loading.
	 */
	private static final int PART_TYPE_PIECE = 1;
	private static final int PART_TYPE_REPRISE_START = 2;
	private static final int PART_TYPE_REPRISE_END = 3;

	private DBHelper dbHelper;
	/**
	 * Holds one map per compositions row, in cursor order, with ID, a display NUMBER such as "3.",
	 * NAME and DATE; list positions equal adapter positions, so the adapter's selected index
	 * indexes this list.
	 */
	private ArrayList<HashMap<String, Object>> compositions;
	private CustomSimpleAdapter adapter;

	private EditText etSavesNewName;
	/**
	 * Set only when launched with COMPOSITION_SAVE; otherwise null, which the save task treats as
	 * a composition with no parts.
	 */
	private ArrayList<Part> parts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		rootActivity = false;
		super.onCreate(savedInstanceState);
		setTitle(R.string.saves_tw_title);
		setContent(R.layout.saves);

		// With no extra this is -1, so both the save and load buttons are hidden and only delete
		// and cancel act.
		int requestCode = getIntent().getIntExtra("requestCode", -1);

		loadSaves();

		if (requestCode == COMPOSITION_SAVE) {
			parts = getIntent().getParcelableArrayListExtra("parts");
		}

		LinearLayout llSavesName = (LinearLayout) findViewById(R.id.llSavesName);
		if (requestCode == COMPOSITION_LOAD) {
			llSavesName.setVisibility(View.GONE);
		}

		Button btnSavesSave = (Button) findViewById(R.id.btnSavesSave);
		if (requestCode == COMPOSITION_SAVE) {
			btnSavesSave.setOnClickListener(this);
		}
		else {
			btnSavesSave.setVisibility(View.GONE);
		}

		Button btnSavesLoad = (Button) findViewById(R.id.btnSavesLoad);
		if (requestCode == COMPOSITION_LOAD) {
			btnSavesLoad.setOnClickListener(this);
		}
		else {
			btnSavesLoad.setVisibility(View.GONE);
		}

		Button btnSavesDelete = (Button) findViewById(R.id.btnSavesDelete);
		btnSavesDelete.setOnClickListener(this);

		Button btnSavesCancel = (Button) findViewById(R.id.btnSavesCancel);
		btnSavesCancel.setOnClickListener(this);

		etSavesNewName = (EditText) findViewById(R.id.etSavesNewName);

		// allow only letters, digits and spaces in the name
		InputFilter filter = new InputFilter() {
			// One bad character rejects the whole inserted chunk, because returning "" drops it,
			// while returning null keeps the input as typed; pasting "ab-c" inserts nothing.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i)) && (source.charAt(i) != ' ')) {
						return "";
					}
				}
				return null;
			}
		};

		// Filters run in array order, so characters are checked first and the result is then cut
		// to at most 16 characters.
		etSavesNewName.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(16) });
	}

	/**
	 * Rebuilds compositions and creates a new adapter on every call, which is how the list is
	 * refreshed after a delete, and the new adapter starts with no selection. Numbers come from
	 * cursor order, not ids, so after the second of three rows is deleted the last one is shown as
	 * "2.".
	 */
	private ArrayList<HashMap<String, Object>> loadSaves() {
		HashMap<String, Object> hm;

		compositions = new ArrayList<HashMap<String, Object>>();

		dbHelper = new DBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = db.query(TABLE_COMPOSITIONS, null, null, null, null, null, null);

		// moveToFirst is false on an empty table, which leaves compositions empty and the list
		// blank.
		if (c.moveToFirst()) {
			int idColIndex = c.getColumnIndex(ID);
			int nameColIndex = c.getColumnIndex(NAME);
			int dateColIndex = c.getColumnIndex(DATE);

			int i = 0;
			do {
				i++;
				hm = new HashMap<String, Object>();
				hm.put(ID, c.getInt(idColIndex));
				hm.put(NUMBER, i + ".");
				hm.put(NAME, c.getString(nameColIndex));
				hm.put(DATE, c.getString(dateColIndex));
				compositions.add(hm);
			} while (c.moveToNext());
		}

		c.close();
		dbHelper.close();

		ListView listView = (ListView) findViewById(R.id.lwSaves);

		adapter = new CustomSimpleAdapter(this, compositions, R.layout.saves_list_item, new String[] { NUMBER, NAME, DATE }, new int[] { R.id.twSavesNum, R.id.twSavesName, R.id.twSavesDate }, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped position and redraws, so getView paints only that row in the
				// highlight color.
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();
			}
		});

		return compositions;
	}

	/**
	 * SimpleAdapter that remembers one selected position, with -1 meaning none, and highlights it
	 * only when selectable is true.
	 */
	private class CustomSimpleAdapter extends SimpleAdapter {
		private boolean selectable;
		private int selected;

		public CustomSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, boolean selectable) {
			super(context, data, resource, from, to);

			this.selectable = selectable;
			selected = -1;
		}

		public int getSelected() {
			return selected;
		}

		public void setSelected(int position) {
			selected = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cv = super.getView(position, convertView, parent);

			// Row views are recycled, so every row's background is set here; otherwise a reused
			// view would keep an old highlight.
			if (position == selected && selectable) {
				cv.setBackgroundResource(R.color.green_divider);
			}
			else {
				cv.setBackgroundResource(R.color.content_bg);
			}

			return cv;
		}
	}

	/**
	 * The empty intent is shared by all branches' setResult calls; only the load branch adds
	 * extras, the parts list, before returning it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			// save
			case R.id.btnSavesSave:

				// if user entered spaces
				String nameToSave = etSavesNewName.getText().toString().replaceAll(" +", " ").trim();
				// Runs of spaces are collapsed and the ends trimmed, so "  my   song " becomes "my
				// song" and a name of only spaces becomes empty and is rejected.
				if (nameToSave.length() != 0) {

					// saving composition to database
					AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
						// Set from params[1] in doInBackground and used in onPostExecute as the
						// context for the toast.
						private SavesActivity instance;

						@Override
						protected String doInBackground(Object... params) {
							try {
								String name = (String) params[0];
								instance = (SavesActivity) params[1];

								instance.dbHelper = new DBHelper(instance);
								SQLiteDatabase db = instance.dbHelper.getWritableDatabase();

								ContentValues cv = new ContentValues();
								// The date is stored as text in yyyy:MM:dd form, and the list
								// shows it exactly as stored.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
								String currentDate = sdf.format(new Date());

								cv.put(NAME, name);
								cv.put(DATE, currentDate);
								// The returned row id becomes id_composition on every parts row,
								// linking the parts to this composition.
								long rowId = db.insert(TABLE_COMPOSITIONS, null, cv);

								if (parts != null && parts.size() > 0) {
									// Each part gets number_in_comp = index + 1, so three parts
									// store 1, 2 and 3; the exact class comparisons below mean a
									// part whose class is a subclass of these types writes no row.
									for (int i = 0; i < parts.size(); i++) {
										cv = new ContentValues();

										Part part = parts.get(i);

										if (part.getClass() == Piece.class) {
											Piece piece = (Piece) part;

											cv.put("id_composition", rowId);
											cv.put("number_in_comp", i + 1);
											cv.put("type", PART_TYPE_PIECE);
											cv.put("name", piece.getName());
											cv.put("times", piece.getTimes());
											cv.put("tempo", piece.getTempo());
											cv.put("numerator", piece.getSignatureNumerator());
											cv.put("denominator", piece.getSignatureDenominator());
											cv.put("emphasize", piece.isEmphasize() ? 1 : 0);

											db.insert(TABLE_PARTS, null, cv);
										}

										// A reprise start carries nothing but its composition,
										// position and type.
										if (part.getClass() == RepriseStart.class) {
											cv.put("id_composition", rowId);
											cv.put("number_in_comp", i + 1);
											cv.put("type", PART_TYPE_REPRISE_START);

											db.insert(TABLE_PARTS, null, cv);
										}

										if (part.getClass() == RepriseEnd.class) {
											RepriseEnd repriseEnd = (RepriseEnd) part;

											cv.put("id_composition", rowId);
											cv.put("number_in_comp", i + 1);
											cv.put("type", PART_TYPE_REPRISE_END);
											cv.put("times", repriseEnd.getTimes());

											db.insert(TABLE_PARTS, null, cv);
										}
									}
								}

								instance.dbHelper.close();
							}
							catch (Exception e) {
								// Any exception yields null, which onPostExecute treats as
								// failure: no toast, no result, and the activity stays open.
								return null;
							}
							// The empty string only marks success for onPostExecute.
							return "";
						}

						@Override
						protected void onPostExecute(String result) {
							if (result != null) {
								super.onPostExecute(result);

								// The caller receives COMPOSITION_SAVED with no extras.
								setResult(COMPOSITION_SAVED, intent);
								Toast.makeText(instance, R.string.saves_text_saved, Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					};
					// The trimmed name and this activity arrive in doInBackground as params[0] and
					// params[1].
					asyncTask.execute(nameToSave, this);
				}

				// if user left EditText empty
				else {
					Toast.makeText(this, R.string.saves_text_name_is_void, Toast.LENGTH_SHORT).show();
				}
				break;

			// load
			case R.id.btnSavesLoad:

				// if composition is selected
				if (adapter.getSelected() >= 0 && adapter.getSelected() < compositions.size()) {

					// loading composition from database
					AsyncTask<Object, Void, ArrayList<Part>> asyncTask = new AsyncTask<Object, Void, ArrayList<Part>>() {
						private SavesActivity instance;

						@Override
						protected ArrayList<Part> doInBackground(Object... params) {
							ArrayList<Part> list;

							try {
								instance = (SavesActivity) params[0];

								// Takes the compositions row id that loadSaves stored at the
								// selected list position.
								int id_comp = (Integer) compositions.get(adapter.getSelected()).get(ID);

								instance.dbHelper = new DBHelper(instance);
								SQLiteDatabase db = instance.dbHelper.getWritableDatabase();

								// No orderBy is given, so parts are appended in the order the
								// query returns them; number_in_comp is not read.
								Cursor c = db.query(TABLE_PARTS, null, "id_composition in (?)", new String[] { String.valueOf(id_comp) }, null, null, null);

								list = new ArrayList<Part>();

								if (c.moveToFirst()) {
									int typeColIndex = c.getColumnIndex("type");
									int nameColIndex = c.getColumnIndex("name");
									int timesColIndex = c.getColumnIndex("times");
									int tempoColIndex = c.getColumnIndex("tempo");
									int numeratorColIndex = c.getColumnIndex("numerator");
									int denominatorColIndex = c.getColumnIndex("denominator");
									int emphasizeColIndex = c.getColumnIndex("emphasize");

									// A row whose type matches none of the three constants adds
									// nothing to the list.
									do {
										int type = c.getInt(typeColIndex);

										if (type == PART_TYPE_PIECE) {
											String name = c.getString(nameColIndex);
											int times = c.getInt(timesColIndex);
											int tempo = c.getInt(tempoColIndex);
											int numerator = c.getInt(numeratorColIndex);
											int denominator = c.getInt(denominatorColIndex);
											// emphasize was saved as 1 or 0, so only 1 reads back
											// as true.
											boolean emphasize = c.getInt(emphasizeColIndex) == 1;

											list.add(new Piece(name, times, tempo, numerator, denominator, emphasize));
										}
										if (type == PART_TYPE_REPRISE_START) {
											list.add(new RepriseStart());
										}
										if (type == PART_TYPE_REPRISE_END) {
											int times = c.getInt(timesColIndex);
											list.add(new RepriseEnd(times));
										}

									} while (c.moveToNext());
								}

								c.close();
								instance.dbHelper.close();
							}
							catch (Exception e) {
								return null;
							}
							return list;
						}

						@Override
						protected void onPostExecute(ArrayList<Part> result) {
							if (result != null) {
								super.onPostExecute(result);

								Toast.makeText(instance, R.string.saves_text_loaded, Toast.LENGTH_SHORT).show();
								// The parts go back under the "parts" key, the same key a save
								// request uses for its input.
								intent.putParcelableArrayListExtra("parts", result);
								instance.setResult(COMPOSITION_LOADED, intent);
								instance.finish();
							}
						}
					};
					// Only the activity is passed; the selected composition is looked up inside
					// doInBackground.
					asyncTask.execute(this);
				}

				// composition is not selected
				else {
					Toast.makeText(this, R.string.saves_text_composition_not_selected, Toast.LENGTH_SHORT).show();
				}

				break;

			// delete
			case R.id.btnSavesDelete:

				// if composition is selected
				if (adapter.getSelected() >= 0 && adapter.getSelected() < compositions.size()) {

					// delete composition from database
					int id_comp = (Integer) compositions.get(adapter.getSelected()).get(ID);

					dbHelper = new DBHelper(this);
					SQLiteDatabase db = dbHelper.getWritableDatabase();

					// Removes the composition row and every parts row linked to it through
					// id_composition.
					db.delete("compositions", "id = " + id_comp, null);
					db.delete("parts", "id_composition = " + id_comp, null);

					dbHelper.close();
					Toast.makeText(this, R.string.saves_text_deleted, Toast.LENGTH_SHORT).show();

					// Reloads the list with a new adapter; setSelected(-1) matches that adapter's
					// starting state of no selection.
					loadSaves();
					adapter.setSelected(-1);
				}

				// composition is not selected
				else {
					Toast.makeText(this, R.string.saves_text_composition_not_selected, Toast.LENGTH_SHORT).show();
				}

				break;

			// cancel
			case R.id.btnSavesCancel:
				// Ends the screen with CANCELLED and an intent carrying no extras.
				setResult(CANCELLED, intent);
				this.finish();
		}
	}
}
