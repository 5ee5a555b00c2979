/*
 * Binds the views of content_video_player, an ExoPlayer StyledPlayerView, previous, play and next
 * buttons, a radio group with two radio buttons, text labels, images and a progress bar, into
 * final typed fields. The single inflate overload inflates the layout and calls bind, which
 * resolves fourteen IDs in a fixed order and throws a NullPointerException naming the first ID
 * with no view. Unlike the other bindings here, no field other than the private root refers to the
 * root view, and the root is cast to CoordinatorLayout only once all lookups succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import androidx.viewbinding.ViewBindings;

public final class VideoPlayerBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Found directly beneath the root under radio_auto; bind does not check that it sits inside
   * qualityGroup.
   */
  @NonNull
  public final RadioButton radioAuto;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageView thumbnailImage;

  /**
   * Found under the ID video_progress, not progress_bar.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * bind only locates this view; no player is assigned to it here.
   */
  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final RadioGroup qualityGroup;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView elapsedText;

  /**
   * Found under radio_option, independently of qualityGroup, like radioAuto.
   */
  @NonNull
  public final RadioButton radioOption;

  private VideoPlayerBinding(@NonNull CoordinatorLayout rootView, @NonNull RadioButton radioAuto,
      @NonNull ImageView coverImage, @NonNull ImageButton previousButton,
      @NonNull ImageButton playButton, @NonNull ImageButton nextButton,
      @NonNull ImageView thumbnailImage, @NonNull ProgressBar progressBar,
      @NonNull StyledPlayerView playerView, @NonNull RadioGroup qualityGroup,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TextView durationText, @NonNull TextView elapsedText,
      @NonNull RadioButton radioOption) {
    this.rootView = rootView;
    this.radioAuto = radioAuto;
    this.coverImage = coverImage;
    this.previousButton = previousButton;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.thumbnailImage = thumbnailImage;
    this.progressBar = progressBar;
    this.playerView = playerView;
    this.qualityGroup = qualityGroup;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.durationText = durationText;
    this.elapsedText = elapsedText;
    this.radioOption = radioOption;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater uses parent only for layout params; adding to
    // parent is done below when attachToParent is true.
    View root = inflater.inflate(R.layout.content_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // A null lookup breaks out of this block with id still holding that ID. For example, if
    // player_view is missing, the seven lookups before it have succeeded, the six after it never
    // run, and the thrown message names player_view.
    missingId: {
      id = R.id.radio_auto;
      RadioButton radioAuto = ViewBindings.findChildViewById(rootView, id);
      if (radioAuto == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.previous_button;
      ImageButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.video_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.player_view;
      StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.quality_group;
      RadioGroup qualityGroup = ViewBindings.findChildViewById(rootView, id);
      if (qualityGroup == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.elapsed_text;
      TextView elapsedText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedText == null) {
        break missingId;
      }

      id = R.id.radio_option;
      RadioButton radioOption = ViewBindings.findChildViewById(rootView, id);
      if (radioOption == null) {
        break missingId;
      }

      // The cast is the last step, so a root that is not a CoordinatorLayout fails with
      // ClassCastException only after all fourteen views are found.
      return new VideoPlayerBinding((CoordinatorLayout) rootView, radioAuto, coverImage,
          previousButton, playButton, nextButton, thumbnailImage, progressBar, playerView,
          qualityGroup, titleText, subtitleText, durationText, elapsedText, radioOption);
    }
    // Reached only through a break; getResourceName converts the failed integer ID into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
