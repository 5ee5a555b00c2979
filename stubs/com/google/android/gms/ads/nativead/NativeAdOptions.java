// Stand-in for Google Mobile Ads (see AdView).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
  public static class Builder {
    /**
     * Ignored here; the real builder keeps it.
     */
    public Builder setMediaAspectRatio(int aspectRatio) {
      return this;
    }

    public Builder setVideoOptions(VideoOptions options) {
      return this;
    }

    public NativeAdOptions build() {
      return new NativeAdOptions();
    }
  }
}
