/*
 * Binds one item layout to ten typed views plus its root: inflate builds the tree, and bind pulls
 * each child by id in a fixed order, throwing with the resource name of the first absent view. The
 * root is cast and reused as infoLayout, so getRoot and that field return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class VideoItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView channelText;

  @NonNull
  public final ImageView thumbnailImage;

  /**
   * Typed as plain View, so any view class at this id passes; only absence makes the lookup fail.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ProgressBar watchProgress;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView viewsText;

  /**
   * Takes the root and then the views in field order; there are six TextView parameters here, so a
   * swapped pair compiles and silently binds the wrong text.
   */
  private VideoItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView channelText,
      @NonNull ImageView thumbnailImage, @NonNull View dividerView, @NonNull TextView dateText,
      @NonNull TextView descriptionText, @NonNull TextView durationText,
      @NonNull ProgressBar watchProgress, @NonNull ConstraintLayout infoLayout,
      @NonNull TextView titleText, @NonNull TextView viewsText) {
    this.rootView = rootView;
    this.channelText = channelText;
    this.thumbnailImage = thumbnailImage;
    this.dividerView = dividerView;
    this.dateText = dateText;
    this.descriptionText = descriptionText;
    this.durationText = durationText;
    this.watchProgress = watchProgress;
    this.infoLayout = infoLayout;
    this.titleText = titleText;
    this.viewsText = viewsText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes are ignored and the view is left
   * unattached.
   */
  @NonNull
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the view is added on the next line when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(2131558437, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      // Only the first absent view is reported: with the channel text and the title both missing,
      // the block exits at 2131362202 before the title is looked up.
      id = 2131362202;
      TextView channelText = ViewBindings.findChildViewById(rootView, id);
      if (channelText == null) {
        break missingId;
      }

      id = 2131362502;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = 2131362595;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131362702;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = 2131362777;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131362884;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = 2131362900;
      ProgressBar watchProgress = ViewBindings.findChildViewById(rootView, id);
      if (watchProgress == null) {
        break missingId;
      }

      // The root is cast, not searched for, so id is untouched; a root that is not a
      // ConstraintLayout throws ClassCastException here, after seven lookups have succeeded.
      ConstraintLayout infoLayout = (ConstraintLayout) rootView;

      id = 2131363191;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363192;
      TextView viewsText = ViewBindings.findChildViewById(rootView, id);
      if (viewsText == null) {
        break missingId;
      }

      return new VideoItemBinding((ConstraintLayout) rootView, channelText, thumbnailImage,
          dividerView, dateText, descriptionText, durationText, watchProgress, infoLayout,
          titleText, viewsText);
    }
    // id holds the last value assigned before the break, for example 2131363192 when the views
    // text is the only absent view, and getResourceName turns it into the name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
