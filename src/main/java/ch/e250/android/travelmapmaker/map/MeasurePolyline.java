/*
 * Builds a distance measurement on a Google map. Each added point gets a pin marker and extends a
 * polyline through all points so far, and the length of its segment from the previous point is
 * added to a running total in meters. activate must run before addPoint, because addPoint places
 * markers on the stored map with no null check. clear drops that map again, so a new measurement
 * needs another activate. onMarkerClick consumes clicks on markers.
 */
package ch.e250.android.travelmapmaker.map;

import android.location.Location;

import ch.robera.android.travelmapmaker.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MeasurePolyline implements GoogleMap.OnMarkerClickListener {
    /* Member variables */
    private List<LatLng> points = new ArrayList<LatLng>();
    private List<Marker> markers = new ArrayList<Marker>();
    private Polyline polyline;
    /**
     * Sum of the segment lengths in meters: for points A, B, C it is AB plus BC, never the
     * straight line AC.
     */
    private Float distance = 0.0f;

    private GoogleMap map = null;

    /* Constructor */
    public MeasurePolyline() {

    }

    /* Public methods */
    /**
     * Add a point to the polyline
     * @param latLng Long Lat position
     */
    public void addPoint(LatLng latLng) {
        points.add(latLng);

        if (polyline != null) {
            // Until activate has created the polyline, points are only stored, and activate later
            // draws them all at once.
            polyline.setPoints(points);
        }

        Marker marker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_measure_pin)));
        markers.add(marker);

        if (points.size() > 1) {
            float[] res = new float[3];
	        // res[0] receives the distance in meters between the previous point and the new one,
	        // and only that slot is read.
	        Location.distanceBetween(
                points.get(points.size() - 2).latitude,
                points.get(points.size() - 2).longitude,
		        latLng.latitude,
                latLng.longitude,
                res);

	        distance += res[0];
        }
    }

    /**
     * Remove measure polyline from map
     */
    public void clear() {
        points.clear();
        distance = 0.0f;

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }

        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();

        map = null;
    }

    /* Getters */
    public Float getDistance() {
        return distance;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public void activate(GoogleMap map) {
        this.map = map;

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(4);
        polylineOptions.zIndex(5);
        for (LatLng point : points) {
            polylineOptions.add(point);
        }
        polyline = this.map.addPolyline(polylineOptions);
    }

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true marks the click as handled, so the map skips its default of centring on
		// the marker and opening its info window.
		return true;
	}
}
