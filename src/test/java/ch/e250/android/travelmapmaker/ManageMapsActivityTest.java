/*
 * Drives the map-management screen as a user reaches it, through the main screen's menu, and
 * checks its rows, dialogs, saved data and shared files. open() keeps the main screen in main for
 * back() and the title checks. row() builds one list row from the adapter, contextItem() replaces
 * a long press on a row, and fillMapDialog() types into the showing dialog and confirms it.
 * markerNames() reads the database directly, so checks see what was saved rather than what is
 * shown. Each test first empties FileProvider's cache so that shared files resolve in that test's
 * folders.
 */
package ch.e250.android.travelmapmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import ch.e250.android.travelmapmaker.data.MyDataSource;
import ch.e250.android.travelmapmaker.data.MyMap;
import ch.e250.android.travelmapmaker.data.MyMarker;
import ch.robera.android.travelmapmaker.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ManageMapsActivityTest extends AppTest {

	/**
	 * Null until open() runs, so back() and the title asserts need open() first.
	 */
	private MainActivity main;

	/** FileProvider keeps the app's folders, which Robolectric makes anew for each test. */
	@Before
	public void forgetTheFoldersOfTheLastTest() throws Exception {
		// sCache is private and static, hence the reflection and get(null); if the FileProvider in
		// use names it otherwise, getDeclaredField throws and every test fails here.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	private ManageMapsActivity open() {
		main = start();
		shadowOf(main).clickMenuItem(R.id.menu_manage_maps);
		return follow(main, ManageMapsActivity.class);
	}

	private static ListAdapter rows(ManageMapsActivity screen) {
		return ((ListView) screen.findViewById(R.id.lstMaps)).getAdapter();
	}

	private static String row(ManageMapsActivity screen, int position, int field) {
		// A null convertView and parent make the adapter build a fresh row from its current data.
		View row = rows(screen).getView(position, null, null);
		return ((TextView) row.findViewById(field)).getText().toString();
	}

	/** Picks an item of the context menu of the list's row at {@code position}. */
	private static void contextItem(ManageMapsActivity screen, int item, final int position) {
		// The screen learns the row from getMenuInfo(), so this item returns an
		// AdapterContextMenuInfo that carries only the position, with a null view and id 0.
		screen.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	/**
	 * Needs a showing dialog with both fields, or the setText lines throw on a null view.
	 */
	private static void fillMapDialog(String name, String description) {
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.txtName)).setText(name);
		((EditText) dialog.findViewById(R.id.txtDescription)).setText(description);
		confirm();
	}

	private static List<String> markerNames(MyMap map) {
		MyDataSource datasource = new MyDataSource(org.robolectric.RuntimeEnvironment.getApplication());
		datasource.open();
		List<String> names = new ArrayList<String>();
		for (MyMarker marker : datasource.getAllMarkersByMapId(map.getId())) {
			names.add(marker.getName());
		}
		datasource.close();
		return names;
	}

	@Test
	public void addEditAndActivateMaps() {
		ManageMapsActivity screen = open();
		assertEquals("My Map", row(screen, 0, R.id.txtName));
		assertEquals("active", row(screen, 0, R.id.txtActive));

		shadowOf(screen).clickMenuItem(R.id.menu_add);
		// A one-space name is refused: the list still holds only My Map.
		fillMapDialog(" ", "ignored");
		assertEquals(1, rows(screen).getCount());
		shadowOf(screen).clickMenuItem(R.id.menu_add);
		fillMapDialog("Alps", "Summer");
		// The new map lands in row 0, above My Map; the other tests also find the newest map
		// first.
		assertEquals("Alps", row(screen, 0, R.id.txtName));
		assertEquals("", row(screen, 0, R.id.txtActive));

		contextItem(screen, R.id.editItem, 0);
		fillMapDialog("Alps 2026", "Winter");
		assertEquals("Alps 2026", row(screen, 0, R.id.txtName));
		assertEquals("Winter", row(screen, 0, R.id.txtDescription));

		// Only one map is active: activating row 0 clears the flag on My Map, now in row 1.
		contextItem(screen, R.id.activateItem, 0);
		assertEquals("active", row(screen, 0, R.id.txtActive));
		assertEquals("", row(screen, 1, R.id.txtActive));
		back(main, screen);
		assertEquals("Alps 2026", main.getActionBar().getTitle());
	}

	@Test
	public void deletingTheActiveMapDeletesItsMarkersAndActivatesAnother() {
		// Other is newer, so it takes row 0, and the active My Map, holding Zurich, takes row 1.
		long myMapId = currentMapId();
		addMarker("Zurich", 47.37, 8.54, "", myMapId);
		long otherId = addMap("Other");
		ManageMapsActivity screen = open();
		assertEquals("My Map", row(screen, 1, R.id.txtName));

		contextItem(screen, R.id.deleteItem, 1);
		confirm();
		assertEquals(1, rows(screen).getCount());
		assertEquals("Other", row(screen, 0, R.id.txtName));
		assertEquals("active", row(screen, 0, R.id.txtActive));
		assertEquals(otherId, currentMapId());
		// The deleted map is no longer listed, so a MyMap carrying only its old id is used to look
		// up its markers.
		MyMap deleted = new MyMap();
		deleted.setId(myMapId);
		assertTrue(markerNames(deleted).isEmpty());
		back(main, screen);
		assertEquals("Other", main.getActionBar().getTitle());
	}

	@Test
	public void mergeOffersTheOtherMapsAndCopiesTheirMarkers() {
		addMarker("A", 1, 1, "", currentMapId());
		addMarker("B", 2, 2, "", addMap("Other"));
		addMarker("C", 3, 3, "", addMap("Third"));
		ManageMapsActivity screen = open();
		assertEquals("My Map", row(screen, 2, R.id.txtName));

		contextItem(screen, R.id.mergeItem, 2);
		AlertDialog dialog = dialog();
		assertEquals("Merge My Map with other maps", shadowOf(dialog).getTitle());
		ListAdapter items = dialog.getListView().getAdapter();
		assertEquals(2, items.getCount());
		// Either order of the two offered maps is accepted; the other one must not be My Map,
		// which is the map being merged.
		int other = "Other".equals(items.getItem(0)) ? 0 : 1;
		assertFalse("My Map".equals(items.getItem(1 - other)));
		dialog.getListView().performItemClick(null, other, 0);
		confirm();

		// Only Other was picked, so the new map holds A and B but not Third's C.
		assertEquals("Merged map (Other)", row(screen, 0, R.id.txtName));
		List<String> names = markerNames((MyMap) rows(screen).getItem(0));
		assertEquals(2, names.size());
		assertTrue(names.contains("A") && names.contains("B"));
	}

	@Test
	public void copyMakesANewMapWithCopiesOfTheMarkers() {
		addMarker("A", 1, 1, "", currentMapId());
		ManageMapsActivity screen = open();
		contextItem(screen, R.id.copyItem, 0);
		assertEquals("Copy of My Map", row(screen, 0, R.id.txtName));
		// Both the copy and My Map hold A, so copying duplicates markers rather than moving them.
		assertEquals("[A]", markerNames((MyMap) rows(screen).getItem(0)).toString());
		assertEquals("[A]", markerNames((MyMap) rows(screen).getItem(1)).toString());
	}

	/** The file that the chooser's intent sends, which only the app that gets it may read. */
	private static Uri sharedFile(ManageMapsActivity screen) throws Exception {
		// Takes the next started activity, so call it once, right after the share action.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		return uri;
	}

	@Test
	public void shareByEmailSendsTheMapAsTmmFile() throws Exception {
		addMarker("Zurich", 47.37, 8.54, "Bahnhofplatz", addMap("Alps (imported)"));
		ManageMapsActivity screen = open();
		contextItem(screen, R.id.shareByEmail, 0);

		Uri file = sharedFile(screen);
		// Alps (imported) gives Travel-Map_Alps.tmm: the suffix is dropped from the file name but
		// kept in the JSON name.
		assertEquals("Travel-Map_Alps.tmm", file.getLastPathSegment());
		// Reading through the content resolver goes through FileProvider, which is why its cache
		// is cleared before each test.
		JSONObject json = new JSONObject(new String(screen.getContentResolver().openInputStream(file).readAllBytes(), "UTF-8"));
		assertEquals("Alps (imported)", json.getString("name"));
		assertEquals("Bahnhofplatz", json.getJSONArray("markers").getJSONObject(0).getString("address"));
	}

	@Test
	public void shareAsKmlSendsAKmlFileWithThePlacemarks() throws Exception {
		long mapId = addMap("Alps & more");
		// The & and < in these names make the parse below fail unless the file escapes them.
		addMarker("Fish & Chips <2>", 47.37, 8.54, "", mapId);
		addMarker("Bern", 46.95, 7.44, "", mapId);
		ManageMapsActivity screen = open();
		contextItem(screen, R.id.shareKml, 0);

		Uri file = sharedFile(screen);
		assertTrue(file.getLastPathSegment().endsWith(".kml"));
		Document kml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(screen.getContentResolver().openInputStream(file));
		assertEquals("Alps & more", kml.getElementsByTagName("name").item(0).getTextContent());
		NodeList placemarks = kml.getElementsByTagName("Placemark");
		assertEquals(2, placemarks.getLength());
		assertTrue(placemarks.item(0).getTextContent().contains("Fish & Chips <2>"));
		// Latitude 47.37, longitude 8.54 is written as 8.54,47.37, longitude first, and placemarks
		// follow the order in which the markers were added.
		assertEquals("8.54,47.37", kml.getElementsByTagName("coordinates").item(0).getTextContent());
		assertEquals("7.44,46.95", kml.getElementsByTagName("coordinates").item(1).getTextContent());
	}
}
