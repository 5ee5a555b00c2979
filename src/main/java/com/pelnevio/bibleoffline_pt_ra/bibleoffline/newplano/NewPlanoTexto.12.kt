package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import adapters.VerseAdapter
import android.app.ProgressDialog
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import data.ChapterData
import entries.IndexEntry
import app.ui.binding.PlayerControlsBinding

// Members used here and declared elsewhere in the class:
// val chapterNumber: Int
// val planType: Int?
// val bookName: String
// val chapterIndex: Int?
// fun updateCurrentIndex(x: Int?)
// val maxChapter: Int
// val linguaBan: String
// val loadingBar: ProgressBar
// val verseCur: Cursor?
// val mCursorPlanos: Cursor?
// fun updateVerseCount(q: Int)
// val shareDialog: ThemeSettings
// val lineSpacing: Int
// val logTag: String
class NewPlanoTexto : AppCompatActivity() {
    private var fontSize: Float? = null
    private var position = 0
    private var chapterIndex2: Int? = null
    private var currentIndex: Int? = null
    private var savedIndex: Int? = null
    private var bookCode = "01O"
    private var chapter = 1
    private var isAutoScroll = false
    private var audioReady = false
    private var apostolicaHelper: ChapterData? = null
    private var verses: MutableList<ModelVerses>? = null
    private var adapter: VerseAdapter? = null
    private var typefaces: Array<Typeface> =
        arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var cores: ArrayList<CoresModel>? = null
    private lateinit var binding: PlayerControlsBinding

    inner class DownloadTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it once the
            // update finishes.
            progressDialog = ProgressDialog(this@NewPlanoTexto).apply {
                setMessage(getString(R.string.msgLoadDB))
                isIndeterminate = false
                setCancelable(false)
                show()
            }
        }

        override fun doInBackground(vararg params: String): String? {
            // chapterIndex must be non-null here. The next chapter is one past it, so chapterIndex
            // 4 puts 5 as the last URL segment.
            val nextChapter = chapterIndex!! + 1
            val builder = IndexEntry.Builder()
                .setUrl(Uri.parse("https://scripture-app.example/app/" + linguaBan + "/" + bookName + "/" + chapterNumber + "/" + nextChapter))
                .setName(params[0])
            // Runs on the background thread, so the update stays off the main thread. params[0]
            // becomes the entry's name.
            shareDialog.update(builder.build())
            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            progressDialog!!.dismiss()
        }
    }

    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            loadingBar.visibility = View.VISIBLE
            Log.v(logTag, "CarregaBanco onPreExecute")
            // The list must already exist. It is emptied on the main thread before any new verses
            // are loaded.
            verses!!.clear()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                Log.v("planos", "1")
                chapterNumber
                if (verseCur != null) {
                    // The count is read before the cursor is closed. A null cursor reports zero
                    // verses.
                    updateVerseCount(verseCur!!.count)
                    verseCur!!.close()
                } else updateVerseCount(0)
                if (mCursorPlanos != null) {
                    mCursorPlanos!!.close()
                }
                Log.v("planos", "2")
                adapter!!.notifyDataSetChanged()
                try {
                    if (planType == 1) {
                        Log.v("planos", lineSpacing.toString())
                        // lineSpacing is 1-based. The check keeps the target between 0 and
                        // maxChapter - 1.
                        if (lineSpacing > 0 && lineSpacing <= maxChapter) {
                            val smoothScroller: RecyclerView.SmoothScroller =
                                object : LinearSmoothScroller(this@NewPlanoTexto) {
                                    // Puts the target item's top at the top of the list instead of
                                    // scrolling only until it is visible.
                                    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
                                }
                            Log.v("planos", lineSpacing.toString())
                            // Converts to a 0-based position, so lineSpacing 3 scrolls to adapter
                            // position 2.
                            smoothScroller.setTargetPosition(lineSpacing - 1)
                            binding.primaryList.getLayoutManager()!!
                                .startSmoothScroll(smoothScroller)
                        }
                    }
                    Log.v("planos", "5")
                    updateCurrentIndex(0)
                } catch (e: Exception) {
                }
                // The inner catch means a failed scroll still reaches the line that hides the
                // loading bar.
                Log.v("planos", "3")
                loadingBar.visibility = View.GONE
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        var chapterCount = 0
            private set
    }
}
