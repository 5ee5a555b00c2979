/*
 * Binds an already inflated view holding a Button, a FloatingActionButton and a RecyclerView under
 * a RelativeLayout root, and offers only bind, with no inflate overload and no getRoot. bind looks
 * the three children up by ID in that order and throws a NullPointerException naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerListBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
      @NonNull FloatingActionButton fab, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.button = button;
    this.fab = fab;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static RecyclerListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The floating action button is found under the ID list_fab, not fab.
      id = R.id.list_fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all three lookups succeed, so a root of
      // another type surfaces here as ClassCastException.
      return new RecyclerListBinding((RelativeLayout) rootView, button, fab, recyclerView);
    }
    // id holds whichever of the three lookups returned null, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
