package ch.e250.android.travelmapmaker.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads and writes maps and markers in SQLite and tracks the current map id, which is kept in
 * shared preferences. Call open() before any query and close() afterwards.
 */
public class MyDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allMarkerColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_TITLE, MySQLiteHelper.COLUMN_NOTES,
			MySQLiteHelper.COLUMN_ADDRESS, MySQLiteHelper.COLUMN_LATITUDE,
			MySQLiteHelper.COLUMN_LONGITUDE, MySQLiteHelper.FK_COLUMN_MAP,
			MySQLiteHelper.COLUMN_MARKER};
	private String[] allMapColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_NAME, 
			MySQLiteHelper.COLUMN_UUID,
			MySQLiteHelper.COLUMN_DESCRIPTION};
	private long currentMapId;
	private Context context;
	
	/**
	 * Opens the database only for the current-map lookup, which may insert a default map, then
	 * closes it again.
	 */
	public MyDataSource(Context context) {
		this.context = context;
		dbHelper = new MySQLiteHelper(context);
		open();
		
		loadCurrentMapId();
		
		close();
	}

	/**
	 * A stored id of 0 means no current map. Autoincrement ids start at 1, so 0 never names a row.
	 * Falls back to the newest map or creates "My Map" when none exist, then saves the choice.
	 */
	private void loadCurrentMapId() {
		SharedPreferences settings = context.getSharedPreferences("travelMapMakerPreferences", Context.MODE_PRIVATE);
		currentMapId = settings.getLong("currentMapId", 0);
		if ( currentMapId == 0 ) {
			// retrieve list of maps
			List<MyMap> allMaps = getAllMaps();
			
			// if no maps available create a default one.
			if ( allMaps.size() == 0 ) {
				currentMapId = addMap("My Map", "");
			} else {
				// otherwise load first map
				currentMapId = allMaps.get(0).getId();
			}
			
			setCurrentMapId(currentMapId);
		}
	}
	
	/**
	 * commit() writes synchronously, so the id is stored when this returns.
	 */
	public void setCurrentMapId( long currentMapId ) {
		
		// save currently active map to shared prefs
		this.currentMapId = currentMapId;
		SharedPreferences settings = context.getSharedPreferences("travelMapMakerPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong("currentMapId", currentMapId);
		editor.putFloat("lastLat", 0.0F);

		editor.commit();
	}
	
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Add marker to current map.
	 * 
	 * @param marker
	 * @return
	 */
	public Long addMarker(MyMarker marker) {

		// Uses the current map id as it is at call time.
		return addMarker(marker, currentMapId);
	}
	
	/**
	 * Add marker to map specified by mapId.
	 * 
	 * @param marker
	 * @param mapId
	 * @return
	 */
	public Long addMarker(MyMarker marker, Long mapId) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_TITLE, marker.getName());
		values.put(MySQLiteHelper.COLUMN_NOTES, marker.getDescription());
		values.put(MySQLiteHelper.COLUMN_ADDRESS, marker.getAddress());
		values.put(MySQLiteHelper.COLUMN_LONGITUDE, marker.getLongitude());
		values.put(MySQLiteHelper.COLUMN_LATITUDE, marker.getLatitude());
		values.put(MySQLiteHelper.COLUMN_MARKER, marker.getType().getInt());
		values.put(MySQLiteHelper.FK_COLUMN_MAP, mapId);
		
		// insert returns -1 if it fails, for example when a not-null column gets a null value.
		long insertId = database.insert(MySQLiteHelper.TABLE_MARKERS, null, values);
		return insertId;
	}
	
	public void deleteMarker(MyMarker item) {
		long id = item.getId();
		// Ids of 0 or less are never stored rows, since unsaved markers start at 0, so nothing is
		// deleted.
		if (id > 0) {
			database.delete(MySQLiteHelper.TABLE_MARKERS, MySQLiteHelper.COLUMN_ID + " = " + id, null);
		
			// if no maps exist anymore, create a default one
			if ( getAllMaps().size() == 0 ) {
				Long mapId = addMap("My Map", "");
				setCurrentMapId(mapId);
			}
		}

	}
	
	public List<MyMarker> getAllMarkersForCurrentMap() {
		return getAllMarkersByMapId(currentMapId);
	}
	
	/**
	 * Returns a list of markers for the specified map id.
	 * @param mapid
	 * @return
	 */
	public List<MyMarker> getAllMarkersByMapId(Long mapid) {

		List<MyMarker> items = new ArrayList<MyMarker>();

		// The id is put straight into the where clause; a null mapid gives "= null", which matches
		// no row.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MARKERS, allMarkerColumns, MySQLiteHelper.FK_COLUMN_MAP + " = " + mapid, null,
				null, null, null);

		// On an empty cursor moveToFirst leaves it after the last row, so the loop does not run.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MyMarker item = cursorToMarker(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return items;	
	}

	/**
	 * Transforms a cursor to a marker.
	 * @param cursor
	 * @return
	 */
	private MyMarker cursorToMarker(Cursor cursor) {
		MyMarker marker = new MyMarker();
		marker.setId(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ID)));
		marker.setName(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_TITLE)));
		marker.setDescription(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_NOTES)));
		marker.setAddress(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ADDRESS)));
		marker.setLatitude(cursor.getDouble(cursor.getColumnIndex(MySQLiteHelper.COLUMN_LATITUDE)));
		marker.setLongitude(cursor.getDouble(cursor.getColumnIndex(MySQLiteHelper.COLUMN_LONGITUDE)));
		// Unknown stored type codes load as PIN_CIRCLE_RED through TYPE.getType.
		marker.setType(MyMarker.TYPE.getType(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.COLUMN_MARKER))));

		return marker;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public MyMarker getMarkerById(Long markerId) {
		MyMarker marker = null;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MARKERS, allMarkerColumns, MySQLiteHelper.COLUMN_ID + " = " + markerId, null,
				null, null, null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			marker = cursorToMarker(cursor);
		}
		cursor.close();
		return marker;
	}

	public void updateMarker(MyMarker marker) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_TITLE, marker.getName());
		values.put(MySQLiteHelper.COLUMN_NOTES, marker.getDescription());
		values.put(MySQLiteHelper.COLUMN_ADDRESS, marker.getAddress());
		values.put(MySQLiteHelper.COLUMN_LONGITUDE, marker.getLongitude());
		values.put(MySQLiteHelper.COLUMN_LATITUDE, marker.getLatitude());
		values.put(MySQLiteHelper.COLUMN_MARKER, marker.getType().getInt());
		// The marker is saved under the current map, whatever map it was loaded from.
		values.put(MySQLiteHelper.FK_COLUMN_MAP, currentMapId);
		
		database.update(MySQLiteHelper.TABLE_MARKERS, values, MySQLiteHelper.COLUMN_ID + " = " + marker.getId(), null);
	}

	/**
	 * Adds a new map to the database.
	 * 
	 * @param mapName to name assign to the map.
	 * @return
	 */
	public Long addMap(String mapName, String mapDescription) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_NAME, mapName);
		values.put(MySQLiteHelper.COLUMN_DESCRIPTION, mapDescription);
		// Every new map gets a random UUID to fill the not-null uuid column.
		values.put(MySQLiteHelper.COLUMN_UUID, UUID.randomUUID().toString());
		long insertId = database.insert(MySQLiteHelper.TABLE_MAPS, null, values);
		return insertId;
	}

    
	public void updateMap(MyMap map) {
		
		ContentValues args = new ContentValues();
	    args.put(MySQLiteHelper.COLUMN_NAME, map.getName());
	    args.put(MySQLiteHelper.COLUMN_DESCRIPTION, map.getDescription());
	    database.update(MySQLiteHelper.TABLE_MAPS, args, MySQLiteHelper.COLUMN_ID + "=" + map.getId(), null);
	}
	
	public void deleteMap(MyMap map) {
		
		// Checked before deleting to decide whether a new current map must be picked afterwards.
		Boolean isActive = (currentMapId == map.getId());
		
		// on our way out delete map and delete all of the markers
		database.delete(MySQLiteHelper.TABLE_MAPS, MySQLiteHelper.COLUMN_ID + " = " + map.getId(), null);
		// Markers are removed explicitly because the schema declares no foreign key that would
		// cascade.
		database.delete(MySQLiteHelper.TABLE_MARKERS, MySQLiteHelper.FK_COLUMN_MAP + " = " + map.getId(), null);
		
		if ( isActive ) {
			// Resetting to 0 makes loadCurrentMapId pick the newest remaining map or create a
			// default one.
			setCurrentMapId(0);
			loadCurrentMapId();
		}
	}
	
	/**
	 * Retrieve all maps, newest first.
	 * 
	 * @return list of maps.
	 */
	public List<MyMap> getAllMaps() {


		List<MyMap> items = new ArrayList<MyMap>();

		// Sorted by id descending, so index 0 is the most recently created map.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAPS, allMapColumns, null, null,
				null, null, MySQLiteHelper.COLUMN_ID + " desc");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MyMap item = cursorToMap(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return items;	
	}
	
	/**
	 * Retrieve current map.
	 * 
	 * @return a copy of the current map. If no maps exist this method returns null.
	 */
	public MyMap getCurrentMap() {
		return getCurrentMap(0);
	}
	
	/**
	 * If the stored id no longer exists, the id is reset and the lookup runs once more with
	 * numberOfTries 1; a second miss returns null instead of recursing again.
	 */
	private MyMap getCurrentMap(Integer numberOfTries) {
		
		MyMap item = null;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAPS, allMapColumns, MySQLiteHelper.COLUMN_ID + " = " + currentMapId, null,
				null, null, null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			item = cursorToMap(cursor);
		} 
		cursor.close();
		
		if (item == null && numberOfTries == 0) {
			setCurrentMapId(0);
			loadCurrentMapId();
			item = getCurrentMap(1);
		}
		return item;
	}
	
	/**
	 * Returns null when no map has this id.
	 */
	public MyMap getMapById(Long id) {
		
		MyMap item = null;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAPS, allMapColumns, MySQLiteHelper.COLUMN_ID + " = " + id, null,
				null, null, null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			item = cursorToMap(cursor);
		}
		cursor.close();
		return item;
	}
	
	
	/**
	 * Transform a cursor to a map.
	 * @param cursor
	 * @return
	 */
	private MyMap cursorToMap(Cursor cursor) {
		MyMap map = new MyMap();
		map.setId(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ID)));
		map.setName(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_NAME)));
		map.setDescription(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_DESCRIPTION)));
		map.setUuid(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_UUID)));
		
		return map;
	}
	
	/**
	 * Retrieve active map
	 * @return active map id
	 */
	public Long getActiveMapId() {
		return currentMapId;
	}


	/**
	 * Make a copy of map and markers passed in parameter
	 * 
	 * @param map
	 * @return the copy
	 */
	public MyMap copyMap(MyMap map, String newName) {
		// Markers go through the copy constructor, so their id is 0 and each insert gets a new
		// row; the source map is left as it is.
		Long id = addMap(newName, map.getDescription());
		List<MyMarker> markers = getAllMarkersByMapId(map.getId());
		
		for ( MyMarker marker : markers ) {
			addMarker( new MyMarker(marker), id);
		}
		return getMapById(id);
	}

	/**
	 * Merge a list of maps, actually take all markers from all maps and copy them to a new map.
	 * 
	 * @param mapIds
	 * @return
	 */
	public MyMap mergeMaps(List<Long> mapIds, String newName) {
		
		// Source maps are kept. An empty mapIds list gives an empty new map, and a repeated id
		// copies its markers twice.
		Long id = addMap(newName, "");
		
		for ( Long mapId : mapIds ) {
			List<MyMarker> markers = getAllMarkersByMapId(mapId);
			for ( MyMarker marker : markers ) {
				addMarker( new MyMarker(marker), id);
			}
		}
		return getMapById(id);
	}
}
