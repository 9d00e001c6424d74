package ch.e250.android.travelmapmaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;

/**
 * Starts the app under Robolectric as Android does, from its launcher entry or, given
 * -Dtmm=FILE, from that .tmm file opened with it, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		String tmm = System.getProperty("tmm");
		Intent intent = tmm == null
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ch.robera.android.travelmapmaker")
				: new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(tmm).getAbsoluteFile()), "application/octet-stream");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();

		System.out.println("Title: " + activity.getActionBar().getTitle());
		MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(ch.robera.android.travelmapmaker.R.id.map);
		fragment.getMapAsync(map -> {
			for (Marker marker : map.getMarkers()) {
				System.out.println("Marker: " + marker.getTitle() + " at " + marker.getPosition() + " (" + marker.getSnippet() + ")");
			}
		});
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		}
	}
}
