// Stands in for Google Maps' SupportMapFragment (Google Play services, not served by any registry). A map
// is a renderer and isn't rebuilt: the fragment shows a plain TextView on which its GoogleMap lists the
// markers it is given.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment
{
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TextView view = new TextView(inflater.getContext());
		map = new GoogleMap(view);
		return view;
	}

	/** The map, or null until the fragment's view exists. */
	public GoogleMap getMap()
	{
		return map;
	}
}
