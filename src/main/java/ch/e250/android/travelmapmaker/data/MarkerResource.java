/*
 * Pairs a marker icon's drawable resource with its image-button view id.
 */
package ch.e250.android.travelmapmaker.data;

public class MarkerResource {
	public MarkerResource(Integer drawable, Integer id) {
		this.id = id;
		this.drawable = drawable;
	}
	
	public Integer id;
	public Integer drawable;
	
}
