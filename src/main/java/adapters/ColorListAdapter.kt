/*
 * Shows each CoresModel as one TextView swatch, painted with its intCor and labelled with its
 * nome, and passes every tap to the listener given at construction. The adapter keeps a reference
 * to the caller's list rather than a copy, so changes to that list appear only after the caller
 * notifies the adapter.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel

/** The marker palette: one swatch a colour, each tap handed to the listener with its position. */
class ColorListAdapter(
    private val colors: ArrayList<CoresModel>,
    private val context: Context,
    private val listener: (CoresModel?, Int) -> Unit,
) : RecyclerView.Adapter<ColorListAdapter.ColorHolder>() {

    class ColorHolder(val swatch: TextView) : RecyclerView.ViewHolder(swatch)

    override fun getItemCount(): Int = colors.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ColorHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false) as TextView)

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        val color = colors[position]
        holder.swatch.setBackgroundColor(color.intCor)
        holder.swatch.text = color.nome
        // The position is read when the tap happens, not when the row is bound, so a row that has
        // moved since binding reports where it is now. It is NO_POSITION (-1) while the adapter
        // cannot resolve the row.
        holder.swatch.setOnClickListener { listener(color, holder.bindingAdapterPosition) }
    }
}
