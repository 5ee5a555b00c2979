// Stand-in for Google Maps (see SupportMapFragment): a marker placed on the map.
package com.google.android.gms.maps.model;

public class Marker {
  private final MarkerOptions options;

  public Marker(MarkerOptions options) {
    this.options = options;
  }

  public String getTitle() {
    return options.title;
  }

  public String getSnippet() {
    return options.snippet;
  }

  public BitmapDescriptor getIcon() {
    return options.icon;
  }
}
