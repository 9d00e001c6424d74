package ch.e250.android.travelmapmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ch.e250.android.travelmapmaker.data.MyDataSource;
import ch.e250.android.travelmapmaker.data.MyMap;
import ch.e250.android.travelmapmaker.util.StringHelpers;
import ch.robera.android.travelmapmaker.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

public class MainActivityTest extends AppTest {

	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("travelMapMakerPreferences", Context.MODE_PRIVATE);
	}

	@Test
	public void startShowsTheCurrentMapWithItsMarkers() {
		addMarker("Zurich", 47.37, 8.54, "", currentMapId());
		MainActivity main = start();

		assertEquals("My Map", main.getActionBar().getTitle());
		Marker marker = map(main).getMarkers().get(0);
		assertEquals("Zurich", marker.getTitle());
		assertEquals("Notes of Zurich", marker.getSnippet());
		assertEquals(47.37, marker.getPosition().latitude, 0);
		assertEquals(R.drawable.pin_circle_red, marker.getIcon().getResourceId());
	}

	@Test
	public void cameraGoesToTheMarkersOfANewMapElseToTheLastPosition() {
		addMarker("A", 10, 20, "", currentMapId());
		addMarker("B", 20, 40, "", currentMapId());
		MainActivity main = start();
		LatLng target = map(main).getCameraPosition().target;
		assertEquals(15, target.latitude, 1e-9);
		assertEquals(30, target.longitude, 1e-9);

		main.onPause();
		assertEquals(15, preferences().getFloat("lastLat", 0), 1e-4);
		preferences().edit().putFloat("lastLat", 1).putFloat("lastLng", 2).commit();
		main.reloadCurrentMap();
		assertEquals(1, map(main).getCameraPosition().target.latitude, 1e-6);
		assertEquals(2, map(main).getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void longPressAddsAMarkerThatDoneSaves() {
		MainActivity main = start();
		map(main).longPress(new LatLng(47.37, 8.54));
		assertEquals(MainActivity.REQUEST_CODE_MANAGEMARKER, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		ManageMarkerActivity edit = follow(main, ManageMarkerActivity.class);
		View bar = edit.getActionBar().getCustomView();
		assertNotNull(bar.findViewById(R.id.actionbar_delete));

		EditText title = (EditText) edit.findViewById(R.id.txtTitle);
		title.setText("  ");
		bar.findViewById(R.id.actionbar_done).performClick();
		assertEquals(edit.getString(R.string.error_empty), title.getError());
		assertFalse(edit.isFinishing());

		title.setText("Zurich");
		((EditText) edit.findViewById(R.id.txtNotes)).setText("Old town");
		edit.findViewById(R.id.pin_flag_blue).performClick();
		bar.findViewById(R.id.actionbar_done).performClick();
		assertTrue(edit.isFinishing());
		back(main, edit);

		List<Marker> markers = map(main).getMarkers();
		assertEquals(1, markers.size());
		assertEquals("Zurich", markers.get(0).getTitle());
		assertEquals("Old town", markers.get(0).getSnippet());
		assertEquals(8.54, markers.get(0).getPosition().longitude, 0);
		assertEquals(R.drawable.pin_flag_blue, markers.get(0).getIcon().getResourceId());
	}

	@Test
	public void infoWindowOpensTheMarkerAndStreetView() {
		addMarker("Zurich", 47.37, 8.54, "Bahnhofplatz", currentMapId());
		addMarker("Bern", 46.95, 7.44, " ", currentMapId());
		MainActivity main = start();
		GoogleMap map = map(main);

		map.tapInfoWindow(map.getMarkers().get(0));
		ViewMarkerActivity view = follow(main, ViewMarkerActivity.class);
		assertEquals("Zurich", ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Bahnhofplatz", ((TextView) view.findViewById(R.id.txtAddress)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.txtAddressContainer).getVisibility());
		assertEquals("Notes of Zurich", ((TextView) view.findViewById(R.id.txtNotes)).getText().toString());
		view.findViewById(R.id.btnStreetview).performClick();
		Intent streetView = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, streetView.getAction());
		assertTrue(streetView.getDataString().startsWith("google.streetview:cbll=47.37,8.54&"));

		shadowOf(main).getNextStartedActivityForResult();
		map.tapInfoWindow(map.getMarkers().get(1));
		view = follow(main, ViewMarkerActivity.class);
		assertEquals(View.GONE, view.findViewById(R.id.txtAddressContainer).getVisibility());
	}

	@Test
	public void editSavesAndDiscardKeeps() {
		addMarker("Zurich", 47.37, 8.54, "", currentMapId());
		MainActivity main = start();
		map(main).tapInfoWindow(map(main).getMarkers().get(0));
		ViewMarkerActivity view = follow(main, ViewMarkerActivity.class);

		shadowOf(view).clickMenuItem(R.id.editItem);
		ManageMarkerActivity edit = follow(view, ManageMarkerActivity.class);
		assertNotNull(edit.getActionBar().getCustomView().findViewById(R.id.actionbar_delete));
		((EditText) edit.findViewById(R.id.txtTitle)).setText("Zürich HB");
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
		back(view, edit);
		assertEquals("Zürich HB", ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());

		shadowOf(view).clickMenuItem(R.id.editItem);
		edit = follow(view, ManageMarkerActivity.class);
		((EditText) edit.findViewById(R.id.txtTitle)).setText("Lost");
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_discard).performClick();
		back(view, edit);
		assertEquals("Zürich HB", ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());

		back(main, view);
		assertEquals("Zürich HB", map(main).getMarkers().get(0).getTitle());
	}

	@Test
	public void deleteRemovesTheMarkerFromTheMap() {
		addMarker("Zurich", 47.37, 8.54, "", currentMapId());
		MainActivity main = start();
		map(main).tapInfoWindow(map(main).getMarkers().get(0));
		ViewMarkerActivity view = follow(main, ViewMarkerActivity.class);
		shadowOf(view).clickMenuItem(R.id.deleteItem);
		confirm();
		assertTrue(view.isFinishing());
		back(main, view);
		assertTrue(map(main).getMarkers().isEmpty());

		// a new marker's editor offers delete too
		map(main).longPress(new LatLng(1, 2));
		ManageMarkerActivity edit = follow(main, ManageMarkerActivity.class);
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_delete).performClick();
		confirm();
		back(main, edit);
		assertTrue(map(main).getMarkers().isEmpty());
	}

	@Test
	public void openingATmmFileImportsItAsTheCurrentMap() throws Exception {
		File tmm = File.createTempFile("trip", ".tmm");
		FileWriter writer = new FileWriter(tmm);
		writer.write("{\"name\":\"Alps\",\"description\":\"Summer\",\"markers\":["
				+ "{\"name\":\"Zurich\",\"description\":\"\",\"longitude\":8.54,\"latitude\":47.37,\"marker\":202,\"address\":\"\"},"
				+ "{\"name\":\"Bern\",\"description\":\"\",\"longitude\":7.44,\"latitude\":46.95,\"marker\":100}]}");
		writer.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(tmm))).setup().get();

		assertEquals("Alps (imported)", main.getActionBar().getTitle());
		List<Marker> markers = map(main).getMarkers();
		assertEquals(2, markers.size());
		assertEquals(R.drawable.pin_flag_blue, markers.get(0).getIcon().getResourceId());

		// a file that can't be read whole adds no map, nor part of one
		for (String broken : new String[] {"not json", "{\"name\":\"Part\",\"description\":\"\",\"markers\":[{}]}"}) {
			Files.write(tmm.toPath(), broken.getBytes());
			MyDataSource datasource = new MyDataSource(main);
			datasource.open();
			int maps = datasource.getAllMaps().size();
			datasource.close();
			main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(tmm))).setup().get();
			datasource.open();
			assertEquals(maps, datasource.getAllMaps().size());
			datasource.close();
			assertEquals("Alps (imported)", main.getActionBar().getTitle());
		}
	}

	@Test
	public void settingsStoreTheUnitThatMeasuringUses() {
		MainActivity main = start();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		SettingsActivity settings = follow(main, SettingsActivity.class);
		android.preference.ListPreference unit =
				(android.preference.ListPreference) settings.findPreference("settings_preferred_unit");
		assertEquals("Metric", unit.getSummary().toString());
		unit.getOnPreferenceChangeListener().onPreferenceChange(unit, "1");
		assertEquals(1, preferences().getInt("preferedUnits", 0));
		assertEquals("Imperial", unit.getSummary().toString());
		back(main, settings);

		shadowOf(main).clickMenuItem(R.id.menu_measure);
		map(main).tap(new LatLng(47.37, 8.54));
		map(main).tap(new LatLng(47.37, 8.55));
		assertTrue(main.getActionBar().getSubtitle().toString().endsWith(" " + main.getString(R.string.yards)));
	}

	@Test
	public void measureAddsPointsAndShowsTheTotal() {
		MainActivity main = start();
		GoogleMap map = map(main);
		shadowOf(main).clickMenuItem(R.id.menu_measure);
		map.tap(new LatLng(47.37, 8.54));
		map.tap(new LatLng(46.95, 7.44));
		map.tap(new LatLng(46.95, 7.45));

		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		assertEquals(3, map.getMarkers().size());
		String subtitle = main.getActionBar().getSubtitle().toString();
		assertTrue(subtitle, subtitle.matches("9\\d\\.\\d\\d km"));

		shadowOf(main).clickMenuItem(R.id.menu_measure);
		assertNull(main.getActionBar().getSubtitle());
		assertTrue(map.getPolylines().isEmpty());
		assertTrue(map.getMarkers().isEmpty());
		map.tap(new LatLng(1, 1));
		assertTrue(map.getMarkers().isEmpty());
	}

	@Test
	public void distancesUseTheUnitsNamesAboveTheirThresholds() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("999.00 m", StringHelpers.formatDistance(999f, StringHelpers.Unit.METRIC, context));
		assertEquals("1.50 km", StringHelpers.formatDistance(1500f, StringHelpers.Unit.METRIC, context));
		assertEquals("1093.61 yd", StringHelpers.formatDistance(1000f, StringHelpers.Unit.IMPERIAL, context));
		assertEquals("1.24 mi", StringHelpers.formatDistance(2000f, StringHelpers.Unit.IMPERIAL, context));
	}

	@Test
	public void backupAndRestoreBringBackTheSavedMarkers() throws Exception {
		long mapId = currentMapId();
		addMarker("Before", 1, 1, "", mapId);
		MainActivity main = start();
		shadowOf(main).clickMenuItem(R.id.menu_backup);
		assertEquals(main.getString(R.string.backup_done), ShadowToast.getTextOfLatestToast());
		File dir = new File(Environment.getExternalStorageDirectory(), "TravelMapMaker");
		File[] backups = dir.listFiles();
		assertEquals(1, backups.length);
		assertTrue(backups[0].getName().matches("TravelMapMaker_\\d{8}-\\d{4}\\.db"));
		Files.copy(backups[0].toPath(), new File(dir, "TravelMapMaker_20250101-1200.db").toPath());
		Files.write(new File(dir, "TravelMapMaker_20240101-1200.db").toPath(), new byte[0]);

		addMarker("After", 2, 2, "", mapId);
		main.reloadCurrentMap();
		assertEquals(2, map(main).getMarkers().size());

		shadowOf(main).clickMenuItem(R.id.menu_restore);
		confirm();
		AlertDialog list = dialog();
		assertEquals(main.getString(R.string.choose_backup_to_restore), shadowOf(list).getTitle());
		assertEquals(3, list.getListView().getAdapter().getCount());
		assertEquals("Today", list.getListView().getAdapter().getItem(0));
		assertEquals("Wednesday, Jan 01", list.getListView().getAdapter().getItem(1));
		assertEquals("Monday, Jan 01", list.getListView().getAdapter().getItem(2));
		shadowOf(list).clickOnItem(1);
		idle();

		List<Marker> markers = map(main).getMarkers();
		assertEquals(1, markers.size());
		assertEquals("Before", markers.get(0).getTitle());

		// a backup that can't be read leaves the database as it is, and says so
		assertTrue(new File(dir, "TravelMapMaker_20230101-1200.db").mkdir());
		shadowOf(main).clickMenuItem(R.id.menu_restore);
		confirm();
		shadowOf(dialog()).clickOnItem(3);
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("TravelMapMaker_20230101-1200.db"));
		assertEquals("Before", map(main).getMarkers().get(0).getTitle());
	}

	private static boolean serverUp(int port) {
		try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	@Test
	public void shareOnlinePostsTheMapsKmlToTheServer() throws Exception {
		addMarker("Zurich", 47.37, 8.54, "", currentMapId());
		File folder = Files.createTempDirectory("shared").toFile();
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/share-server/ShareServer.java", "" + port, folder.getPath()).inheritIO().start();
		try {
			System.setProperty("travelmapmaker.share.url", "http://127.0.0.1:" + port + "/tmm/post.php");
			MainActivity main = start();
			MyDataSource datasource = new MyDataSource(main);
			datasource.open();
			MyMap map = datasource.getCurrentMap();
			datasource.close();
			for (int i = 0; i < 300 && !serverUp(port); i++) {
				Thread.sleep(100);
			}
			shadowOf(main).clickMenuItem(R.id.menu_share_online);
			File kml = new File(folder, StringHelpers.md5(map.getUuid()) + ".kml");
			String text = "";
			for (int i = 0; i < 100 && !text.endsWith("</kml>\n"); i++) {
				Thread.sleep(100);
				idle();
				text = kml.exists() ? new String(Files.readAllBytes(kml.toPath()), "UTF-8") : "";
			}
			assertTrue(text, text.contains("<name>Zurich</name>"));
		} finally {
			server.destroy();
			System.clearProperty("travelmapmaker.share.url");
		}
	}

	@Test
	public void helpShowsUntilDontShowAgainIsTicked() {
		start();
		AlertDialog help = dialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.help_title), shadowOf(help).getTitle());
		press(help, DialogInterface.BUTTON_POSITIVE);

		ShadowAlertDialog.reset();
		start();
		help = dialog();
		assertNotNull(help);
		((CheckBox) help.findViewById(R.id.skip)).setChecked(true);
		press(help, DialogInterface.BUTTON_POSITIVE);

		ShadowAlertDialog.reset();
		start();
		assertNull(dialog());
	}
}
