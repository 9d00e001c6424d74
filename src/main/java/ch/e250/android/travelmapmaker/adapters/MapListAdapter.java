/*
 * Backs an Android list of maps. It keeps the maps in an in-memory list, draws each row from a
 * reused or newly inflated cell layout, and labels the row whose id equals the stored active map
 * id. Callers change the list through the add, remove and update methods, and none of these
 * notifies the list view, so refreshing the display is up to the caller.
 */
package ch.e250.android.travelmapmaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.e250.android.travelmapmaker.data.MyMap;
import ch.robera.android.travelmapmaker.R;

import java.util.ArrayList;
import java.util.List;

public class MapListAdapter extends BaseAdapter {

	private Context context;
	private List<MyMap> maps = new ArrayList<MyMap>();
	private long activeMapId;
	
	public MapListAdapter(Context context, long activeMapId) {
        this.context = context;
        this.activeMapId = activeMapId;
    }

    public void addMap(MyMap item) {
        // Duplicates are found with equals on the map objects, so adding the same map twice keeps
        // only one row.
        if (!maps.contains(item)) {
        	maps.add(item);
        }
    }

    public void removeMap(int position) {            
    	// Out-of-range positions, such as -1 or the current size, are ignored instead of throwing.
    	if ( position >= 0 && position < maps.size() )
    		maps.remove(position);
    }

    public void setActiveMapId(Long activeMapId) {
    	this.activeMapId  = activeMapId;
    }
    
    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return maps.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	MyMap map = maps.get(position);

    	View view = convertView;
    	 
        // A recycled cell already holds the text views, so a new cell is inflated only when there
        // is none to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_mapcell, null);
        }
        
        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        txtName.setText(map.getName().toString());

        TextView txtActive = (TextView) view.findViewById(R.id.txtActive);
        // Only the row whose id equals activeMapId shows the active label. Every other row is
        // cleared, which matters because recycled cells keep their old text.
        if ( map.getId() == activeMapId) {
        	txtActive.setText(context.getString(R.string.active));
        } else {
        	txtActive.setText("");
        }
        
        // A null or whitespace-only description hides the view with GONE so the row collapses.
        // Otherwise the view is made visible again, undoing a GONE left on a recycled cell.
        if ( map.getDescription() != null && !map.getDescription().trim().equals("")) {
        	TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
        	txtDescription.setVisibility(View.VISIBLE);
        	txtDescription.setText(map.getDescription());
        } else {
        	view.findViewById(R.id.txtDescription).setVisibility(View.GONE);
        }
        
        return view;
	}

    public void updateMap(MyMap map, int position) {
    	// Only name and description are copied onto the stored entry, and its id stays unchanged.
    	if ( position >= 0 && position < maps.size() ) {
    		maps.get(position).setName(map.getName());
    		maps.get(position).setDescription(map.getDescription());
    	}
    }

    /**
     * Adds a map to the front of the list
     * @param map
     */
	public void addMapToFront(MyMap map) {
		if (!maps.contains(map)) {
			maps.add(0, map);
        }
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes made through it alter what the
	 * adapter shows.
	 */
	public List<MyMap> getAllItems() {
		return maps;
	}
}
