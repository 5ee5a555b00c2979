/*
 * Shows the introduction of the chosen book, or the preface, as HTML text read from the local book
 * database, under a collapsing toolbar with a header image. onCreate reads the "Options"
 * preferences before super.onCreate, because the theme has to be set first. It then styles the
 * toolbar, reads the "tipo" extra into type and calls loadMessageText, which picks the table from
 * type. Unless "compra_noads" is set, it adds a banner that loads after the first layout pass, and
 * the lifecycle methods pass pause, resume and destroy on to that banner.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.picasso.Picasso

import database.BookData
import databinding.IntroducaoMsgBinding
import utils.VerseUtils

import java.io.IOException

class IntroducaoMsgActivity : AppCompatActivity() {

	private var backupManager: BackupManager? = null
	private var prefs: SharedPreferences? = null
	private var prefsEditor: SharedPreferences.Editor? = null
	private var mode = 0
	private var version = "acf"
	lateinit var livros: Array<String>
	private var fontSize = 18f
	private var type = "introducao"
	private var bookCode = "01O"
	private var dbHelper: BookData? = null
	private var cursor: Cursor? = null
	private lateinit var binding: IntroducaoMsgBinding
	private var noAds = false
	private lateinit var adView: AdView
	private var bannerLoaded = false

	override fun onCreate(savedInstanceState: Bundle?) {

		backupManager = BackupManager(this)

		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
		prefsEditor = prefs?.edit()

		// The fallback of 1 applies only when prefs is null; a missing key gives the stored
		// default of 0.
		mode = prefs?.getInt("modo", 0) ?: 1

		bookCode = prefs?.getString("livro", "01O") ?: "01O"
		version = prefs?.getString("versaob", getString(R.string.ver_padrao)) ?: "acf"
		noAds = prefs?.getBoolean("compra_noads", false) ?: false
		livros = VerseUtils.langlivros(version, this)
		fontSize = prefs?.getFloat("fonte", 18f) ?: 18f

		// setTheme must run before super.onCreate and before inflation to affect the views; mode 0
		// keeps the default theme.
		if (mode >= 1)
			setTheme(VerseUtils.themeFor(mode, false))

		super.onCreate(savedInstanceState)
		binding = IntroducaoMsgBinding.inflate(layoutInflater)
		val view = binding.root
		setContentView(view)
		setSupportActionBar(binding.toolbar)
		// If there is no action bar, the exception is swallowed and the screen still opens.
		try {
			supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		} catch (e: Exception) {
		}

		val collapsingToolbar: CollapsingToolbarLayout = binding.toolbarLayout
		val appBarLayout: AppBarLayout = binding.appBar

		if (mode == 0) {
			collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK)
			collapsingToolbar.setExpandedTitleColor(Color.WHITE)
			// In mode 0 the icons follow the scroll: an offset below -200 (for example -250, bar
			// mostly collapsed) turns the up arrow and overflow icon black to match the black
			// collapsed title; otherwise they stay white over the image.
			appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
				val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_white_24dp, null)

				if (verticalOffset < -200) {
					Log.v(TAG, "$verticalOffset - 1")
					drawable!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
					supportActionBar!!.setHomeAsUpIndicator(drawable)
					val icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_white_24dp, null)!!
					icon.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
					binding.toolbar!!.overflowIcon = icon
				} else {
					Log.v(TAG, "$verticalOffset - 2")
					drawable!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
					supportActionBar!!.setHomeAsUpIndicator(drawable)
					supportActionBar!!.setDisplayHomeAsUpEnabled(true)
					val icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_white_24dp, null)!!
					icon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
					binding.toolbar!!.overflowIcon = icon
				}
			})
		} else {
			// Other modes use white titles and a white up arrow with no scroll listener.
			collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE)
			collapsingToolbar.setExpandedTitleColor(Color.WHITE)
			val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_white_24dp, null)!!
			drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
			supportActionBar!!.setHomeAsUpIndicator(drawable)
		}

		// Ler parâmetros
		val intent = intent
		if (intent != null)
			// A missing extra leaves type as "introducao"; any other value makes loadMessageText
			// read the prefacio table.
			type = intent.getStringExtra("tipo") ?: "introducao"

		loadMessageText()

		if (!noAds) {
			// Carregamento de anúncios
			adView = AdView(this)
			adView.setAdListener(object : AdListener() {
				override fun onAdLoaded() {
					binding.adContainer!!.setBackgroundColor(Color.BLACK)
				}
			})
			binding.adContainer!!.addView(adView)
			// This listener fires on every layout pass and is never removed; bannerLoaded limits
			// loading to the first pass, when adContainer already has a width for getAdSize.
			binding.adContainer!!.viewTreeObserver.addOnGlobalLayoutListener {
				if (!bannerLoaded) {
					bannerLoaded = true
					loadBanner()
				}
			}
		}

		// Imagem do topo usando Picasso/URL de recurso
		var bookName = livros[VerseUtils.bookIndex(bookCode)]
		val resourceBase = VerseUtils.getResourceBase()
		// The header comes from the resource base plus bookCode, for example "01O" gives
		// ".../res/drawable/introducao/01O.jpg".
		var imgHeader = "$resourceBase/res/drawable/introducao/$bookCode.jpg"

		// The preface uses a fixed image and title instead of the book's.
		if (type == "prefacio") {
			imgHeader = "$resourceBase/res/drawable/introducao/msgpt.jpg"
			bookName = "A MENSAGEM"
		}

		title = bookName
		val builder = Picasso.get().load(imgHeader)
		builder.into(binding.headerImage)
	}

	/**
	 * Converts the container width from pixels to dp for an adaptive banner. If layout has not yet
	 * set a width, it uses the screen width; for example 1080 px at density 2.75 gives 392 dp.
	 */
	private fun getAdSize(): AdSize {
		val display = windowManager.defaultDisplay
		val outMetrics = DisplayMetrics()
		display.getMetrics(outMetrics)
		val density = outMetrics.density
		var adWidthPixels = binding.adContainer!!.width.toFloat()
		if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
		val adWidth = (adWidthPixels / density).toInt()
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
	}

	private fun loadBanner() {
		adView.setAdUnitId(getString(R.string.publicidade))
		adView.setAdSize(getAdSize())
		val adRequest = AdRequest.Builder().build()
		adView.loadAd(adRequest)
	}

	/**
	 * Errors from createDatabase and openDatabase are ignored, so a failed open leaves mensagem
	 * empty.
	 */
	private fun loadMessageText() {
		var mensagem = ""

		// Preparar vars e objetos para consultar no banco de dados
		dbHelper = BookData(this)
		try {
			dbHelper!!.createDatabase()
		} catch (e: IOException) {
		}

		try {
			dbHelper?.openDatabase()
		} catch (e: SQLException) {
		}

		val db = dbHelper?.writableDatabase

		// Introductions are filtered by bookCode; the preface query has no filter.
		cursor = if (type == "introducao") {
			db?.query("introducao", arrayOf("texto"), "livro = ?", arrayOf(bookCode), null, null, null)
		} else {
			db?.query("prefacio", arrayOf("texto"), "", null, null, null, null)
		}

		// With zero rows the loop is skipped, and only the trailing line breaks are rendered.
		val count = cursor?.count ?: 0

		// Fica com o texto da última linha encontrada
		for (j in 0 until count) {
			cursor?.moveToPosition(j)
			mensagem = cursor?.getString(0) ?: ""
		}

		cursor?.close()
		dbHelper?.close()

		// The six breaks add blank space below the end of the text.
		var message = "$mensagem<br><br><br><br><br><br>"

		// FROM_HTML_MODE_LEGACY needs API 24; older devices use the deprecated one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			binding.messageText!!.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
		} else {
			@Suppress("DEPRECATION")
			binding.messageText!!.setText(Html.fromHtml(message))
		}
		// The float overload of setTextSize treats fontSize as sp.
		binding.messageText!!.setTextSize(fontSize)
	}

	public override fun onPause() {
		super.onPause()
		// adView is assigned only when noAds is false, so every lifecycle call checks
		// isInitialized first.
		if (::adView.isInitialized) adView.pause()
	}

	public override fun onResume() {
		super.onResume()
		if (::adView.isInitialized) adView.resume()
	}

	public override fun onDestroy() {
		super.onDestroy()
		if (::adView.isInitialized) adView.destroy()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			// The toolbar's up arrow acts as the back button.
			android.R.id.home -> {
				onBackPressed()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	companion object {
		private val TAG = "introducao"
	}
}
