/*
 * Loads a map and its markers from a JSON document at a Uri, reading it in the constructor so the
 * getters have results straight away. content Uris are opened through the ContentResolver, and
 * anything else is taken as a file path. The text is then parsed into one MyMap and a MyMarker
 * list, using the keys JsonWriter writes. Both getters return null when the Uri is null, the
 * stream cannot be opened, the text is empty or a required key is missing.
 */
package ch.e250.android.travelmapmaker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import ch.e250.android.travelmapmaker.data.MyMap;
import ch.e250.android.travelmapmaker.data.MyMarker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
    /* Member variables */
    private Uri uri = null;
    private Context context = null;
    private MyMap map = null;
    private List<MyMarker> markers = null;

    /* Constructor */
    public JsonReader(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
        parse();
    }

    /* Public methods */
    public MyMap getMap() {
        return map;
    }

    public List<MyMarker> getMarkers() {
        return markers;
    }

    /* Private methods */
    private void parse() {
        if (uri != null) {
            StringBuilder builder = new StringBuilder();
            try {
                String scheme = uri.getScheme();
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    ContentResolver cr = context.getContentResolver();

                    InputStream stream = cr.openInputStream(uri);

                    // openInputStream can return null, and leaving map and markers null then
                    // signals the failure.
                    if (stream == null) {
                        return;
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator, which JSON tolerates because line
                        // breaks are only whitespace between tokens.
                        builder.append(line);
                    }
                    stream.close();
                } else {
                    // Local resource
                    File infile = new File(uri.getPath());
                    FileInputStream stream = new FileInputStream(infile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                }
            } catch (Exception e) {
                // A read error is only logged, and whatever text was read up to that point still
                // goes to the parser, which normally rejects a cut-off document.
                e.printStackTrace();
            }

            String jsonString = builder.toString();

            // builder.toString never returns null, so only the empty check matters; an empty file
            // leaves both results null.
            if (jsonString != null && !jsonString.equals("")) {
                try {
                    /* Parse the JSON */
                    JSONObject jsonObject = new JSONObject(jsonString);

                    /* Get JSON values */
                    String mapName = jsonObject.getString("name");
                    String mapDescription = jsonObject.getString("description");

                    map = new MyMap();
                    map.setName(mapName);
                    map.setDescription(mapDescription);

                    /* Get all marker objects */
                    markers = new ArrayList<MyMarker>();
                    // getString, getJSONArray, getDouble and getInt throw JSONException when a key
                    // is missing or cannot be converted, which sends control to the catch below.
                    JSONArray jsonMarkers = jsonObject.getJSONArray("markers");

                    for (int i = 0; i < jsonMarkers.length(); i++) {
                        JSONObject jsonMarker = jsonMarkers.getJSONObject(i);

                        MyMarker marker = new MyMarker();
                        marker.setName(jsonMarker.getString("name"));
                        marker.setDescription(jsonMarker.getString("description"));
                        marker.setLatitude(jsonMarker.getDouble("latitude"));
                        marker.setLongitude(jsonMarker.getDouble("longitude"));
                        marker.setType(MyMarker.TYPE.getType(jsonMarker.getInt("marker")));
                        // address is optional: optString yields an empty string when the key is
                        // absent, so files without it still load.
                        marker.setAddress(jsonMarker.optString("address"));

                        markers.add(marker);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Nothing of a file that can't be read whole is kept
                    map = null;
                    markers = null;
                }
            }
        }
    }
}
