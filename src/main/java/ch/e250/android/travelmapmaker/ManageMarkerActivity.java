/*
 * Edits an existing stored marker whose id arrives as the "markerId" intent extra. setup() loads
 * the marker from MyDataSource and fills the title, the notes and the type buttons. A custom
 * action bar then offers done, discard and, for markers with a positive id, delete. Done runs
 * validateAndStore(), which writes the form back through updateMarker. Discard, back and delete
 * end the screen with RESULT_CANCELED or RESULT_OK for the caller. While resumed, the activity
 * listens for address updates on the loaded marker and copies a new address into it.
 */
package ch.e250.android.travelmapmaker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import ch.e250.android.travelmapmaker.data.IAddressUpdatedListener;
import ch.e250.android.travelmapmaker.data.MarkerResource;
import ch.e250.android.travelmapmaker.data.MyDataSource;
import ch.e250.android.travelmapmaker.data.MyMarker;
import ch.robera.android.travelmapmaker.R;

import java.util.Map;

public class ManageMarkerActivity extends Activity implements IAddressUpdatedListener {
	
	/**
	 * Type chosen with the marker buttons; setup() seeds it from the loaded marker, and
	 * validateAndStore() writes it to the marker on save.
	 */
	private MyMarker.TYPE selectedMarkerType;
	/**
	 * Marker loaded in setup(); it stays null when the id is missing or the lookup returns null,
	 * and in that case the activity is already finishing.
	 */
	private MyMarker currentMarker = null;
	/**
	 * Kept so the anonymous dialog listeners can reach the activity as a Context.
	 */
	private Activity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set layout
		instance = this;
		// The layout must be set before setup(), which looks up the title field, the notes field
		// and the type buttons in it.
		setContentView(R.layout.activity_manage_marker);

		// Inflater from the action bar's themed context, so the custom action bar views take the
		// action bar's theme rather than the window's.
		LayoutInflater inflater = (LayoutInflater) getActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// Populate and set custom action bar
		setup();
		// setup() already finished the activity when no marker could be loaded
		if (currentMarker == null) {
			return;
		}
		View customActionBarView;
		// The layout with the delete action is used for every stored marker, a new one (with an
		// empty name) as well as a saved one.
		if(currentMarker.getId() > 0) {
			// An id above zero selects the layout that also holds the delete button; the other
			// layout has no delete button, which is why the delete lookup below is checked for
			// null.
			customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done_discard_delete, null);
		} else {
			customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done_discard, null);
		}
		
		// "Done" action
		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
		    	validateAndStore();
		    }
		});

		// "Discard" action
		customActionBarView.findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
		    	// Hands the caller its own launch intent back with RESULT_CANCELED; nothing is
		    	// written to the database.
		    	setResult(RESULT_CANCELED, getIntent());
			    finish();
		    }
		});
		
		if(customActionBarView.findViewById(R.id.actionbar_delete) != null) {
			customActionBarView.findViewById(R.id.actionbar_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete
					new AlertDialog.Builder(instance)
						.setTitle(instance.getString(R.string.delete_forever))
						.setMessage(instance.getString(R.string.delete_item_forever_description))
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Each database action opens its own MyDataSource and closes it
								// again around a single call.
								MyDataSource datasource = new MyDataSource(instance);
								datasource.open();
								datasource.deleteMarker(currentMarker);
								datasource.close();
								
								setResult(RESULT_OK, getIntent());
								finish();        
							}  
						}) 
						.setNegativeButton(android.R.string.no, null).show();  
				} 
			});
		}
		
		// Create custom action bar
		final ActionBar actionBar = getActionBar();
		// The mask covers custom, home and title, but only DISPLAY_SHOW_CUSTOM is set, so the home
		// icon and the title are hidden and the custom view takes the bar.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(currentMarker != null) {
			// Stops address callbacks once paused; onResume registers the listener again.
			currentMarker.removeAddressUpdatedListener(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(currentMarker != null) {
			currentMarker.addAddressUpdatedListener(this);
		}
	}
	
	/**
	 * Populate the activity with actual data and initialize different UI elements
	 */
	private void setup() {
		// A missing extra yields 0, which the check below treats as nothing to edit.
		Long currentMarkerId = getIntent().getLongExtra("markerId", 0);
		
		// Setup marker type selection
		for (Map.Entry<MyMarker.TYPE, MarkerResource> r : MyMarker.getMarkerResources().entrySet()){
			// Each type's MarkerResource names the id of its button; the button is tagged with its
			// TYPE so the click handler can read the choice back from the view.
			final ImageButton imgbtn = (ImageButton)findViewById(r.getValue().id);
			imgbtn.setBackgroundResource(R.drawable.marker_button_border);
			imgbtn.setTag(r.getKey());
			imgbtn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	// Resets every type button to the plain border before marking the tapped one,
		        	// so exactly one button shows as active.
		        	for(MarkerResource r : MyMarker.getMarkerResources().values()) {
		        		((ImageButton)ManageMarkerActivity.this.findViewById(r.id)).setBackgroundResource(R.drawable.marker_button_border);
		        	}
		        	imgbtn.setBackgroundResource(R.drawable.marker_button_border_active);
		        	selectedMarkerType = (MyMarker.TYPE)v.getTag();
		        }
			});
		}
		
		// And now the actual data... (Wait until all UI elements are created)
		if(currentMarkerId > 0){ // Edit existing marker
			MyDataSource datasource = new MyDataSource(this);
			datasource.open();
			currentMarker = datasource.getMarkerById(currentMarkerId);
			datasource.close();
			
			if(currentMarker != null) {
				((EditText)findViewById(R.id.txtTitle)).setText(currentMarker.getName());
				((EditText)findViewById(R.id.txtNotes)).setText(currentMarker.getDescription());
				((ImageButton)findViewById(currentMarker.getImageButtonId())).setBackgroundResource(R.drawable.marker_button_border_active);
				selectedMarkerType = currentMarker.getType();
				getActionBar().setTitle(currentMarker.getName());
				
				currentMarker.addAddressUpdatedListener(this);
			} else {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		} else {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
	}
	
	/**
	 * Validate values and store values to database
	 */
	private void validateAndStore(){
		String name = ((EditText)findViewById(R.id.txtTitle)).getText().toString();
		String description = ((EditText)findViewById(R.id.txtNotes)).getText().toString();
		
		// Validate input
		Boolean error = false;
		// Only whitespace counts as empty: "  " puts the error on the title field, saves nothing
		// and leaves the screen open, while " Rome " passes and is stored untrimmed.
		if (name == null || name.trim().equals("")){
			((EditText)findViewById(R.id.txtTitle)).setError(getString(R.string.error_empty));
			error = true;
		}
		
		// Store data if valid
		if (!error){
			// The loaded marker object is changed in place and then handed to updateMarker.
			currentMarker.setName(name);
			currentMarker.setDescription(description);
			currentMarker.setType(selectedMarkerType);
			MyDataSource datasource = new MyDataSource(this);
			datasource.open();
			datasource.updateMarker(currentMarker);
			datasource.close();
			
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Handle back button
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	setResult(RESULT_CANCELED, getIntent());
	    	finish();
	    }
	
	    // After the back key sets RESULT_CANCELED and finishes, the event is still passed on to
	    // the default handling.
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAddressUpdated(MyMarker marker) {
		// Updates for other markers are ignored; the ids are compared with equals because getId()
		// returns an object. The copied address then travels with the marker into a later
		// updateMarker call.
		if((currentMarker != null) && (currentMarker.getId().equals(marker.getId()))) {
			currentMarker.setAddress(marker.getAddress());
		}
	}
}
