// Stand-in for Google Mobile Ads (see AdView): the media of a native ad.
package com.google.android.gms.ads;

public interface MediaContent {
  boolean hasVideoContent();

  VideoController getVideoController();
}
