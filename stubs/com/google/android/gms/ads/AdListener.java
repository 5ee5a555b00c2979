// Stand-in for Google Mobile Ads (see AdView): the callbacks the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {}

  public void onAdClicked() {}

  public void onAdClosed() {}

  public void onAdImpression() {}

  public void onAdOpened() {}

  public void onAdFailedToLoad(LoadAdError error) {}
}
