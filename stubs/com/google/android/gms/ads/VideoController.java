// Stand-in for Google Mobile Ads (see AdView): the video of an ad.
package com.google.android.gms.ads;

public class VideoController {
  public abstract static class VideoLifecycleCallbacks {
    public void onVideoEnd() {}
  }

  /**
   * The callbacks are dropped, so onVideoEnd never runs, unlike the real controller.
   */
  public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {}
}
