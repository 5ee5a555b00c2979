/*
 * Gives typed access to the views of partial_fragment_container: a FrameLayout, a
 * FragmentContainerView and the RelativeLayout root. The inflate overloads inflate the layout and
 * hand its root to bind, which looks up the two children by ID and throws a NullPointerException
 * naming the first one it cannot find. relativeContainer and getRoot return the same
 * RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBindings;

public final class FragmentContainerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final RelativeLayout relativeContainer;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  private FragmentContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout frameContainer, @NonNull RelativeLayout relativeContainer,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.relativeContainer = relativeContainer;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent yields a detached root without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can derive layout params; attaching is done separately
    // below when attachToParent is true.
    View root = inflater.inflate(R.layout.partial_fragment_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // Not a lookup: this is the root itself, and the cast throws ClassCastException for any
      // other root type, after frame_container has been found.
      RelativeLayout relativeContainer = (RelativeLayout) rootView;

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new FragmentContainerBinding((RelativeLayout) rootView, frameContainer,
          relativeContainer, fragmentContainer);
    }
    // Reached only by a break, with id still set to the lookup that returned null, which becomes
    // the resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
