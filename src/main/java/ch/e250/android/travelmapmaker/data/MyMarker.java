/*
 * Models one map marker with a position, texts, an address and an icon type. A static table,
 * filled once when the class loads, maps each icon type to its drawable and button ids. Type codes
 * stored as integers are turned back into a type by getType, which falls back to the red circle
 * pin for unknown codes, and that fallback also serves as the default type. Setting the address
 * notifies the registered listeners and drops any that throw.
 */
package ch.e250.android.travelmapmaker.data;

import ch.robera.android.travelmapmaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMarker 
{	
	private Long id;
	private Double longitude;
	private Double latitude;
	private String name;
	private String description;
	private TYPE type;
	private String address;
	
	static private HashMap<TYPE, MarkerResource> markerResources = new HashMap<TYPE, MarkerResource>();
	
	/**
	 * Each constant carries the integer code stored for it: circle pins use the 100s and flag pins
	 * the 200s.
	 */
	public enum TYPE{
        PIN_CIRCLE_RED  (100),
        PIN_CIRCLE_YELLOW  (101),
        PIN_CIRCLE_BLUE  (102),
        PIN_CIRCLE_GREEN  (103),
        PIN_CIRCLE_GREY  (104),
        PIN_CIRCLE_ORANGE  (105),
        PIN_FLAG_RED  (200),
        PIN_FLAG_YELLOW  (201),
        PIN_FLAG_BLUE  (202),
        PIN_FLAG_GREEN  (203),
        PIN_FLAG_GREY  (204),
        PIN_FLAG_ORANGE  (205),
        ;
	
		private Integer type;
		
		TYPE(Integer type){
			this.type = type;
		}
		
		public Integer getInt(){
			return type;
		}

		/**
		 * Searches all constants in turn. An unmatched code such as 999, or null, yields
		 * PIN_CIRCLE_RED instead of failing, so a type is always returned.
		 */
		static public TYPE getType(Integer i) {
			for ( TYPE t : TYPE.values() ) {
				if ( t.getInt().equals(i)) {
					return t; 
				}
			}
			return PIN_CIRCLE_RED;
		}
    }
    
	static {
		// Every constant gets an entry here, so a lookup by any non-null type finds a value.
		markerResources.put(TYPE.PIN_CIRCLE_BLUE, new MarkerResource(R.drawable.pin_circle_blue, R.id.pin_circle_blue));
		markerResources.put(TYPE.PIN_CIRCLE_GREEN, new MarkerResource(R.drawable.pin_circle_green, R.id.pin_circle_green));
		markerResources.put(TYPE.PIN_CIRCLE_GREY, new MarkerResource(R.drawable.pin_circle_grey, R.id.pin_circle_grey));
		markerResources.put(TYPE.PIN_CIRCLE_ORANGE, new MarkerResource(R.drawable.pin_circle_orange, R.id.pin_circle_orange));
		markerResources.put(TYPE.PIN_CIRCLE_RED, new MarkerResource(R.drawable.pin_circle_red, R.id.pin_circle_red));
		markerResources.put(TYPE.PIN_CIRCLE_YELLOW, new MarkerResource(R.drawable.pin_circle_yellow, R.id.pin_circle_yellow));

		markerResources.put(TYPE.PIN_FLAG_BLUE, new MarkerResource(R.drawable.pin_flag_blue, R.id.pin_flag_blue));
		markerResources.put(TYPE.PIN_FLAG_GREEN, new MarkerResource(R.drawable.pin_flag_green, R.id.pin_flag_green));
		markerResources.put(TYPE.PIN_FLAG_GREY, new MarkerResource(R.drawable.pin_flag_grey, R.id.pin_flag_grey));
		markerResources.put(TYPE.PIN_FLAG_ORANGE, new MarkerResource(R.drawable.pin_flag_orange, R.id.pin_flag_orange));
		markerResources.put(TYPE.PIN_FLAG_RED, new MarkerResource(R.drawable.pin_flag_red, R.id.pin_flag_red));
		markerResources.put(TYPE.PIN_FLAG_YELLOW, new MarkerResource(R.drawable.pin_flag_yellow, R.id.pin_flag_yellow));
	}
    
	static public TYPE getDefault() {
		// The code -1 matches no constant, so this resolves to the getType fallback,
		// PIN_CIRCLE_RED.
		return MyMarker.TYPE.getType(-1);
	}
	
		
	/**
	 * Returns the shared static table itself, so changes made through it affect every marker.
	 */
	static public HashMap<TYPE, MarkerResource> getMarkerResources() {
		return markerResources;
	}
	
	static public int getDrawableResourceId( TYPE type ) {
		// A type missing from the table, such as null, falls back to the default type's entry.
		return markerResources.containsKey(type) ? markerResources.get(type).drawable : markerResources.get(getDefault()).drawable;
	}   
	
	static public int getImageButtonId( TYPE type ) {
		return markerResources.containsKey(type) ? markerResources.get(type).id : markerResources.get(getDefault()).id;
	}   
	
	public int getDrawableResourceId() {
		return getDrawableResourceId(getType());
	}
	
	public int getImageButtonId() {
		return getImageButtonId(getType());
	}
	
	// listeners
	private List<IAddressUpdatedListener> listeners;
	
	public MyMarker(){	
		id = 0L;
		latitude = 0.0;
		longitude = 0.0;
		name = "";
		description = "";
		address="";
		type = getDefault();
		listeners = new ArrayList<IAddressUpdatedListener>();
	}

	/**
	 * Copy constructor.
	 * 
	 * @param marker
	 */
	public MyMarker(MyMarker marker) {
		// The copy gets id 0 and no listeners, so it counts as unsaved and does not notify the
		// original marker's observers.
		id = 0L;
		longitude = marker.longitude;
		latitude = marker.latitude;
		description = marker.description;
		name = marker.name;
		address = marker.address;
		type = marker.type;
		listeners = new ArrayList<IAddressUpdatedListener>();
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public TYPE getType() {
		return type;
	}
	public void setType(TYPE type) {
		this.type = type;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		// A null address is stored as an empty string, matching the not-null address column.
		// Listeners are notified on every call, even when the value is unchanged.
		this.address = address != null ? address : "";
		onAddressUpdated();
	}
	public void addAddressUpdatedListener(IAddressUpdatedListener onAddressUpdatedListener) {
		// A listener that is already registered is not added a second time.
		if (!listeners.contains(onAddressUpdatedListener)) {
			listeners.add(onAddressUpdatedListener);
		}
	}
	public void removeAddressUpdatedListener(IAddressUpdatedListener onAddressUpdatedListener) {
		if (listeners.contains(onAddressUpdatedListener)) {
			listeners.remove(onAddressUpdatedListener);
		}
	}
	private void onAddressUpdated() {
		// iterate over a copy so failing listeners can be removed safely
		for (IAddressUpdatedListener listener : new ArrayList<IAddressUpdatedListener>(listeners)) {
			// A listener that throws is unregistered, and the remaining listeners still run.
			try {
				listener.onAddressUpdated(this);
			} catch (Exception e) {
				removeAddressUpdatedListener(listener);
			}
		}
	}
}
