/*
 * Binds one inflated layout to typed view references: inflate builds the view tree, and bind walks
 * it, fetching each required child by id and failing with the resource name of the first one
 * absent. The root doubles as contentLayout, so getRoot and that field expose the same
 * ConstraintLayout.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class PlaybackButtonBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton actionFab;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView labelText;

  private PlaybackButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton actionFab, @NonNull ConstraintLayout contentLayout,
      @NonNull ProgressBar progressBar, @NonNull ImageView iconView,
      @NonNull TextView labelText) {
    this.rootView = rootView;
    this.actionFab = actionFab;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
    this.iconView = iconView;
    this.labelText = labelText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params from it
    // without adding the view; attachment happens on the next lines only when requested, and then
    // needs a non-null parent.
    View root = inflater.inflate(2131558733, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaybackButtonBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = 2131362074;
      FloatingActionButton actionFab = ViewBindings.findChildViewById(rootView, id);
      if (actionFab == null) {
        break missingId;
      }

      // No lookup happens here: the root itself is cast, so id is not changed, and a root that is
      // not a ConstraintLayout throws ClassCastException instead of the missing-view error.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131362905;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131363013;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131363212;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new PlaybackButtonBinding((ConstraintLayout) rootView, actionFab, contentLayout,
          progressBar, iconView, labelText);
    }
    // Reached only through a break, with id still holding the lookup that failed; if the progress
    // bar is absent, for example, id is 2131362905 and that resource's name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
