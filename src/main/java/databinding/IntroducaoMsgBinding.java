/*
 * Finds the toolbar, app bar, ad container, header image and message text of introducao_msg once,
 * when the binding is built. inflate inflates the layout without a parent and hands the root to
 * bind. Each lookup goes through RequiredViews.find, so a missing id fails at construction with
 * its name, and every field is non-null afterwards.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pelnevio.bibleoffline_pt_ra.R;

/** Holds the views of introducao_msg, the introduction and preface screen. */
public final class IntroducaoMsgBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView messageText;

  private IntroducaoMsgBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
    toolbar = RequiredViews.find(rootView, R.id.toolbar);
    toolbarLayout = RequiredViews.find(rootView, R.id.toolbar_layout);
    appBar = RequiredViews.find(rootView, R.id.app_bar);
    adContainer = RequiredViews.find(rootView, R.id.ad_container);
    headerImage = RequiredViews.find(rootView, R.id.header_image);
    messageText = RequiredViews.find(rootView, R.id.message_text);
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroducaoMsgBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the caller adds the root to a container or sets it as content view.
    return bind(inflater.inflate(R.layout.introducao_msg, null, false));
  }

  @NonNull
  public static IntroducaoMsgBinding bind(@NonNull View rootView) {
    // Throws ClassCastException when the given root is not a CoordinatorLayout.
    return new IntroducaoMsgBinding((CoordinatorLayout) rootView);
  }
}
