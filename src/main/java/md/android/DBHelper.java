/*
 * Opens or creates the SQLite database "myDB" at schema version 1 with a compositions table and a
 * parts table. Rows in parts point to a composition through id_composition. onCreate runs only
 * when the database file does not exist yet, and onUpgrade does nothing.
 */
package md.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context) {
		super(context, "myDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table compositions (" + "id integer primary key autoincrement," + "name text," + "date text);");
		// Each parts row holds its composition id, its number within the composition, a type, a
		// repeat count, tempo and time signature, and an emphasize flag.
		db.execSQL("create table parts (" + "id integer primary key autoincrement," + "id_composition integer," 
				+ "number_in_comp integer," + "type integer," + "name text," + "times integer," + "tempo integer," 
				+ "numerator integer," + "denominator integer," + "emphasize boolean);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
