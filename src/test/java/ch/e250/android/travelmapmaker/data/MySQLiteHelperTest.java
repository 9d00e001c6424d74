/*
 * Checks that databases left by older versions open through MyDataSource with their data kept and
 * the newer fields filled in. oldDatabase() writes mapmarkers.db by hand with the base columns
 * plus the given extras, inserts two maps and one marker, and stamps the version number.
 * assertOpensWithItsData() then opens that file through MyDataSource and checks both what was kept
 * and what the asserts expect to have been added.
 */
package ch.e250.android.travelmapmaker.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {

	/** Writes mapmarkers.db as an older version of the app left it. */
	private static void oldDatabase(int version, String mapColumns, String markerColumns, String markerValues) {
		Context context = RuntimeEnvironment.getApplication();
		// The databases folder may not exist yet, and openOrCreateDatabase cannot create a file
		// inside a missing folder.
		context.getDatabasePath("mapmarkers.db").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mapmarkers.db"), null);
		db.execSQL("create table maps(_id integer primary key autoincrement, name text not null" + mapColumns + ")");
		db.execSQL("create table markers(_id integer primary key autoincrement, title text not null, notes text not null,"
				+ " latitude real not null, longitude real not null, marker int not null, mapId int not null" + markerColumns + ")");
		db.execSQL("insert into maps(name) values ('Trip'), ('Home')");
		// markerValues finishes this statement: any extra column names, the closing parenthesis
		// and the values, for example ") values ('Zurich', '', 47.37, 8.54, 200, 1)" for version
		// 1, where mapId 1 is Trip.
		db.execSQL("insert into markers(title, notes, latitude, longitude, marker, mapId" + markerValues);
		db.setVersion(version);
		db.close();
	}

	private static void assertOpensWithItsData(String address) {
		MyDataSource datasource = new MyDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
		List<MyMap> maps = datasource.getAllMaps();
		assertEquals(2, maps.size());
		// Home, inserted second, comes back first, so maps.get(1) is Trip, which holds Zurich; old
		// maps get an empty description and distinct, non-empty uuids.
		assertEquals("Home", maps.get(0).getName());
		assertEquals("", maps.get(0).getDescription());
		assertFalse(maps.get(0).getUuid().isEmpty());
		assertFalse(maps.get(0).getUuid().equals(maps.get(1).getUuid()));
		List<MyMarker> markers = datasource.getAllMarkersByMapId(maps.get(1).getId());
		assertEquals("Zurich", markers.get(0).getName());
		assertEquals(address, markers.get(0).getAddress());
		assertEquals(MyMarker.TYPE.PIN_FLAG_RED, markers.get(0).getType());
		datasource.close();
	}

	@Test
	public void version1DatabaseOpensWithItsMapsAndMarkers() {
		oldDatabase(1, "", "", ") values ('Zurich', '', 47.37, 8.54, 200, 1)");
		assertOpensWithItsData("");
	}

	@Test
	public void version3DatabaseGetsUuidsAndDescriptions() {
		// Version 3 already has an address column, so its value must survive while uuids and
		// descriptions are added.
		oldDatabase(3, "", ", address text not null", ", address) values ('Zurich', '', 47.37, 8.54, 200, 1, 'Bahnhofplatz')");
		assertOpensWithItsData("Bahnhofplatz");
	}
}
