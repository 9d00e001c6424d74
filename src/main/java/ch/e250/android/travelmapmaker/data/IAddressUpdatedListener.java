/*
 * Callback a marker invokes each time its address is set.
 */
package ch.e250.android.travelmapmaker.data;

public interface IAddressUpdatedListener {
	public void onAddressUpdated(MyMarker marker);
}
