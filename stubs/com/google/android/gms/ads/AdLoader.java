// Stand-in for Google Mobile Ads (see AdView): a native ad loader whose requests never fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
  private final AdListener adListener;

  private AdLoader(AdListener adListener) {
    this.adListener = adListener;
  }

  /** No ad is ever served: the listener hears that the request failed. */
  public void loadAd(AdRequest request) {
    if (adListener != null) {
      // The failure is reported at once, inside loadAd; the real loader answers later, after its
      // request completes.
      adListener.onAdFailedToLoad(new LoadAdError("No fill."));
    }
  }

  public static class Builder {
    private AdListener adListener;

    public Builder(Context context, String adUnitId) {}

    public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
      return this;
    }

    public Builder withAdListener(AdListener listener) {
      adListener = listener;
      return this;
    }

    public Builder withNativeAdOptions(NativeAdOptions options) {
      return this;
    }

    public AdLoader build() {
      return new AdLoader(adListener);
    }
  }
}
