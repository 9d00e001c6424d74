/*
 * Shows all maps in a list with the active one marked, and lets the user add, rename, delete,
 * activate, merge, copy and share them. Each action opens its own MyDataSource, makes one database
 * call, closes it, and then changes the MapListAdapter in place and calls notifyDataSetChanged
 * instead of reloading, so every action must keep the adapter's list and the database in step.
 * Context menu actions find their map by list position. Sharing writes a JSON or KML file to the
 * app's private files folder and hands it out through a FileProvider URI inside a chooser intent.
 */
package ch.e250.android.travelmapmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ch.e250.android.travelmapmaker.adapters.MapListAdapter;
import ch.e250.android.travelmapmaker.data.MyDataSource;
import ch.e250.android.travelmapmaker.data.MyMap;
import ch.e250.android.travelmapmaker.data.MyMarker;
import ch.e250.android.travelmapmaker.util.JsonWriter;
import ch.e250.android.travelmapmaker.util.KMLWriter;
import ch.robera.android.travelmapmaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ManageMapsActivity extends Activity {

	/**
	 * Same object as this; used inside dialog listeners, where this would name the listener.
	 */
	private Activity instance;
	/**
	 * Holds the maps shown in the list; actions change it directly so the screen matches the
	 * database without a reload.
	 */
	private MapListAdapter adapter;
	
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_maps);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		MyDataSource datasource = new MyDataSource(this);
		datasource.open();
		// The current map's id goes to the adapter so it can mark the active row; getCurrentMap
		// must return a map here or map.getId() throws.
		MyMap map = datasource.getCurrentMap();
		
		adapter = new MapListAdapter(this, map.getId());
		List<MyMap> maps = datasource.getAllMaps();
		datasource.close();

		// Maps are added in the order getAllMaps returns them, while new, copied and merged maps
		// later go to the front.
		for (MyMap item : maps) {
			adapter.addMap(item);
		}

		// Attach the adapter to a ListView
		ListView listView = (ListView) findViewById(R.id.lstMaps);
		listView.setAdapter(adapter);
		// Always-scroll transcript mode scrolls the list to its end whenever the data changes.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		registerForContextMenu(listView);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_maps, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up finishes without setResult, unlike the back key below, so the caller gets the
				// default cancelled result.
				finish();
				break;
			case R.id.menu_add:
				// The same dialog layout serves both adding and editing a map.
				View view = getLayoutInflater().inflate(R.layout.dialog_manage_map, null);
				final EditText txtName = (EditText)view.findViewById(R.id.txtName);
				final EditText txtDescription = (EditText)view.findViewById(R.id.txtDescription);
				
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.add_map_title))
						.setView(view)
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String name = txtName.getText().toString();
								// A blank name closes the dialog without creating a map.
								if (name==null || name.trim().equals("")) {
									return;
								}
								String description = txtDescription.getText().toString();
								MyDataSource datasource = new MyDataSource(ManageMapsActivity.this);
								datasource.open();
								// The id from addMap is put on a new in-memory MyMap so the row
								// refers to the stored record without reading it back.
								long id = datasource.addMap(name, description);
								datasource.close();
								
								MyMap map = new MyMap();
								map.setName(name);
								map.setDescription(description);
								map.setId(id);
								ManageMapsActivity.this.adapter.addMapToFront(map);
								ManageMapsActivity.this.adapter.notifyDataSetChanged();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
				break;
			default:
				break;
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// RESULT_FIRST_USER is set before finishing, so the caller receives that code after
			// the back key; the super call still runs afterwards.
			this.setResult(RESULT_FIRST_USER);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	// Context menu to manage maps
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contextmenu_managemaps, menu);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The context menu is registered on the list view, so its info is an
		// AdapterContextMenuInfo whose position indexes the adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = info.position;
		// A null item counts the event as handled without running any action.
		final MyMap map = (MyMap) adapter.getItem(position);
		if (map == null) {
			return true;
		}

		switch (item.getItemId()) {
			case R.id.editItem:
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_manage_map, null);
				final EditText txtName = (EditText)view.findViewById(R.id.txtName);
				txtName.setText(map.getName());
				final EditText txtDescription = (EditText)view.findViewById(R.id.txtDescription);
				txtDescription.setText(map.getDescription());
				
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.edit_map_title))
						.setView(view)
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String name = txtName.getText().toString();
								if (name==null || name.trim().equals("")) {
									return;
								}
								map.setName(name);
								String description = txtDescription.getText().toString();
								map.setDescription(description);
								MyDataSource datasource = new MyDataSource(instance);
								datasource.open();
								datasource.updateMap(map);
								datasource.close();

								// The same MyMap object was already changed, and it is also set
								// back at its position so the row shows the new text.
								adapter.updateMap(map, position);
								adapter.notifyDataSetChanged();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
				return true;
			case R.id.deleteItem:
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.delete_forever))
						.setMessage(
								getString(R.string.delete_trip_forever_description))
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										MyDataSource datasource = new MyDataSource(instance);
										datasource.open();
										datasource.deleteMap(map);
										datasource.close();
										
										// The row is removed by the position captured when the
										// menu opened, and the active mark then follows whatever
										// id the data source reports after the delete.
										adapter.removeMap(position);
										adapter.setActiveMapId(datasource.getActiveMapId());
										adapter.notifyDataSetChanged();
									}
								}).setNegativeButton(android.R.string.no, null)
						.show();
				return true;
			
			case R.id.activateItem:
				MyDataSource datasource = new MyDataSource(this);
				datasource.open();
				datasource.setCurrentMapId(map.getId());
				datasource.close();
				
				adapter.setActiveMapId(map.getId());
				adapter.notifyDataSetChanged();
				// Writes 0 as lastLat in the app's preferences file once the new map is active;
				// unlike the other actions this one breaks out of the switch, so the result comes
				// from the super call.
				SharedPreferences settings = this.getSharedPreferences("travelMapMakerPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putFloat("lastLat", 0);
				editor.commit();
				break;
			case R.id.mergeItem:
				// selectedItems holds checkbox indexes into allItems and allNames, which list
				// every other map in adapter order and leave out the map the menu was opened on.
				final List<Integer> selectedItems = new ArrayList<Integer>();
				final List<Long> allItems = new ArrayList<Long>();
				final List<String> names = new ArrayList<String>();
				List<MyMap> mymaps = adapter.getAllItems();
				for(MyMap m : mymaps) {
					if (m.getId() != map.getId()) {
						allItems.add(m.getId());
						names.add(m.getName());
					}
				}
				final String[] allNames = names.toArray(new String[0]);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.txt_merge_map) + " " + map.getName() + " " + getString(R.string.txt_with_other_maps))		                
						.setMultiChoiceItems(allNames, null, new DialogInterface.OnMultiChoiceClickListener() {
		               	@Override
		               	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		                   	// Indexes are added in the order they are ticked and removed by value;
		                   	// remove(Integer) is used because remove(int) would remove by
		                   	// position.
		                   	if (isChecked) {
		                       selectedItems.add(which);
		                   	} else if (selectedItems.contains(which)) {
		                      selectedItems.remove(Integer.valueOf(which));
		                   	}
		               	}
		           	})
		           	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		               	public void onClick(DialogInterface dialog, int id) {
		                  	if (selectedItems.size() > 0) {
		                   		// Merge 'em
		                   		List<Long> ids = new ArrayList<Long>();
		                   		ids.add(map.getId());
		                   		String newName = "";
		                   		Integer index = 0;
		                   		// ids starts with the menu's map, then the ticked maps follow in
		                   		// tick order, and their names are joined with commas; ticking Rome
		                   		// then Paris gives the mergedMap string followed by (Rome, Paris).
		                   		for(Integer i : selectedItems) {
		                   			ids.add(allItems.get(i));
		                   			if (index != 0) {
		                   				newName = newName + ", ";
		                   			}
		                   			newName = newName + allNames[i];
		                   			index++;
		                   		}
		                   		MyDataSource datasource = new MyDataSource(instance);
								datasource.open();
		                   		// mergeMaps returns the new map, which goes to the front of the
		                   		// list; the source maps stay in the adapter unchanged.
		                   		MyMap newMap = datasource.mergeMaps(ids, getString(R.string.mergedMap) + " (" + newName + ")");
								datasource.close();
		                   		//Add and update display
								adapter.addMapToFront(newMap);
								adapter.notifyDataSetChanged();
		                  	}
		               	}
		           	})
		           	.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		               	public void onClick(DialogInterface dialog, int id) {
		               	}
		           	})
		           	.show();
				return true;
				
			
			case R.id.copyItem:
				datasource = new MyDataSource(instance);
				datasource.open();
				// The copy is named with the copyOf string, a space and the original name, and is
				// shown at the front of the list.
				MyMap newMap = datasource.copyMap(map, getString(R.string.copyOf) + " " +  map.getName());
				datasource.close();
				adapter.addMapToFront(newMap);
				adapter.notifyDataSetChanged();
				return true;
				
			case R.id.shareByEmail:
				datasource = new MyDataSource(instance);
				datasource.open();
				List<MyMarker> markers = datasource.getAllMarkersByMapId(map.getId());
				datasource.close();
				// A null intent means the file could not be written and a toast was already shown.
				Intent intent = createEmailIntent(map, markers);
				if(intent!=null) {
					startActivity(intent);
				}
				return true;
				
			case R.id.shareKml:
				datasource = new MyDataSource(instance);
				datasource.open();
				markers = datasource.getAllMarkersByMapId(map.getId());
				datasource.close();
				intent = createEmailKmlIntent(map, markers);
				if(intent!=null) {
					startActivity(intent);
				}
				return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Creates an intent including a json file to send the trip by email.
	 */
	private Intent createEmailIntent(MyMap map, List<MyMarker> markers) {
		JsonWriter jsonWriter = new JsonWriter(map, new ArrayList<MyMarker>(markers));
		String json = jsonWriter.getJson();
		if(map.getName()==null || map.getName().trim().equals("")) {
			map.setName("My Map");
		}
		map.setName(map.getName().replace("(" + getString(R.string.imported) + ")","").trim());
		// Spaces and path separators become hyphens so the name stays a single file in the files
		// folder; a map named Trip 1/2 gives Travel-Map_Trip-1-2.tmm, and MODE_PRIVATE overwrites
		// an earlier file of the same name.
		String filename = "Travel-Map_" + map.getName().replace(" ", "-").replace(File.separator, "-") + ".tmm";
		try (FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE)) {
			// getBytes encodes the JSON text with the platform default charset.
			fos.write(json.getBytes());
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
			return null;
		}
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("application/octet-stream");
        // Empty recipient, subject and body leave them for the user to fill in within the chosen
        // app.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        // Only the app that gets the intent may read the file, through the file provider
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getFilesDir(), filename)));
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent sendIntent = Intent.createChooser(emailIntent, getString(R.string.menu_share_by_email));
        return sendIntent;
	}
	
	/**
	 * Works like createEmailIntent but writes KML to a .kml file and declares the message/rfc822
	 * type, so the chooser offers apps that handle that type.
	 */
	private Intent createEmailKmlIntent(MyMap map, List<MyMarker> markers) {
		KMLWriter kmlWriter = new KMLWriter(map, new ArrayList<MyMarker>(markers));
		String kml = kmlWriter.getKml();
		if(map.getName()==null || map.getName().trim().equals("")) {
			map.setName("My Map");
		}
		map.setName(map.getName().replace("(" + getString(R.string.imported) + ")","").trim());
		String filename = "Travel-Map_" + map.getName().replace(" ", "-").replace(File.separator, "-") + ".kml";
		try (FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE)) {
			fos.write(kml.getBytes());
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
			return null;
		}
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        // Only the app that gets the intent may read the file, through the file provider
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getFilesDir(), filename)));
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Both share formats use the share-by-email string as the chooser title.
        Intent sendIntent = Intent.createChooser(emailIntent, getString(R.string.menu_share_by_email));
        return sendIntent;
	}
}
