// Stand-in for Google Mobile Ads (see AdView): why a request did not fill.
package com.google.android.gms.ads;

public class LoadAdError {
  private final String message;

  public LoadAdError(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    return message;
  }
}
