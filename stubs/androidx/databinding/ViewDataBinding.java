// Stand-in for androidx.databinding (the runtime is not served by the registries here): the
// members that BaseItemBinding needs.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
  private final View root;

  protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    this.root = root;
  }

  public View getRoot() {
    return root;
  }
}
