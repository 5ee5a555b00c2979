/*
 * Wraps ViewBindings.findChildViewById so that every binding's lookup fails early with a readable
 * message instead of leaving a null field.
 */
package databinding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** The lookup that the bindings written for this app share. */
public final class RequiredViews {
  /**
   * No instances are made; only the static method is used.
   */
  private RequiredViews() {}

  /** The child of rootView with the id; throws naming the id when the layout lacks it. */
  public static <T extends View> T find(View rootView, int id) {
    // The result is cast to T unchecked, so a view of another type fails only where the caller
    // stores it.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }
}
