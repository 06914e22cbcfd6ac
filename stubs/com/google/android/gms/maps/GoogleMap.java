// Stands in for Google Maps' GoogleMap (Google Play services, not served by any registry). Nothing is
// drawn: the markers are listed, one a line, on the fragment's TextView; there is no location layer and
// no camera to move.
package com.google.android.gms.maps;

import android.location.Location;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap
{
	private final TextView view;

	GoogleMap(TextView view)
	{
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled)
	{
	}

	/** No location layer, so no location of its own: null. */
	public Location getMyLocation()
	{
		return null;
	}

	public void clear()
	{
		view.setText("");
	}

	public void animateCamera(CameraUpdate update)
	{
	}

	public void addMarker(MarkerOptions options)
	{
		view.append(options.title + ", " + options.snippet + " (" + options.position.latitude + ", "
				+ options.position.longitude + ")\n");
	}
}
