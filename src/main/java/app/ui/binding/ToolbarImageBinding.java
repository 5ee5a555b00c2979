/*
 * Wraps the activity_toolbar_image layout in final, typed references to its views: an app bar with
 * collapsing toolbar, images, a floating action button, a progress bar and containers. Both
 * inflate overloads end in bind, which resolves eleven IDs in a fixed order beneath the root and
 * throws a NullPointerException naming the first ID with no view. The CoordinatorLayout root is
 * exposed both through getRoot and as contentCoordinator. Only bind calls the private constructor,
 * so each field is set once and is non-null once construction finishes.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

public final class ToolbarImageBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Same object as the root; bind fills it by casting rather than by a lookup.
   */
  @NonNull
  public final CoordinatorLayout contentCoordinator;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LinearLayout linearContainer;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  /**
   * Found under the ID caption_text, the same ID CollapsingToolbarBinding uses for its
   * subtitleText.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  private ToolbarImageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout frameContainer, @NonNull AppBarLayout appBar,
      @NonNull CoordinatorLayout contentCoordinator, @NonNull ImageView imageView,
      @NonNull FloatingActionButton fab, @NonNull LinearLayout linearContainer,
      @NonNull ImageView leftImage, @NonNull ImageView rightImage, @NonNull TextView titleText,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout collapsingToolbar) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.appBar = appBar;
    this.contentCoordinator = contentCoordinator;
    this.imageView = imageView;
    this.fab = fab;
    this.linearContainer = linearContainer;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.titleText = titleText;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.collapsingToolbar = collapsingToolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only shapes the layout params; the add is done below when
    // attachToParent is true, and bind then runs on the root either way.
    View root = inflater.inflate(R.layout.activity_toolbar_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarImageBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // A null lookup breaks out with id still holding that ID, and the code after the block turns
    // it into the error. For example, with right_image absent the break fires after left_image
    // succeeds, the four later lookups are skipped, and the message names right_image.
    missingId: {
      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // Runs after frame_container and app_bar are found; a root that is not a CoordinatorLayout
      // throws ClassCastException here before the remaining lookups.
      CoordinatorLayout contentCoordinator = (CoordinatorLayout) rootView;

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.linear_container;
      LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = R.id.left_image;
      ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = R.id.right_image;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // The root is cast again for rootView, giving the same object as contentCoordinator.
      return new ToolbarImageBinding((CoordinatorLayout) rootView, frameContainer, appBar,
          contentCoordinator, imageView, fab, linearContainer, leftImage, rightImage, titleText,
          progressBar, toolbar, collapsingToolbar);
    }
    // getResourceName yields the package:type/entry name of the failed ID, so the message
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
