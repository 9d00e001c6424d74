/*
 * Defines the SQLite schema for maps and markers and creates or migrates it by version through the
 * SQLiteOpenHelper callbacks. A fresh database gets both tables plus one starter map. An older
 * database is brought to version 5 by running each pending step in order: first the marker address
 * column, then the map uuid column with a fresh uuid for each existing row, then the map
 * description column. Markers refer to their map only through the integer mapId column, with no
 * declared foreign key.
 */
package ch.e250.android.travelmapmaker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

public class MySQLiteHelper extends SQLiteOpenHelper {
    
 public static final String TABLE_MARKERS = "markers"; 
 public static final String TABLE_MAPS = "maps";

 // Table fields
 public static final String COLUMN_ID = "_id"; 
 public static final String COLUMN_TITLE = "title"; 
 public static final String COLUMN_NOTES = "notes";
 public static final String COLUMN_LATITUDE = "latitude";
 public static final String COLUMN_LONGITUDE = "longitude";
 public static final String COLUMN_MARKER = "marker";
 public static final String COLUMN_ADDRESS = "address";
 public static final String COLUMN_NAME = "name";
 public static final String COLUMN_UUID = "uuid";
 public static final String COLUMN_DESCRIPTION = "description";
 public static final String FK_COLUMN_MAP = "mapId";
 
 // Database information
 public static final String DATABASE_NAME = "mapmarkers.db";
 /**
  * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number, so each schema
  * change needs a matching step there.
  */
 private static final int DATABASE_VERSION = 5;

 // Database creation SQL statement
 private static final String DATABASE_CREATE_MAPS = "create table " 
     + TABLE_MAPS 
     + "(" 
     + COLUMN_ID + " integer primary key autoincrement, "
     + COLUMN_NAME + " text not null, "
     + COLUMN_UUID + " text not null, "
     + COLUMN_DESCRIPTION  + " text not null)";
 private static final String DATABASE_CREATE_MARKERS = "create table " 
         + TABLE_MARKERS 
         + "(" 
         + COLUMN_ID + " integer primary key autoincrement, "
         + COLUMN_TITLE + " text not null, "
         + COLUMN_NOTES + " text not null, "
         + COLUMN_LATITUDE + " real not null, "
         + COLUMN_LONGITUDE + " real not null, "
         + COLUMN_ADDRESS + " text not null, "
         + COLUMN_MARKER + " int not null, "
         + FK_COLUMN_MAP + " int not null)";

 /**
  * The uuid is generated once, when the class is initialised, and built into the SQL text as a
  * literal.
  */
 private static final String INSERT_INITIAL_MAP = "INSERT INTO " + TABLE_MAPS + " (" + COLUMN_NAME + ", " + COLUMN_DESCRIPTION + ", " + COLUMN_UUID + ") VALUES ( 'My Map', '', '" + UUID.randomUUID().toString() + "')";

 public MySQLiteHelper(Context context) {
   super(context, DATABASE_NAME, null, DATABASE_VERSION);
 }

 @Override
 public void onCreate(SQLiteDatabase database) {
   database.execSQL(DATABASE_CREATE_MAPS);
   database.execSQL(DATABASE_CREATE_MARKERS);

   // Seeds one map so that a new install starts with a map to hold markers.
   database.execSQL(INSERT_INITIAL_MAP);
 }

 @Override
 public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
 	// The checks are separate ifs rather than else branches, so a database at version 1 runs all
 	// three steps, one at version 3 runs the last two, and one at version 4 runs only the last.
 	if ( oldVersion < 2 ) {
 		// The DEFAULT '' lets SQLite add a not-null column to a table that already holds rows.
 		database.execSQL("ALTER TABLE "
 				+ TABLE_MARKERS
 				+ " ADD COLUMN "
 				+ COLUMN_ADDRESS
 				+ " text not null DEFAULT ''");
 	}
 	
 	if ( oldVersion < 4 ) {
 		database.execSQL("ALTER TABLE "
 				+ TABLE_MAPS
 				+ " ADD COLUMN "
 				+ COLUMN_UUID
 				+ " text not null DEFAULT ''");
 		
 		// give every existing map its own uuid
 		String[] fields = {COLUMN_ID};
 		Cursor cursor = database.query(TABLE_MAPS, fields, null, null, 
 				null, null, null);
 		cursor.moveToFirst();
 		// One ContentValues is cleared and refilled for each row, so each update writes only the
 		// uuid column of that row.
 		ContentValues values = new ContentValues();
 		while (!cursor.isAfterLast()) {
 			Long id = cursor.getLong(0);
 			values.clear();
 			values.put(COLUMN_UUID, UUID.randomUUID().toString());
 			database.update(TABLE_MAPS, values, MySQLiteHelper.COLUMN_ID + " = " + id, null);
 			cursor.moveToNext();
 		}
 		cursor.close();
 	}

 	if ( oldVersion < 5 ) {
 		database.execSQL("ALTER TABLE "
 				+ TABLE_MAPS
 				+ " ADD COLUMN "
 				+ COLUMN_DESCRIPTION
 				+ " text not null DEFAULT ''");
 	}
 }

}
