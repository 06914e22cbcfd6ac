// Stands in for Google Maps' CameraUpdate (Google Play services, not served by any registry): the
// stand-in map has no camera, so an update carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate
{
}
