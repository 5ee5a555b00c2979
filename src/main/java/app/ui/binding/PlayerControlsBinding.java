/*
 * Binds the player-controls layout to typed view references plus its root. The one-argument
 * inflate delegates to the three-argument one, which inflates the tree and hands it to bind. bind
 * fetches 46 required children by id in a fixed order and, at the first one absent, throws with
 * that view's resource name, so an instance exists only when the layout holds every listed id. The
 * root is exposed both through getRoot and as containerLayout, and every field is final, so a
 * binding never changes which views it points at.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class PlayerControlsBinding {
  /**
   * Kept private and reached through getRoot; the same object is also stored in containerLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is set once in the constructor; the non-null annotation holds because bind
   * calls the constructor only after every lookup has returned a view.
   */
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton captionButton;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final ImageButton repeatButton;

  @NonNull
  public final ImageButton rewindButton;

  @NonNull
  public final ImageButton settingsButton;

  /**
   * Not found by id: bind stores the cast root here, so this field and getRoot return one object.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  /**
   * One of two ProgressBar fields, the other being progressBar further down; they come from
   * different ids, so swapping them in the constructor call compiles but binds the wrong bars.
   */
  @NonNull
  public final ProgressBar bufferingProgress;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView footerLabel;

  @NonNull
  public final FrameLayout thumbnailFrame;

  /**
   * Typed as the platform android.widget.Switch, so the view at its id must be that class or a
   * subclass; otherwise the assignment in bind throws ClassCastException instead of the
   * missing-view error.
   */
  @NonNull
  public final Switch autoplaySwitch;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageButton expandButton;

  /**
   * Six fields of the same FloatingActionButton type follow; only their positions in the
   * constructor call keep them apart, so reordering arguments there goes unnoticed by the
   * compiler.
   */
  @NonNull
  public final FloatingActionButton addFab;

  @NonNull
  public final FloatingActionButton deleteFab;

  @NonNull
  public final FloatingActionButton editFab;

  @NonNull
  public final FloatingActionButton refreshFab;

  @NonNull
  public final FloatingActionButton saveFab;

  @NonNull
  public final FloatingActionButton shareFab;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout menuLayout;

  /**
   * Seven menu ImageButton fields follow, bound from ids that are not contiguous, and each is
   * checked separately in bind.
   */
  @NonNull
  public final ImageButton menuAddButton;

  @NonNull
  public final ImageButton menuDeleteButton;

  @NonNull
  public final ImageButton menuEditButton;

  @NonNull
  public final ImageButton menuMoveButton;

  @NonNull
  public final ImageButton menuRenameButton;

  @NonNull
  public final ImageButton menuSaveButton;

  @NonNull
  public final ImageButton menuShareButton;

  @NonNull
  public final ConstraintLayout overlayLayout;

  @NonNull
  public final LinearLayout playlistLayout;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Two RecyclerView fields share a type and have adjacent ids; the order of their two lookups in
   * bind decides which one is reported when both are missing.
   */
  @NonNull
  public final RecyclerView playlistRecycler;

  @NonNull
  public final RecyclerView queueRecycler;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout settingsLayout;

  @NonNull
  public final CoordinatorLayout snackbarContainer;

  @NonNull
  public final Button startButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView totalTimeText;

  @NonNull
  public final TextView notesText;

  @NonNull
  public final ImageButton copyButton;

  @NonNull
  public final ImageButton bookmarkButton;

  /**
   * Takes the root followed by the views in field-declaration order; because many neighbours share
   * a type, only bind's matching argument list keeps each view in its right field.
   */
  private PlayerControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull ImageButton captionButton,
      @NonNull ImageButton forwardButton, @NonNull ImageButton repeatButton,
      @NonNull ImageButton rewindButton, @NonNull ImageButton settingsButton,
      @NonNull ConstraintLayout containerLayout, @NonNull ProgressBar bufferingProgress,
      @NonNull SeekBar seekBar, @NonNull TextView footerLabel,
      @NonNull FrameLayout thumbnailFrame, @NonNull Switch autoplaySwitch,
      @NonNull LinearLayout controlsLayout, @NonNull ImageButton closeButton,
      @NonNull ImageButton expandButton, @NonNull FloatingActionButton addFab,
      @NonNull FloatingActionButton deleteFab, @NonNull FloatingActionButton editFab,
      @NonNull FloatingActionButton refreshFab, @NonNull FloatingActionButton saveFab,
      @NonNull FloatingActionButton shareFab, @NonNull Button cancelButton,
      @NonNull Button confirmButton, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout menuLayout, @NonNull ImageButton menuAddButton,
      @NonNull ImageButton menuDeleteButton, @NonNull ImageButton menuEditButton,
      @NonNull ImageButton menuMoveButton, @NonNull ImageButton menuRenameButton,
      @NonNull ImageButton menuSaveButton, @NonNull ImageButton menuShareButton,
      @NonNull ConstraintLayout overlayLayout, @NonNull LinearLayout playlistLayout,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView playlistRecycler,
      @NonNull RecyclerView queueRecycler, @NonNull ScrollView scrollView,
      @NonNull ConstraintLayout settingsLayout, @NonNull CoordinatorLayout snackbarContainer,
      @NonNull Button startButton, @NonNull TextView subtitleText, @NonNull TextView titleText,
      @NonNull TextView totalTimeText, @NonNull TextView notesText,
      @NonNull ImageButton copyButton, @NonNull ImageButton bookmarkButton) {
    // As the constructor is private, bind is its only caller, and it passes only non-null views.
    this.rootView = rootView;
    this.backButton = backButton;
    this.captionButton = captionButton;
    this.forwardButton = forwardButton;
    this.repeatButton = repeatButton;
    this.rewindButton = rewindButton;
    this.settingsButton = settingsButton;
    this.containerLayout = containerLayout;
    this.bufferingProgress = bufferingProgress;
    this.seekBar = seekBar;
    this.footerLabel = footerLabel;
    this.thumbnailFrame = thumbnailFrame;
    this.autoplaySwitch = autoplaySwitch;
    this.controlsLayout = controlsLayout;
    this.closeButton = closeButton;
    this.expandButton = expandButton;
    this.addFab = addFab;
    this.deleteFab = deleteFab;
    this.editFab = editFab;
    this.refreshFab = refreshFab;
    this.saveFab = saveFab;
    this.shareFab = shareFab;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.headerLayout = headerLayout;
    this.menuLayout = menuLayout;
    this.menuAddButton = menuAddButton;
    this.menuDeleteButton = menuDeleteButton;
    this.menuEditButton = menuEditButton;
    this.menuMoveButton = menuMoveButton;
    this.menuRenameButton = menuRenameButton;
    this.menuSaveButton = menuSaveButton;
    this.menuShareButton = menuShareButton;
    this.overlayLayout = overlayLayout;
    this.playlistLayout = playlistLayout;
    this.progressBar = progressBar;
    this.playlistRecycler = playlistRecycler;
    this.queueRecycler = queueRecycler;
    this.scrollView = scrollView;
    this.settingsLayout = settingsLayout;
    this.snackbarContainer = snackbarContainer;
    this.startButton = startButton;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.totalTimeText = totalTimeText;
    this.notesText = notesText;
    this.copyButton = copyButton;
    this.bookmarkButton = bookmarkButton;
  }

  /**
   * Returns the same ConstraintLayout as containerLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the inflater drops the root's layout_ attributes, and the caller must
   * supply layout params when adding the view somewhere.
   */
  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params from it
    // without adding the view; the next lines attach it only when asked, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(2131558714, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root of this layout's tree: lookups search beneath rootView, and rootView itself
   * is cast to ConstraintLayout for both the root and containerLayout.
   */
  @NonNull
  public static PlayerControlsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by resource name.
    int id;
    // Any failed lookup breaks out of this block, skipping the constructor call and landing on the
    // error path below; the label and the later String local can share a name because labels live
    // in their own namespace.
    missingId: {
      // Lookups run in this fixed order and stop at the first gap: if both the seek bar and the
      // title text are absent, the break happens with id 2131361817, and the title is never
      // checked.
      id = 2131361796;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131361797;
      ImageButton captionButton = ViewBindings.findChildViewById(rootView, id);
      if (captionButton == null) {
        break missingId;
      }

      id = 2131361798;
      ImageButton forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = 2131361799;
      ImageButton repeatButton = ViewBindings.findChildViewById(rootView, id);
      if (repeatButton == null) {
        break missingId;
      }

      id = 2131361800;
      ImageButton rewindButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = 2131361801;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so id keeps its previous value; a root that is
      // not a ConstraintLayout throws ClassCastException here, after six lookups have succeeded.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = 2131361810;
      ProgressBar bufferingProgress = ViewBindings.findChildViewById(rootView, id);
      if (bufferingProgress == null) {
        break missingId;
      }

      id = 2131361817;
      // A view found at this id that is not a SeekBar fails the assignment with
      // ClassCastException, not with the missing-view message; the same holds for every typed
      // lookup in this method.
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131361898;
      TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
      if (footerLabel == null) {
        break missingId;
      }

      id = 2131361914;
      FrameLayout thumbnailFrame = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailFrame == null) {
        break missingId;
      }

      id = 2131361984;
      Switch autoplaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoplaySwitch == null) {
        break missingId;
      }

      id = 2131361994;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = 2131362038;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131362130;
      ImageButton expandButton = ViewBindings.findChildViewById(rootView, id);
      if (expandButton == null) {
        break missingId;
      }

      // The six action buttons are looked up in id order; a failure at any of them reports that
      // button's id, because id is reassigned just before each call.
      id = 2131362371;
      FloatingActionButton addFab = ViewBindings.findChildViewById(rootView, id);
      if (addFab == null) {
        break missingId;
      }

      id = 2131362372;
      FloatingActionButton deleteFab = ViewBindings.findChildViewById(rootView, id);
      if (deleteFab == null) {
        break missingId;
      }

      id = 2131362373;
      FloatingActionButton editFab = ViewBindings.findChildViewById(rootView, id);
      if (editFab == null) {
        break missingId;
      }

      id = 2131362378;
      FloatingActionButton refreshFab = ViewBindings.findChildViewById(rootView, id);
      if (refreshFab == null) {
        break missingId;
      }

      id = 2131362379;
      FloatingActionButton saveFab = ViewBindings.findChildViewById(rootView, id);
      if (saveFab == null) {
        break missingId;
      }

      id = 2131362380;
      FloatingActionButton shareFab = ViewBindings.findChildViewById(rootView, id);
      if (shareFab == null) {
        break missingId;
      }

      id = 2131362384;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = 2131362385;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = 2131362472;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131362478;
      LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = 2131362479;
      // The menu button lookups skip some ids between 2131362479 and 2131362491; each button still
      // gets its own null check, so a missing one is reported on its own.
      ImageButton menuAddButton = ViewBindings.findChildViewById(rootView, id);
      if (menuAddButton == null) {
        break missingId;
      }

      id = 2131362480;
      ImageButton menuDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (menuDeleteButton == null) {
        break missingId;
      }

      id = 2131362481;
      ImageButton menuEditButton = ViewBindings.findChildViewById(rootView, id);
      if (menuEditButton == null) {
        break missingId;
      }

      id = 2131362483;
      ImageButton menuMoveButton = ViewBindings.findChildViewById(rootView, id);
      if (menuMoveButton == null) {
        break missingId;
      }

      id = 2131362484;
      ImageButton menuRenameButton = ViewBindings.findChildViewById(rootView, id);
      if (menuRenameButton == null) {
        break missingId;
      }

      id = 2131362487;
      ImageButton menuSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (menuSaveButton == null) {
        break missingId;
      }

      id = 2131362491;
      ImageButton menuShareButton = ViewBindings.findChildViewById(rootView, id);
      if (menuShareButton == null) {
        break missingId;
      }

      id = 2131362742;
      ConstraintLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = 2131362867;
      LinearLayout playlistLayout = ViewBindings.findChildViewById(rootView, id);
      if (playlistLayout == null) {
        break missingId;
      }

      id = 2131362891;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The playlist and queue recyclers are checked back to back; with both missing, the message
      // names the resource of 2131362930, since it comes first.
      id = 2131362930;
      RecyclerView playlistRecycler = ViewBindings.findChildViewById(rootView, id);
      if (playlistRecycler == null) {
        break missingId;
      }

      id = 2131362931;
      RecyclerView queueRecycler = ViewBindings.findChildViewById(rootView, id);
      if (queueRecycler == null) {
        break missingId;
      }

      id = 2131362987;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131363011;
      ConstraintLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = 2131363047;
      CoordinatorLayout snackbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (snackbarContainer == null) {
        break missingId;
      }

      id = 2131363057;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = 2131363181;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131363211;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363228;
      TextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeText == null) {
        break missingId;
      }

      // These last three lookups use named id constants instead of literals; they fail the same
      // way, and the message text still comes from getResourceName rather than from the constant's
      // identifier.
      id = R.id.notes_text;
      TextView notesText = ViewBindings.findChildViewById(rootView, id);
      if (notesText == null) {
        break missingId;
      }

      id = R.id.copy_button;
      ImageButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.bookmark_button;
      ImageButton bookmarkButton = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkButton == null) {
        break missingId;
      }

      // Arguments match the constructor's order; the root appears twice, once as rootView and once
      // as containerLayout, which holds the same cast object.
      return new PlayerControlsBinding((ConstraintLayout) rootView, backButton, captionButton,
          forwardButton, repeatButton, rewindButton, settingsButton, containerLayout,
          bufferingProgress, seekBar, footerLabel, thumbnailFrame, autoplaySwitch,
          controlsLayout, closeButton, expandButton, addFab, deleteFab, editFab, refreshFab,
          saveFab, shareFab, cancelButton, confirmButton, headerLayout, menuLayout,
          menuAddButton, menuDeleteButton, menuEditButton, menuMoveButton, menuRenameButton,
          menuSaveButton, menuShareButton, overlayLayout, playlistLayout, progressBar,
          playlistRecycler, queueRecycler, scrollView, settingsLayout, snackbarContainer,
          startButton, subtitleText, titleText, totalTimeText, notesText, copyButton, bookmarkButton);
    }
    // Reached only through a break, with id still set to the failed lookup, for example 2131362891
    // when the progress bar is absent; getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with NullPointerException means callers get either a complete binding or an
    // exception, never a partly filled one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
