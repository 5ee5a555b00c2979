/*
 * Binds a list of ModelVerses to item_verse rows and forwards clicks, long clicks and touches to a
 * single VerseClickListener. The row listeners are attached once per holder in onCreateViewHolder.
 * They look up the listener and the position only when an event arrives, so setClickListener may
 * be called after rows already exist. onBindViewHolder computes nothing itself: it only copies
 * each verse's stored text, size, typeface, colours and visibilities into the row's views.
 */
package adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto

/** The rows of a reading: each verse with its title, number, marker colour and audio bar. */
class VerseAdapter(private val verses: List<ModelVerses>?, private val activity: NewPlanoTexto) :
    RecyclerView.Adapter<VerseAdapter.VerseHolder>() {

    /**
     * Each callback receives the row's adapter position at the moment of the event and the view
     * that received it.
     */
    interface VerseClickListener {
        fun onItemLongClick(pos: Int, view: View)
        fun onItemClick(pos: Int, view: View)
        fun onItemTouch(pos: Int, view: View, e: MotionEvent)
    }

    private var clickListener: VerseClickListener? = null

    fun setClickListener(listener: VerseClickListener) {
        clickListener = listener
    }

    class VerseHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.verse_title)
        val text: TextView = view.findViewById(R.id.verse_text)
        val note: TextView = view.findViewById(R.id.verse_note)
        val audioBar: View = view.findViewById(R.id.verse_audio_bar)
    }

    /**
     * A null list counts as an empty list, so no row is ever requested for it.
     */
    override fun getItemCount(): Int = verses?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerseHolder {
        val holder = VerseHolder(LayoutInflater.from(activity).inflate(R.layout.item_verse, parent, false))
        holder.itemView.setOnClickListener { clickListener?.onItemClick(holder.bindingAdapterPosition, it) }
        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener { clickListener?.onItemLongClick(holder.bindingAdapterPosition, it); true }
        // Returning false leaves the touch unconsumed, so click and long-click detection still run
        // after onItemTouch.
        holder.itemView.setOnTouchListener { v, e -> clickListener?.onItemTouch(holder.bindingAdapterPosition, v, e); false }
        return holder
    }

    override fun onBindViewHolder(holder: VerseHolder, position: Int) {
        // The list cannot be null here, because getItemCount returns 0 for a null list and no bind
        // is then asked for.
        val verse = verses!![position]
        holder.title.visibility = if (verse.titulo.isEmpty()) View.GONE else View.VISIBLE
        holder.title.text = HtmlCompat.fromHtml(verse.titulo, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // The text is chosen in order: the styled note text, then the styled verse text, then the
        // plain text.
        holder.text.text = verse.notiHTML ?: verse.textoHTML ?: verse.texto
        holder.text.textSize = verse.fonte
        verse.tyfontes?.let { holder.text.typeface = it }
        // 0 means no colour was chosen, and the text keeps whatever colour it already has.
        if (verse.getTextColor != 0) holder.text.setTextColor(verse.getTextColor)
        holder.itemView.setBackgroundColor(verse.getBookmarkBack)
        // Only GONE hides the row. Any other stored value shows it, including the default 0, which
        // equals VISIBLE.
        holder.itemView.visibility = if (verse.visibilidade == View.GONE) View.GONE else View.VISIBLE
        // audiobar holds a View visibility constant that is applied unchanged.
        holder.audioBar.visibility = verse.audiobar
        // Both a null and an empty note hide the note view.
        holder.note.visibility = if (verse.anotacoes.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.note.text = verse.anotacoes
        if (verse.getTextColor != 0) holder.note.setTextColor(verse.getTextColor)
    }
}
