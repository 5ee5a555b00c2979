/*
 * Wraps the activity_collapsing_toolbar layout in final, typed references to its views, so callers
 * avoid repeated lookups and casts. Both inflate overloads end in bind, which finds each view by
 * ID beneath the root, stops at the first one that is absent and throws a NullPointerException
 * naming that ID. The root is a CoordinatorLayout and is exposed twice, through getRoot and as
 * contentCoordinator. Instances are created only by bind, so every field is set once and is
 * non-null once construction finishes.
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

public final class CollapsingToolbarBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Same object as the root view; bind assigns it by casting the root rather than by an ID lookup.
   */
  @NonNull
  public final CoordinatorLayout contentCoordinator;

  /**
   * Found under the ID header_title, not under a title ID.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LinearLayout linearContainer;

  /**
   * Found under the ID caption_text.
   */
  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  private CollapsingToolbarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout frameContainer, @NonNull AppBarLayout appBar,
      @NonNull CoordinatorLayout contentCoordinator, @NonNull TextView titleText,
      @NonNull ImageView imageView, @NonNull FloatingActionButton fab,
      @NonNull LinearLayout linearContainer, @NonNull TextView subtitleText,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout collapsingToolbar) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.appBar = appBar;
    this.contentCoordinator = contentCoordinator;
    this.titleText = titleText;
    this.imageView = imageView;
    this.fab = fab;
    this.linearContainer = linearContainer;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.collapsingToolbar = collapsingToolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollapsingToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollapsingToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets the inflater build layout params
    // suited to parent without adding the view; the add happens just below only when asked, and
    // bind runs on the root either way.
    View root = inflater.inflate(R.layout.activity_collapsing_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollapsingToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out to the code after this block, where id still holds the ID that
    // failed; reaching the return means every view was found. Lookups run in a fixed order, so if
    // both frame_container and app_bar are missing only frame_container is reported.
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

      // Throws ClassCastException if the root is not a CoordinatorLayout, and does so before the
      // remaining nine lookups run.
      CoordinatorLayout contentCoordinator = (CoordinatorLayout) rootView;

      id = R.id.header_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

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

      id = R.id.caption_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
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

      // The root is cast again for the rootView field, giving the same object already held in
      // contentCoordinator.
      return new CollapsingToolbarBinding((CoordinatorLayout) rootView, frameContainer, appBar,
          contentCoordinator, titleText, imageView, fab, linearContainer, subtitleText,
          progressBar, toolbar, collapsingToolbar);
    }
    // Reached only through a break; getResourceName turns the integer ID into its
    // package:type/entry name, so the message names the missing view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
