// Stand-in for Google Mobile Ads (see AdView): how an ad's video starts.
package com.google.android.gms.ads;

public class VideoOptions {
  public static class Builder {
    public Builder setStartMuted(boolean startMuted) {
      return this;
    }

    public VideoOptions build() {
      return new VideoOptions();
    }
  }
}
