package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import lists.BookListAdapter
import ui.VerseAdapter
import app.ui.binding.PlayerControlsBinding
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Handler
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.google.firebase.analytics.FirebaseAnalytics
import data.BookData
import data.ChapterData
import util.VerseUtils
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.abs

public class NewPlanoTexto : AppCompatActivity() {

    companion object {
        private lateinit var LOG_TAG: String
        private lateinit var OPTIONS_TAG: String
    }

    private var adapter: VerseAdapter? = null

    private var bookNumber: Int? = null

    private var hasChanges: Boolean? = null

    private var fontSizeLevel = 0

    private var fontSize: Float? = null

    private var lineSpacing: Float? = null

    lateinit var bookAbbrevs: Array<String>

    lateinit var verseNumbers: IntArray

    private var context: Context? = null

    private var prefs: SharedPreferences? = null

    private lateinit var binding: PlayerControlsBinding

    private var notFound = false

    private var bibleDb: BookData? = null

    private var apostolicaHelper: ChapterData? = null

    lateinit var paragraphs: Array<String>

    lateinit var lineHeights: Array<Int>

    private var favorite: Boolean? = null

    lateinit var marginSizes: Array<Int>

    private var bookName2: String? = null

    private var chapterLabel: String? = null

    private lateinit var notesScroll: ScrollView

    private var parcels: ArrayList<ModelParce>? = null

    private var versionName: String? = null

    private lateinit var notesText: TextView

    private lateinit var albumList: MutableList<String>

    private var notesHtml: String? = null

    private var mediaBrowser: MediaBrowserCompat? = null

    lateinit var audioUrl: String

    private var colorIndex: Int? = null

    lateinit var currentTranslation: String

    private var notiCont: Int? = null

    lateinit var audioPlayer: BookListAdapter

    private var verseCount = 0

    private var autoHideFuture: ScheduledFuture<*>? = null

    private var playbackState: PlaybackStateCompat? = null

    private var audioActive = false

    private var lastChapter: Int? = null

    private var audioLoaded = false

    private var inBackground = false

    private var marginSize: Int? = null

    private var typefaceIndex: Int? = null

    private var chapterSelected: Int? = null

    private var analytics: FirebaseAnalytics? = null

    private var bgColor: Int? = null

    private var verses: List<ModelVerses>? = null

    private var verseNoti: MutableList<String> = ArrayList()

    private var typefaces = arrayOf(
        Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF
    )

    private var bookCode: String = "01O"

    private var versionCode: String = "acf"

    private var chapter: Int = 1

    private var versionId = 1

    private var amenSelected: String? = null

    private var isFirstVisit: Boolean = false

    private var colorModels = ArrayList<CoresModel?>()

    private lateinit var uiHandler: Handler

    private lateinit var refreshTask: Runnable

    private lateinit var executor: ScheduledExecutorService

    private var highlightedVerses: ArrayList<Int>? = null

    private lateinit var clockTicker: ClockTask

    private var controllerCallback: MediaControllerCallback? = null

    private lateinit var clickListener: View.OnClickListener

