/*
 * Uploads a KML document in the background as an HTTP POST form with the fields kmlid and kml. It
 * reports true only when the server answers with status 200. The target address comes from the
 * travelmapmaker.share.url system property, with a built-in default when the property is unset.
 */
package ch.e250.android.travelmapmaker.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Share extends AsyncTask<Void, Void, Boolean> {
    /* Private class members */
    private String kmlid;
    private String kml;

    /* Constructor */
    public Share(String kmlid, String kml) {
        this.kmlid = kmlid;
        this.kml = kml;
    }

    /* AsyncTask methods */
    @Override
    protected Boolean doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(System.getProperty("travelmapmaker.share.url", "https://203.0.113.10:8888/tmm/post.php"));

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("kmlid", kmlid));
            nameValuePairs.add(new BasicNameValuePair("kml", kml));
            // Both fields are URL-encoded as UTF-8 in the request body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);

            // Any other status, including other 2xx codes, falls through to false.
            if (response.getStatusLine().getStatusCode() == 200) {
                return true;
            }
        } catch (ClientProtocolException e) {
            // Upload failed, reported as unsuccessful
        } catch (IOException e) {
            // Upload failed, reported as unsuccessful
        } finally {
            // Runs on every path, including the early return of true, so the client's connections
            // are always released.
            httpclient.getConnectionManager().shutdown();
        }

        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
    }
}
