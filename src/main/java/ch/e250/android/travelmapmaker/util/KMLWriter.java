package ch.e250.android.travelmapmaker.util;

import ch.e250.android.travelmapmaker.data.MyMap;
import ch.e250.android.travelmapmaker.data.MyMarker;

import java.util.List;

public class KMLWriter {
    /* Member variables */
    private MyMap map = null;
    private List<MyMarker> markers = null;

    /* Constructor */
    public KMLWriter(MyMap map, List<MyMarker> markers) {
        this.map = map;
        this.markers = markers;
    }

    /* Public methods */
    public String getKml() {
        return writeKml();
    }

    /* Private methods */
    private String writeKml() {
        if (markers != null && map != null) {
            StringBuilder kml = new StringBuilder();

            /* Write KML */
            kml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            kml.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n");
            kml.append("<name>").append(escape(map.getName())).append("</name>\n");
            kml.append("<description>").append(escape(map.getDescription())).append("</description>\n");

            for (MyMarker marker : markers) {
                kml.append("<Placemark>\n");
                kml.append("<name>").append(escape(marker.getName())).append("</name>\n");
                kml.append("<description>").append(escape(marker.getDescription())).append("</description>\n");
                kml.append("<address>").append(escape(marker.getAddress())).append("</address>\n");
                kml.append("<Point><coordinates>").append(marker.getLongitude()).append(",")
                        .append(marker.getLatitude()).append("</coordinates></Point>\n");
                kml.append("</Placemark>\n");
            }

            kml.append("</Document>\n</kml>\n");
            return kml.toString();
        }

        return null;
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
