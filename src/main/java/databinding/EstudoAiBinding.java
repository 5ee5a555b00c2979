/*
 * Looks up the estudo_ai views once, when the binding is built, and exposes them as fields.
 * inflate inflates the layout with no parent and passes its root to bind, which casts it to
 * CoordinatorLayout. A missing id throws from RequiredViews.find with the id named, so a binding
 * either has every view or is never built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelnevio.bibleoffline_pt_ra.R;

/** Holds the views of estudo_ai, the AI study screen. */
public final class EstudoAiBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView verseRef;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextView verseTextOut;

  @NonNull
  public final TextView verseText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageButton refresh;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final TextView report;

  @NonNull
  public final Button downloadApp;

  @NonNull
  public final FrameLayout adContainer;

  private EstudoAiBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
    // The root is also exposed as coordinator, so both fields point at the same view.
    coordinator = rootView;
    verseRef = RequiredViews.find(rootView, R.id.verse_ref);
    version = RequiredViews.find(rootView, R.id.version);
    verseTextOut = RequiredViews.find(rootView, R.id.verse_text_out);
    verseText = RequiredViews.find(rootView, R.id.verse_text);
    progress = RequiredViews.find(rootView, R.id.progress);
    refresh = RequiredViews.find(rootView, R.id.refresh);
    share = RequiredViews.find(rootView, R.id.share);
    report = RequiredViews.find(rootView, R.id.report);
    downloadApp = RequiredViews.find(rootView, R.id.download_app);
    adContainer = RequiredViews.find(rootView, R.id.ad_container);
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EstudoAiBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not applied until the caller adds the
    // root to a container.
    return bind(inflater.inflate(R.layout.estudo_ai, null, false));
  }

  @NonNull
  public static EstudoAiBinding bind(@NonNull View rootView) {
    // bind also accepts a view inflated elsewhere. It throws ClassCastException if that root is
    // not a CoordinatorLayout.
    return new EstudoAiBinding((CoordinatorLayout) rootView);
  }
}
