/*
 * Shows one stored marker, read by the "markerId" intent extra. setup() loads it from MyDataSource
 * and fills in the title, the address, the notes and a Street View button; it finishes with
 * RESULT_CANCELED when no id is given or nothing is found. The menu opens ManageMarkerActivity for
 * editing and reloads through setup() when that returns, or it deletes the marker after a
 * confirmation dialog. While resumed, the activity listens for address updates on its marker and
 * shows or hides the address block to match.
 */
package ch.e250.android.travelmapmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.e250.android.travelmapmaker.data.IAddressUpdatedListener;
import ch.e250.android.travelmapmaker.data.MyDataSource;
import ch.e250.android.travelmapmaker.data.MyMarker;
import ch.robera.android.travelmapmaker.R;

public class ViewMarkerActivity extends Activity implements
		IAddressUpdatedListener {
	private MyMarker currentMarker = null;
	/**
	 * Kept so the dialog listener can build MyDataSource with the activity as its Context.
	 */
	private Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set layout
		instance = this;
		setContentView(R.layout.activity_view_marker);
		
		// enable up navigation
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		// Populate
		setup();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (currentMarker != null) {
			currentMarker.removeAddressUpdatedListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (currentMarker != null) {
			currentMarker.addAddressUpdatedListener(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_view_marker, menu);
		return true;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result, so edits made in ManageMarkerActivity are reread from the database;
		// if the marker can no longer be loaded, setup() finishes this screen as well.
		setup();
	}

	private void setup() {
		Long currentMarkerId = getIntent().getLongExtra(
				"markerId", 0);

		if (currentMarkerId > 0) { // Edit existing marker
			MyDataSource datasource = new MyDataSource(this);
			datasource.open();
			currentMarker = datasource.getMarkerById(currentMarkerId);
			datasource.close();

			if (currentMarker != null) {
				currentMarker.addAddressUpdatedListener(this);

				((TextView) findViewById(R.id.txtTitle))
						.setText(currentMarker.getName());

				String address = currentMarker.getAddress();
				// A null or blank address hides the whole address container instead of showing an
				// empty line.
				if ((address != null) && (!address.trim().equals(""))) {
					findViewById(R.id.txtAddressContainer).setVisibility(
							View.VISIBLE);
					((TextView) findViewById(R.id.txtAddress))
							.setText(currentMarker.getAddress());
				} else {
					findViewById(R.id.txtAddressContainer).setVisibility(
							View.GONE);
				}

				((TextView) findViewById(R.id.txtNotes))
						.setText(currentMarker.getDescription());

				// Streetview button
				((Button) findViewById(R.id.btnStreetview))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Builds a google.streetview URI at the marker's coordinates, for
								// example cbll=47.3,8.5 for latitude 47.3 and longitude 8.5, with
								// fixed camera parameters. The URI is left to whichever app
								// handles ACTION_VIEW for it.
								String uri = "google.streetview:cbll="
										+ currentMarker.getLatitude() + ","
										+ currentMarker.getLongitude()
										+ "&cbp=1,99.56,,1,-5.27&mz=21";
								Intent streetView = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(uri));
								startActivity(streetView);
							}
						});

				getActionBar().setTitle(currentMarker.getName());
			} else {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		} else {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED, getIntent());
			finish();
			// Up finishes with RESULT_CANCELED before the default handling runs.
			return super.onOptionsItemSelected(item);
		case R.id.editItem:
			// Open edit dialog
			Intent editMarker = new Intent(this, ManageMarkerActivity.class);
			// Passes the id under the same "markerId" key that ManageMarkerActivity reads.
			editMarker.putExtra("markerId",
					currentMarker.getId());
			// The request code comes from MainActivity, but onActivityResult ignores it and
			// reloads for any request.
			startActivityForResult(editMarker,
					MainActivity.REQUEST_CODE_MANAGEMARKER);
			return true;
		case R.id.deleteItem:	
			// Delete and return to list
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.delete_forever))
					.setMessage(
							getString(R.string.delete_item_forever_description))
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MyDataSource datasource = new MyDataSource(
											instance);
									datasource.open();
									datasource.deleteMarker(currentMarker);
									datasource.close();

									// Deleting finishes with RESULT_OK, while Up and back finish
									// with RESULT_CANCELED.
									setResult(RESULT_OK,
											getIntent());
									finish();
								}
							}).setNegativeButton(android.R.string.no, null)
					.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle back button
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}

		// After the back key sets RESULT_CANCELED and finishes, the event still goes on to the
		// default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAddressUpdated(MyMarker marker) {
		if ((currentMarker != null)
				&& (marker.getId().equals(currentMarker.getId()))) {
			String address = marker.getAddress();
			if ((address != null) && (!address.trim().equals(""))) {
				findViewById(R.id.txtAddressContainer).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.txtAddress)).setText(address);
			} else {
				findViewById(R.id.txtAddressContainer)
						.setVisibility(View.GONE);
			}
		}
	}
}
