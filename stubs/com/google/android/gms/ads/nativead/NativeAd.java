// Stand-in for Google Mobile Ads (see AdView): a native ad's assets. None is ever served.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/**
 * getAdChoicesInfo returns a plain Object here, where the real class returns
 * NativeAd.AdChoicesInfo.
 */
public abstract class NativeAd {
  public interface OnNativeAdLoadedListener {
    void onNativeAdLoaded(NativeAd ad);
  }

  public abstract static class Image {
    public abstract Drawable getDrawable();
  }

  public abstract Object getAdChoicesInfo();

  public abstract Double getStarRating();

  public abstract MediaContent getMediaContent();

  public abstract String getHeadline();

  public abstract String getBody();

  public abstract String getCallToAction();

  public abstract Image getIcon();

  public abstract String getPrice();

  public abstract String getStore();

  public abstract String getAdvertiser();
}