    private fun toggleVerse(pos: Int) {
        val TAG = "Pergunta"
        Log.d(TAG, "Cheguei no inicio 0")
        try {
            Log.d(TAG, "Cheguei no inicio")
            invalidateOptionsMenu()
            // Positions above verseCount skip the toggle, but the list refresh and the selection
            // scan below still run.
            if (pos <= verseCount) {
                // A flag of 1 marks the verse as selected; each call flips it, so a second tap on
                // the same verse undoes the first.
                if (getSelectedFlag()[pos] == 1) {
                    // Deselect
                    if (versionCode.contentEquals("niv")) {
                        // Only verses whose count is above zero have note text to swap.
                        // Deselecting puts back the text from getSelectedNotes, and selecting
                        // swaps in the text from getNotes.
                        if (getNotiCounts()[pos]!! > 0) {
                            verses!![pos].noti = getSelectedNotes()[pos]
                            verses!![pos].notiHTML = HtmlCompat.fromHtml(
                                getSelectedNotes()[pos].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        }
                    }
                    // Saved colours are keyed by book index, chapter and 1-based verse number, so
                    // pos 4 in chapter 3 of book index 0 reads "cores_0_3_5". A verse with no
                    // saved colour gets "".
                    bookName2 = prefs!!.getString(
                        "cores_" + VerseUtils.bookIndex(bookCode) +
                                "_" + chapter + "_" + (pos + 1), ""
                    )
                    verses!![pos].cores = bookName2
                    verses!![pos].getBookmarkBack = VerseUtils.coresColor(bookName2, context)
                    verses!![pos].getTextColor =
                        VerseUtils.textColor(bookName2, context, colorIndex)
                    // The flag is cleared only after the saved colour has been put back on the
                    // verse.
                    getSelectedFlag()[pos] = 0
                } else {
                    // Select
                    getSelectedFlag()[pos] = 1
                    if (versionCode.contentEquals("niv")) {
                        if (getNotiCounts()[pos]!! > 0) {
                            verses!![pos].noti = getNotes()[pos]
                            verses!![pos].notiHTML = HtmlCompat.fromHtml(
                                getNotes()[pos].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        }
                    }
                    if (versionCode.contentEquals("apostolica")) {
                        // The notes panel shows this verse's note only when
                        // VerseUtils.isApostolica accepts the book and favorite; otherwise it
                        // shows the apostolica_message string.
                        notesText.text =
                            if (VerseUtils.isApostolica(bookCode, favorite)) {
                                getChapterNotes()[pos]
                            } else {
                                getString(R.string.apostolica_message) + "\n"
                            }
                        // Scrolling back to the top stops a new note from opening at the old
                        // scroll offset.
                        notesScroll.scrollTo(0, 0)
                        if (getChapterNotes()[pos] == null) {
                            notesScroll.setVisibility(View.INVISIBLE)
                        }
                    }

                    showControls(pos)
                    bookName2 = prefs!!.getString(
                        "cores_" + VerseUtils.bookIndex(bookCode) +
                                "_" + chapter + "_" + (pos + 1), ""
                    )

                    // Each colour button is marked as selected when its colour equals this verse's
                    // saved colour, so the picker shows the current choice.
                    for (i in colorModels.indices) {
                        colorModels[i]?.selButton =
                            colorModels[i]?.intCor == VerseUtils.coresColor(bookName2, this)
                    }

                    binding.secondaryList.adapter?.notifyDataSetChanged()
                    // "cinza" is only the selection highlight and is never written to prefs, so
                    // deselecting can restore the saved colour.
                    verses!![pos].cores = "cinza"
                    verses!![pos].getBookmarkBack = VerseUtils.coresColor(verses!![pos].cores, context)
                    verses!![pos].getTextColor =
                        VerseUtils.textColor(verses!![pos].cores, context, colorIndex)
                }
            }

            adapter!!.notifyDataSetChanged()
            // The controls stay visible while any verse is still selected and are hidden once none
            // is.
            var unselCont = false
            var i = 0
            while (i < verseCount) {
                if (getSelectedFlag()[i] == 1) {
                    unselCont = true
                }
                i++
            }
            if (!unselCont) {
                hidePlayerControls()
            }
            Log.d(TAG, "Cheguei no final")
        } catch (e: Exception) {
            Log.d(TAG, "Error pos = " + e.localizedMessage)
        }
    }

    private fun setupVerseList() {
        adapter = VerseAdapter(verses, this)
        adapter!!.setClickListener(object : VerseAdapter.VerseClickListener {
            // One detector serves every row, and row touches reach it through onItemTouch.
            private val gestureDetector: GestureDetector =
                GestureDetector(context, SwipeGestureListener())

            override fun onItemLongClick(pos: Int, view: View) {
                Log.d("Pergunta", "onItemLongClick pos = $pos")
                toggleVerse(pos)
            }

            override fun onItemClick(pos: Int, view: View) {
                Log.d("Pergunta", "Vou clicar -1")
                Log.d("Pergunta", "onItemClick pos = $pos")
                Log.d("Pergunta", "Vou clicar 0")
                toggleVerse(pos)
                Log.d("Pergunta", "Vou clicar 1")
            }

            override fun onItemTouch(pos: Int, view: View, e: MotionEvent) {
                gestureDetector.onTouchEvent(e)
            }

            inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
                private val minDistance = 50 // Minimum distance for swipe
                private val minVelocity = 100 // Minimum velocity for swipe
                /**
                 * Returning true here lets the detector keep tracking the gesture, so onFling can
                 * fire.
                 */
                override fun onDown(e: MotionEvent): Boolean {
                    Log.d("Pergunta", "onDown ")
                    return true
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    Log.d("Pergunta", "onFling")
                    // The starting event can be null, and a fling without it is not handled.
                    if (e1 == null) return false
                    try {
                        // The larger delta picks the axis, then that axis must pass 50 px and 100
                        // px/s. For example, deltaX -80, deltaY 20 and velocityX -300 is a left
                        // swipe.
                        val deltaY = e2.y - e1.y
                        val deltaX = e2.x - e1.x
                        Log.v(
                            "Pergunta",
                            "SWIPE " + abs(deltaX) + " Velo: " + abs(velocityX)
                        )

                        // Determine swipe direction based on greatest delta (X or Y)
                        if (abs(deltaX) > abs(deltaY)) {
                            // Horizontal swipe
                            if (abs(deltaX) > minDistance && abs(velocityX) > minVelocity) {
                                if (deltaX > 0) {
                                    onSwipeRight() // Swiped right
                                } else {
                                    onSwipeLeft() // Swiped left
                                }
                            }
                        } else {
                            // Vertical swipe
                            if (abs(deltaY) > minDistance && abs(velocityY) > minVelocity) {
                                if (deltaY > 0) {
                                    onSwipeDown() // Swiped down
                                } else {
                                    onSwipeUp() // Swiped up
                                }
                            }
                        }
                        // Once both events are present the fling counts as consumed, even when
                        // neither threshold is met.
                        return true
                    } catch (exception: Exception) {
                    }
                    return false
                }
            }

            // Right swipes call forwardStopAction and left swipes call handleSwipeLeft; up and
            // down swipes only log.
            fun onSwipeRight() {
                forwardStopAction()
                Log.d("Pergunta", "right 2")
            }

            fun onSwipeLeft() {
                handleSwipeLeft()
                Log.d("Pergunta", "left 2")
            }

            fun onSwipeUp() {
                Log.d("Pergunta", "top 2")
            }

            fun onSwipeDown() {
                Log.d("Pergunta", "bottom 2")
            }
        })
        binding.primaryList.adapter = adapter
    }

    private fun openSubscription(di: DialogInterface, i: Int) {
        startActivity(Intent(this, SubApostolicaActivity::class.java))
    }

    private fun setupListeners() {
        try {
            // When chapterLabel is null, the header falls back to the converted version code.
            val title = if (chapterLabel != null) chapterLabel.toString() else
                VerseUtils.convertSQL(versionCode)
            // With book name "Name", chapter 3 and title "T", this gives "Name 3 - T". No Locale
            // is passed, so %d uses the default locale.
            val header = String.format(
                "%s %d - %s",
                getBookNames()[VerseUtils.bookIndex(bookCode)], chapter, title
            )
            binding.headerText.text = header

            binding.closeButton.setOnClickListener { toggleControls(it) }

            binding.autoPlaySwitch.setOnCheckedChangeListener { button, isChecked ->
                onAutoPlayChanged(
                    button,
                    isChecked
                )
            }
            binding.confirmButton.setOnClickListener { onConfirmClick(it) }
            binding.cancelButton.setOnClickListener { onCancelClick(it) }
        } catch (e: NullPointerException) {
            Log.v("score error", "" + e.toString())
            // A null here returns early, so the seek bar and the button listeners below are never
            // attached.
            return
        }

        try {
            binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser filters out progress set from code, so only drags can seek. The
                    // seek is sent only while the state read here equals STATE_PLAYING.
                    if (fromUser) {
                        val controlAudio = MediaControllerCompat.getMediaController(this@NewPlanoTexto)
                        if (controlAudio.c().g() == PlaybackStateCompat.STATE_PLAYING) {
                            audioActive = true
                            controlAudio.f().f(progress.toLong())
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // audioActive stays true from touch-down until release, and syncPlaybackState
                    // runs once the drag ends.
                    audioActive = true
                    refreshMediaList()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    audioActive = false
                    syncPlaybackState()
                }
            })
        } catch (ignored: Exception) {
        }

        try {
            binding.backButton.setImageResource(R.drawable.ic_arrow)
            binding.backButton.setOnClickListener { onBackClick(it) }
            binding.forwardButton.setImageResource(R.drawable.ic_arrow)
            binding.forwardButton.setOnClickListener { onForwardClick(it) }
            binding.previousButton.setOnClickListener { onPreviousClick(it) }
            binding.nextButton.setOnClickListener { onNextClick(it) }
            binding.shuffleButton.setOnClickListener { onShuffleClick(it) }
            binding.repeatButton.setOnClickListener { onRepeatClick(it) }
            // A null lineSpacing throws here, so the dismiss listener on the next line is not set.
            binding.dismissButton.text = formatLineSpacing(lineSpacing!!)
            binding.dismissButton.setOnClickListener { onDismissClick(it) }
        } catch (e: NullPointerException) {
            Log.v("score error", "" + e.toString())
        }
    }

