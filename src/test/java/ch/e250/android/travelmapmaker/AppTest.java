package ch.e250.android.travelmapmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import ch.e250.android.travelmapmaker.data.MyDataSource;
import ch.e250.android.travelmapmaker.data.MyMarker;
import ch.robera.android.travelmapmaker.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps of a user through the app, shared by the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static GoogleMap map(Activity main) {
		final GoogleMap[] map = new GoogleMap[1];
		((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		return map[0];
	}

	/** Opens the screen that {@code from} has just started, as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next.intent).setup().get();
	}

	/** Hands the result of the finished {@code child} back to {@code parent}. */
	static void back(Activity parent, Activity child) {
		IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
		shadowOf(parent).receiveResult(next.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void confirm() {
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static long addMarker(String name, double latitude, double longitude, String address, long mapId) {
		MyMarker marker = new MyMarker();
		marker.setName(name);
		marker.setDescription("Notes of " + name);
		marker.setLatitude(latitude);
		marker.setLongitude(longitude);
		marker.setAddress(address);
		MyDataSource datasource = new MyDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
		long id = datasource.addMarker(marker, mapId);
		datasource.close();
		return id;
	}

	static long addMap(String name) {
		MyDataSource datasource = new MyDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
		long id = datasource.addMap(name, "");
		datasource.close();
		return id;
	}

	static long currentMapId() {
		return new MyDataSource(RuntimeEnvironment.getApplication()).getActiveMapId();
	}
}
