// Stand-in for Google Maps (see SupportMapFragment): keeps the camera, the markers, the polylines
// and the marker-click listener, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  private CameraUpdate camera;
  private final List<Marker> markers = new ArrayList<>();
  private final List<PolylineOptions> polylines = new ArrayList<>();
  private OnMarkerClickListener markerClickListener;

  public void clear() {
    markers.clear();
    polylines.clear();
  }

  public void moveCamera(CameraUpdate update) {
    camera = update;
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options);
    markers.add(marker);
    return marker;
  }

  /**
   * Returns nothing here; the real addPolyline returns a Polyline.
   */
  public void addPolyline(PolylineOptions options) {
    polylines.add(options);
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerClickListener = listener;
  }

  /**
   * This getter and the three below are not in the real GoogleMap, which gives the camera through
   * getCameraPosition.
   */
  public CameraUpdate getCamera() {
    return camera;
  }

  public List<Marker> getMarkers() {
    return markers;
  }

  public List<PolylineOptions> getPolylines() {
    return polylines;
  }

  public OnMarkerClickListener getOnMarkerClickListener() {
    return markerClickListener;
  }
}
