package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import database.BookData
import database.ChapterData
import share.VerseShareDialog
import utils.VerseUtils
import java.util.ArrayList

class NewPlanoTexto : AppCompatActivity() {
    private var chapter = 1
    var position = 0
    var dayIndex = 0
    private var bookName: String? = null
    var pendingKeys: ArrayList<String>? = null
    private var currentIndex: Int? = null
    var startChapter: Int? = null
    var chapter2 = 1
    lateinit var chapterName: String
    var bookNumber: Int? = null
    private var chapterLabel: String? = null
    lateinit var audioUrl: String
    private var currentVerseIndex: Int = 0
    private var isFirstLoad: Boolean? = null
    private var context: Context? = null
    private var colorIndex: Int? = null
    lateinit var colors: IntArray
    private var audioLoaded: Boolean = false
    var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    var defaultFontSize = 1
    private var colorModels: ArrayList<CoresModel>? = null
    private lateinit var modeMenuItem2: MenuItem
    private lateinit var modeMenuItem3: MenuItem
    var chapterCursor: Cursor? = null
    var noteCursor: Cursor? = null
    lateinit var verP: Array<Int>
    lateinit var verfP: Array<Int>
    private lateinit var titlivro: String
    lateinit var shareDialog: VerseShareDialog
    var isRead: Boolean? = null

    private var bookCode: String? = "01O"
    internal var linguaBan = "acf"

    private val refreshTask = Runnable {
        refreshNotesUi()
    }

    private var bibleDb: BookData? = null
    private var apostolicaHelper: ChapterData? = null

    private var inBackground: Boolean = false

    private var analytics: FirebaseAnalytics? = null

    companion object {
        private val LOG_TAG: String = NewPlanoTexto::class.java.simpleName
    }

    private var adLoaded: Boolean = false
    private lateinit var adView: AdView

    private val clickListener = View.OnClickListener {
        val chapterDialogFragment = NewPlanoTextoDialog()
        chapterDialogFragment.show(supportFragmentManager, "chapterDialog")
    }

