// Stand-in for Google Maps (not served by the registries here; no map is drawn): a fragment that
// hands its GoogleMap to getMapAsync once it is attached.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
  private final GoogleMap map = new GoogleMap();
  private final List<OnMapReadyCallback> waiting = new ArrayList<>();

  public void getMapAsync(OnMapReadyCallback callback) {
    waiting.add(callback);
    if (isAdded()) {
      handOver();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    handOver();
  }

  private void handOver() {
    new Handler(Looper.getMainLooper()).post(() -> {
      while (!waiting.isEmpty()) {
        waiting.remove(0).onMapReady(map);
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // An empty frame here; the real fragment returns the view that the map is drawn in.
    return new FrameLayout(inflater.getContext());
  }
}
