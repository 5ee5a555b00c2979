/*
 * Binds the views of partial_mini_player, a seek bar, text labels, images, a floating action
 * button and nested layouts, into final typed fields for a small player UI. inflate inflates the
 * layout and calls bind, which checks thirteen child IDs in a fixed order, casts the root to
 * ConstraintLayout, and throws a NullPointerException naming the first ID that yields no view.
 * contentLayout is the root itself, the same object getRoot returns. Fields are assigned once in
 * the private constructor and cannot be reassigned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

public final class MiniPlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Found under the ID mini_fab, not fab.
   */
  @NonNull
  public final FloatingActionButton fab;

  /**
   * Found under the ID track_title.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final ImageView artworkImage;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final TextView totalTimeText;

  @NonNull
  public final ImageView shuffleIcon;

  /**
   * The root layout itself rather than a child; bind fills it with a cast, not a lookup.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView nextLabel;

  @NonNull
  public final TextView previousLabel;

  private MiniPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull SeekBar seekBar,
      @NonNull FrameLayout frameContainer, @NonNull LinearLayout controlsLayout,
      @NonNull LinearLayout infoLayout, @NonNull FloatingActionButton fab,
      @NonNull TextView titleText, @NonNull TextView artistText, @NonNull ImageView artworkImage,
      @NonNull TextView currentTimeText, @NonNull TextView totalTimeText,
      @NonNull ImageView shuffleIcon, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView nextLabel, @NonNull TextView previousLabel) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.frameContainer = frameContainer;
    this.controlsLayout = controlsLayout;
    this.infoLayout = infoLayout;
    this.fab = fab;
    this.titleText = titleText;
    this.artistText = artistText;
    this.artworkImage = artworkImage;
    this.currentTimeText = currentTimeText;
    this.totalTimeText = totalTimeText;
    this.shuffleIcon = shuffleIcon;
    this.contentLayout = contentLayout;
    this.nextLabel = nextLabel;
    this.previousLabel = previousLabel;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false give a root with no parent layout params, attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater only derives layout params from parent;
    // the actual add to parent happens below, only when attachToParent is true.
    View root = inflater.inflate(R.layout.partial_mini_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniPlayerBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Each null result breaks out of this block with id left on the failing lookup. For example,
    // if artist_text is absent the break fires with id equal to R.id.artist_text, the lookups from
    // artwork_image onward never run, and the thrown message names artist_text.
    missingId: {
      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.controls_layout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.mini_fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.track_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.artist_text;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = R.id.artwork_image;
      ImageView artworkImage = ViewBindings.findChildViewById(rootView, id);
      if (artworkImage == null) {
        break missingId;
      }

      id = R.id.current_time_text;
      TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.total_time_text;
      TextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeText == null) {
        break missingId;
      }

      id = R.id.shuffle_icon;
      ImageView shuffleIcon = ViewBindings.findChildViewById(rootView, id);
      if (shuffleIcon == null) {
        break missingId;
      }

      // This cast comes after eleven lookups, so a root of the wrong type fails with
      // ClassCastException only when those eleven views are all present; a missing one is reported
      // first as a NullPointerException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.next_label;
      TextView nextLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextLabel == null) {
        break missingId;
      }

      id = R.id.previous_label;
      TextView previousLabel = ViewBindings.findChildViewById(rootView, id);
      if (previousLabel == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field; it is the same object already held
      // in contentLayout.
      return new MiniPlayerBinding((ConstraintLayout) rootView, seekBar, frameContainer,
          controlsLayout, infoLayout, fab, titleText, artistText, artworkImage, currentTimeText,
          totalTimeText, shuffleIcon, contentLayout, nextLabel, previousLabel);
    }
    // Only reachable through a break, so id always names a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
