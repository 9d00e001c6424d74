/*
 * Serializes a MyMap and its markers into one JSON object holding creator, name, description and a
 * markers array, the layout JsonReader reads back. getJson returns null when either input is null
 * and rebuilds the string on every call.
 */
package ch.e250.android.travelmapmaker.util;

import ch.e250.android.travelmapmaker.data.MyMap;
import ch.e250.android.travelmapmaker.data.MyMarker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonWriter {
    /* Member variables */
    private MyMap map = null;
    private List<MyMarker> markers = null;

    /* Constructor */
    public JsonWriter(MyMap map, List<MyMarker> markers) {
        this.map = map;
        this.markers = markers;
    }

    /* Public methods */
    public String getJson() {
        return writeJson();
    }

    /* Private methods */
    private String writeJson() {
        if (markers != null && map != null) {
            JSONObject jsonObject = new JSONObject();

			/* Write JSON */
            try {
                jsonObject.put("creator", "Travel Map Maker for Android");
                jsonObject.put("name", map.getName());
                jsonObject.put("description", map.getDescription());

                JSONArray jsonMarkers = new JSONArray();

                for (MyMarker marker : markers) {
                    JSONObject jsonMarker = new JSONObject();

                    // A null value given to put removes the key instead of storing it, so a marker
                    // with a null name or description yields JSON that JsonReader rejects.
                    jsonMarker.put("name", marker.getName());
                    jsonMarker.put("description", marker.getDescription());
                    jsonMarker.put("longitude", marker.getLongitude());
                    jsonMarker.put("latitude", marker.getLatitude());
                    jsonMarker.put("marker", marker.getType().getInt());
                    jsonMarker.put("address", marker.getAddress());

                    jsonMarkers.put(jsonMarker);
                }

                jsonObject.put("markers", jsonMarkers);

                return jsonObject.toString();
            } catch (Exception e) {
                // Any failure while building, such as a NaN coordinate that put refuses, surfaces
                // as an unchecked exception rather than a null result.
                throw new RuntimeException(e);
            }
        }

        return null;
    }
}
