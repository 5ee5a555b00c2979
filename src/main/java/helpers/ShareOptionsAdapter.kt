/*
 * Reuses the platform's dialog row layout and adds one icon to the left of each row's text.
 */
package helpers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The share options of a dialog: each label with its icon on the left. */
class ShareOptionsAdapter(context: Context, labels: Array<String>, private val icons: Array<Int>) :
    ArrayAdapter<String>(context, android.R.layout.select_dialog_item, android.R.id.text1, labels) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val text = view.findViewById<TextView>(android.R.id.text1)
        // icons needs at least as many entries as labels. An id of 0 leaves that side of the text
        // without a drawable.
        text.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0)
        // 12dp turned into pixels: at a density of 2.0 this gives 24 px.
        text.compoundDrawablePadding = (12 * context.resources.displayMetrics.density).toInt()
        return view
    }
}
