// Stands in for Google Maps' MarkerOptions (Google Play services, not served by any registry): a pin's
// place and texts, read by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	public LatLng position;
	public String title;
	public String snippet;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	/** The stand-in map draws nothing, so nothing can be dragged. */
	public MarkerOptions draggable(boolean draggable)
	{
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
		this.snippet = snippet;
		return this;
	}
}
