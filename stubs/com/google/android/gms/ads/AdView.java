// Stand-in for Google Mobile Ads (not served by the registries here; ads are not rebuilt): a banner
// view that shows nothing, and whose requests never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  private AdListener adListener;
  private String adUnitId;
  private AdSize adSize;

  public AdView(Context context) {
    super(context);
  }

  public void setAdListener(AdListener listener) {
    adListener = listener;
  }

  public AdListener getAdListener() {
    return adListener;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdUnitId(String id) {
    adUnitId = id;
  }

  public AdSize getAdSize() {
    return adSize;
  }

  public void setAdSize(AdSize size) {
    adSize = size;
  }

  /** No ad is ever served: the listener hears that the request failed. */
  public void loadAd(AdRequest request) {
    if (adListener != null) {
      adListener.onAdFailedToLoad(new LoadAdError("No fill."));
    }
  }

  /**
   * pause, resume and destroy do nothing here; the real AdView pauses, resumes and releases its ad
   * with them.
   */
  public void pause() {}

  public void resume() {}

  public void destroy() {}
}
