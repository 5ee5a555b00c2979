/*
 * Binds a player layout to seven typed views, six found by id and one being the cast root, which
 * is stored again as containerLayout. inflate builds the tree, and bind pulls each child in a
 * fixed order, throwing with the resource name of the first one absent. The player view is the
 * library's YouTubePlayerView, found like any other child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public final class YoutubePlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final LinearLayout footerLayout;

  /**
   * The view at this id must be a YouTubePlayerView or a subclass; any other class makes bind
   * throw ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final YouTubePlayerView playerView;

  /**
   * Two FrameLayout and two LinearLayout parameters sit among these, so argument order alone keeps
   * them in the right fields.
   */
  private YoutubePlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button actionButton, @NonNull ConstraintLayout containerLayout,
      @NonNull FrameLayout topFrame, @NonNull LinearLayout controlsLayout,
      @NonNull FrameLayout bottomFrame, @NonNull LinearLayout footerLayout,
      @NonNull YouTubePlayerView playerView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.containerLayout = containerLayout;
    this.topFrame = topFrame;
    this.controlsLayout = controlsLayout;
    this.bottomFrame = bottomFrame;
    this.footerLayout = footerLayout;
    this.playerView = playerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YoutubePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are ignored until the caller
    // attaches the view with its own params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YoutubePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only feeds layout params here; attaching happens below, and attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(2131558436, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YoutubePlayerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = 2131362048;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The root is cast rather than found by id, so id keeps 2131362048; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = 2131362421;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = 2131362631;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = 2131363027;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = 2131363325;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131363327;
      // Checked last, so if the player view and the action button are both absent, the message
      // names the action button's id, 2131362048.
      YouTubePlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      return new YoutubePlayerBinding((ConstraintLayout) rootView, actionButton, containerLayout,
          topFrame, controlsLayout, bottomFrame, footerLayout, playerView);
    }
    // id still holds the lookup that broke out of the block, for example 2131363027 when only the
    // bottom frame is absent, and getResourceName turns it into the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
