// Stand-in for Google Maps (see SupportMapFragment): a route through points, in one colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
  private final List<LatLng> points = new ArrayList<>();
  private int color;

  public PolylineOptions add(LatLng point) {
    points.add(point);
    return this;
  }

  public PolylineOptions color(int color) {
    this.color = color;
    return this;
  }

  public List<LatLng> getPoints() {
    return points;
  }
}