    private lateinit var mediaBrowser: MediaBrowserCompat
    private var controllerCallback = object : MediaControllerCompat.Callback() {
    }
    private var parcels: ArrayList<ModelParce>? = null


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (menu != null) {
            // Clearing first keeps items from doubling when the menu is rebuilt through
            // invalidateOptionsMenu().
            menu.clear()
            menuInflater.inflate(R.menu.plano_leitura_texto, menu)

            // tint the menu icons on the light theme
            if (VerseUtils.lightTema(colorIndex!!)) {
                for (i in 0 until menu.size()) {
                    val icon: Drawable? = menu.getItem(i).icon
                    if (icon != null) {
                        // mutate() gives this icon its own drawable state, so the tint does not
                        // spread to other users of the same drawable resource.
                        icon.mutate()
                        icon.setColorFilter(ContextCompat.getColor(this, R.color.menu_icon_light), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }

            // context must be assigned before the menu is created, or the !! throws.
            bookNames = VerseUtils.langlivros(linguaBan, context!!)

            // setting up the menus
            modeMenuItem = menu.findItem(R.id.libro)
            val nohLibro = MenuItemCompat.getActionView(modeMenuItem).findViewById<View>(R.id.action_bar2_toggle_libro) as Button
            if (bookCode != null) {
                // The index returned for bookCode must fall inside bookNames, or the lookup
                // throws.
                titlivro = bookNames[VerseUtils.bookIndex(bookCode)]
                nohLibro.text = titlivro
            }
            modeMenuItem2 = menu.findItem(R.id.capitulo)
            val nohCapitulo = MenuItemCompat.getActionView(modeMenuItem2).findViewById<View>(R.id.action_bar2_toggle) as Button
            nohCapitulo.text = chapter.toString()

            menu.findItem(R.id.action_busca).isVisible = false
            menu.findItem(R.id.action_split).isVisible = false

            modeMenuItem3 = menu.findItem(R.id.version)
            // The version item is hidden in the menu and its button is also set to GONE below, so
            // both must change to show it.
            modeMenuItem3.isVisible = false
            val nohVersao = MenuItemCompat.getActionView(modeMenuItem3).findViewById<View>(R.id.action_bar2_toggle) as Button
            // An explicit chapterLabel wins; otherwise the label comes from the current linguaBan.
            nohVersao.text = chapterLabel ?: VerseUtils.versionLabel(linguaBan)
            nohVersao.setOnClickListener(clickListener)
            nohVersao.visibility = View.GONE

            // Text color follows the same theme test as the icon tint above.
            if (VerseUtils.lightTema(colorIndex!!)) {
                nohCapitulo.setTextColor(Color.WHITE)
                nohLibro.setTextColor(Color.WHITE)
                nohVersao.setTextColor(Color.WHITE)
            } else {
                nohCapitulo.setTextColor(Color.BLACK)
                nohLibro.setTextColor(Color.BLACK)
                nohVersao.setTextColor(Color.BLACK)
            }

            // Removing the button backgrounds makes them look like plain action bar text.
            nohCapitulo.setBackgroundResource(0)
            nohLibro.setBackgroundResource(0)
            nohVersao.setBackgroundResource(0)

            // Both flags are reset every time the menu is rebuilt.
            audioLoaded = false
            isFirstLoad = false
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // adView is lateinit; touching it before assignment would throw, hence the isInitialized
        // guard here and in onPause/onResume.
        if (::adView.isInitialized) adView.destroy()
        // These helpers are also closed in onStop, so they may already be closed by this point.
        bibleDb?.close()
        apostolicaHelper?.close()
        Log.v(LOG_TAG, "Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_busca -> {
                startActivity(Intent(this@NewPlanoTexto, NewBuscaActivity::class.java))
                return true
            }
            R.id.action_choose_text_font -> {
                // Analytics failures, including a null analytics, are swallowed so the font screen
                // still opens.
                try {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    bundle.putString("versionsid", linguaBan)
                    analytics!!.logEvent("changeFont", bundle)
                } catch (e: Exception) {
                }

                // calling FontMainActivity
                val intent = Intent(this, FontMainActivity::class.java)
                // The book, day and position go along with the intent so the font screen receives
                // the current reading spot.
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_BOOK, bookName)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, dayIndex)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                return true

            }
            R.id.action_split -> {
                // Like the font branch, a failed analytics call never blocks the split screen.
                try {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    bundle.putString("versionsid", linguaBan)
                    analytics!!.logEvent("changeSplit", bundle)
                } catch (e: Exception) {
                }
                val intent = Intent(this, LangSplitDialogActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.action_play -> {
                handlePlayRequest(true)
                return true
            }
            R.id.action_select_encomp -> {
                // This runs the same refresh that refreshTask posts, but immediately.
                refreshNotesUi()

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun loadThemeColor() {
        currentVerseIndex = VerseUtils.resolveAttr(context!!, R.attr.themeColor)
    }

    override fun onPause() {
        super.onPause()

        Log.v(LOG_TAG, "Entrei final Pause")

        inBackground = true
        if (::adView.isInitialized) adView.pause()
    }

    override fun onResume() {
        super.onResume()
        inBackground = false
        // currentIndex is set back to 1 on every resume.
        currentIndex = 1

        if (::adView.isInitialized) adView.resume()
    }

    override fun onStart() {
        super.onStart()
        Log.v(LOG_TAG, "START")
        try {
            // MediaBrowserCompat.connect() throws if the browser is not disconnected, and that
            // error is ignored here.
            if (::mediaBrowser.isInitialized) mediaBrowser.connect()
        } catch (e: Exception) {
        }
    }



    override fun onStop() {
        super.onStop()

        if (::mediaBrowser.isInitialized) {
            // The controller may be null if no connection was made. The callback is removed before
            // disconnecting so it is not called after the activity stops.
            MediaControllerCompat.getMediaController(this@NewPlanoTexto)?.unregisterCallback(controllerCallback)
            mediaBrowser.disconnect()
        }

        bibleDb?.close()
        apostolicaHelper?.close()
    }

}
