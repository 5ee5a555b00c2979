// Stand-in for Google Maps (see SupportMapFragment): a marker icon, by drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  public final int resourceId;

  BitmapDescriptor(int resourceId) {
    this.resourceId = resourceId;
  }
}