    private fun ignoreDialog(di: DialogInterface, i: Int) {
        // Nothing is implemented
    }

    /**
     * The current infoLayout visibility decides which of the two layouts is shown. The cancel
     * button becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private fun toggleControls(dismiss: View?) {
        if (binding.infoLayout.visibility == View.VISIBLE) {
            binding.infoLayout.visibility = View.GONE
            binding.footerLabel.visibility = View.GONE
            binding.dismissButton.visibility = View.GONE
            binding.titleText.visibility = View.GONE
            binding.bottomLayout.visibility = View.GONE
            binding.cancelButton.visibility = View.VISIBLE
            binding.confirmButton.visibility = View.GONE
            binding.nextButton.visibility = View.VISIBLE
            binding.forwardButton.visibility = View.VISIBLE
            binding.repeatButton.visibility = View.VISIBLE
        } else {
            binding.infoLayout.visibility = View.VISIBLE
            binding.footerLabel.visibility = View.VISIBLE
            binding.dismissButton.visibility = View.VISIBLE
            binding.titleText.visibility = View.VISIBLE
            binding.bottomLayout.visibility = View.VISIBLE
            binding.cancelButton.visibility = View.INVISIBLE
            binding.confirmButton.visibility = View.VISIBLE
            binding.nextButton.visibility = View.GONE
            binding.forwardButton.visibility = View.GONE
            binding.repeatButton.visibility = View.GONE
        }
    }

    private fun formatTime(milliseconds: Int): String {
        // Minutes are not wrapped at an hour. For example, 125000 ms gives "02:05" and 3725000 ms
        // gives "62:05".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds.toLong())
        val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds.toLong()) -
                TimeUnit.MINUTES.toSeconds(minutes)
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
    }

}
