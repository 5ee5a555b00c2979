/*
 * Holds five view references for a data-bound item row; binding setup goes to ViewDataBinding, and
 * each view lands in a final field that a subclass fills once through the constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseItemBinding extends ViewDataBinding {
    
    @NonNull
    public final ImageView iconImage;
    
    @NonNull
    public final TextView headerText;
    
    @NonNull
    public final TextView footerText;
    
    @NonNull
    public final ImageView arrowImage;
    
    @NonNull
    public final LinearLayout rowLayout;

    /**
     * Subclasses must pass the views in this parameter order, which differs from the field order;
     * swapping the two text views or the two images compiles but binds the wrong views.
     */
    protected BaseItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                            ImageView iconImage,
                            LinearLayout rowLayout,
                            ImageView arrowImage,
                            TextView headerText,
                            TextView footerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconImage = iconImage;
        this.rowLayout = rowLayout;
        this.arrowImage = arrowImage;
        this.headerText = headerText;
        this.footerText = footerText;
    }
}
