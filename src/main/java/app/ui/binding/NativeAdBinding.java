/*
 * Finds the nine views of the native_ad layout once, when the binding is built, and exposes them
 * as fields so an ad can be filled in without repeated lookups. inflate is the only way to get an
 * instance: it inflates the layout, optionally attaches it, and casts the root to NativeAdView.
 * Every lookup goes through RequiredViews.find, so a layout that lacks any of these ids fails at
 * construction, with the missing id named.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import databinding.RequiredViews;

/** Holds the views of native_ad, an ad row of the verse reels. */
public final class NativeAdBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final MediaView mediaView;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView body;

  @NonNull
  public final Button callToAction;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RatingBar starRating;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView store;

  private NativeAdBinding(@NonNull NativeAdView rootView) {
    this.rootView = rootView;
    mediaView = RequiredViews.find(rootView, R.id.ad_media);
    headline = RequiredViews.find(rootView, R.id.ad_headline);
    body = RequiredViews.find(rootView, R.id.ad_body);
    callToAction = RequiredViews.find(rootView, R.id.ad_call_to_action);
    icon = RequiredViews.find(rootView, R.id.ad_icon);
    starRating = RequiredViews.find(rootView, R.id.ad_stars);
    price = RequiredViews.find(rootView, R.id.ad_price);
    store = RequiredViews.find(rootView, R.id.ad_store);
  }

  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards means inflate returns the
    // layout root rather than the parent, so the cast below works in both cases.
    View root = inflater.inflate(R.layout.native_ad, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null.
      parent.addView(root);
    }
    // Throws ClassCastException if the layout's root is not a NativeAdView.
    return new NativeAdBinding((NativeAdView) root);
  }
}
