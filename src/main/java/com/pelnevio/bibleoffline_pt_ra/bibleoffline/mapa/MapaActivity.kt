/*
 * Shows one route on a Google map: the route's camera position comes from the string array
 * R.array.mapas, and each of its points gets a numbered icon marker, with a polyline joining the
 * points. The saved "mapa" index in the "Options" preferences picks the route. The spinner and the
 * back/next menu items change that index by writing a new value, finishing the activity and
 * starting it again with the same intent, so onCreate reads the new value. All route fields are
 * filled inside the getMapAsync callback. Tapping a marker opens a dialog, and confirming it saves
 * the point's livro/cap/ver values and opens a main screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import app.ui.binding.FragmentContainerBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import utils.VerseUtils

/**
 * The activity is its own marker-click listener, so every marker tap on the map reaches
 * onMarkerClick.
 */
class MapaActivity : AppCompatActivity(), GoogleMap.OnMarkerClickListener {
    private lateinit var binding: FragmentContainerBinding
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode from the "modo" preference: 0 keeps the manifest theme, and 1 or more picks a
     * theme through VerseUtils.themeFor.
     */
    private var modo = 0
    /**
     * Index of the current route, used for both R.array.mapas and styleIds, so a value outside
     * either array throws when the map loads.
     */
    private var mapa = 0
    /**
     * Number of entries in R.array.mapas. It is set only once the map callback runs, and back/next
     * use it to wrap around.
     */
    private var tripCount = 0
    /**
     * Back/next set this to 1 before restarting, so the spinner listener cannot start a second
     * restart when its own setSelection call fires.
     */
    private var reload = 0
    private var noAds: Boolean? = null
    private var versaoBible: String? = null
    /**
     * Snippet fields of the last tapped marker (text, livro, cap, ver), read later by the dialog's
     * positive button.
     */
    private var selectedEntry: Array<String>? = null
    lateinit var viagem: Array<String>
    /**
     * Point entries of the current route. Index k here matches markers[k] and the icon iconIds[k].
     */
    lateinit var viagemPontos: Array<String>
    /**
     * Parallel to viagemPontos. A slot stays null if addMarker returned null.
     */
    lateinit var markers: Array<Marker?>
    lateinit var drawables: Array<Drawable>
    private var spinner: Spinner? = null
    private var adView: AdView? = null
    private val prefsName = "Options"
    /**
     * Point k of a route takes iconIds[k], so a route with more than these 40 points goes out of
     * bounds.
     */
    private val iconIds = intArrayOf(
        R.drawable.icon1_1,
        R.drawable.icon1_2,
        R.drawable.icon1_3,
        R.drawable.icon1_4,
        R.drawable.icon1_5,
        R.drawable.icon1_6,
        R.drawable.icon1_7,
        R.drawable.icon1_8,
        R.drawable.icon1_9,
        R.drawable.icon1_10,
        R.drawable.icon1_11,
        R.drawable.icon1_12,
        R.drawable.icon1_13,
        R.drawable.icon1_14,
        R.drawable.icon1_15,
        R.drawable.icon1_16,
        R.drawable.icon1_17,
        R.drawable.icon1_18,
        R.drawable.icon1_19,
        R.drawable.icon1_20,
        R.drawable.icon1_21,
        R.drawable.icon1_22,
        R.drawable.icon1_23,
        R.drawable.icon1_24,
        R.drawable.icon1_25,
        R.drawable.icon1_26,
        R.drawable.icon1_27,
        R.drawable.icon1_28,
        R.drawable.icon1_29,
        R.drawable.icon1_30,
        R.drawable.icon1_31,
        R.drawable.icon1_32,
        R.drawable.icon1_33,
        R.drawable.icon1_34,
        R.drawable.icon1_35,
        R.drawable.icon1_36,
        R.drawable.icon1_37,
        R.drawable.icon1_38,
        R.drawable.icon1_39,
        R.drawable.icon1_40
    )
    /**
     * Route index i reads its points from the array at styleIds[i].
     */
    private val styleIds = intArrayOf(
        R.array.corinthos,
        R.array.jerusalem,
        R.array.roma,
        R.array.tieras
    )

    /**
     * Finds the tapped marker by scanning markers for an equal entry, then uses that index.
     * Returning true consumes the tap, so the map's default marker behaviour does not run.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val markerZ = markers.size
        for (k in 0 until markerZ) {
            if (marker == markers[k]) {
                val viapontoEscolhido = viagemPontos[k]
                val ponto = viapontoEscolhido.split(";").toTypedArray()
                val builder = AlertDialog.Builder(this)
                builder.setTitle(markers[k]?.title)
                // Snippet holds "text;livro;cap;ver"
                selectedEntry = markers[k]?.snippet?.split(";")?.toTypedArray()
                builder.setMessage(selectedEntry?.get(0))
                // With cancelable set to false, only the two buttons can close the dialog.
                builder.setCancelable(false)
                builder.setNegativeButton(getString(R.string.nao)) { dialog, _ -> dialog.cancel() }
                builder.setPositiveButton(
                    getString(R.string.sim)
                ) { _, _ ->
                    val sharedPreferences = getSharedPreferences(prefsName, 0)
                    val editor = sharedPreferences.edit()
                    // For example, snippet "text;B;12;3" stores cap 12, ver 3 and livro "B".
                    // Without a snippet, cap and ver fall back to 1, and non-numeric fields throw
                    // NumberFormatException.
                    editor.putInt("cap", selectedEntry?.get(2)?.toInt() ?: 1)
                    editor.putInt("ver", selectedEntry?.get(3)?.toInt() ?: 1)
                    editor.putString("livro", selectedEntry?.get(1))
                    editor.apply()
                    // The default of 1 opens the drawer variant, and any other value opens
                    // YourAppMainActivity.
                    val escolheumenu = sharedPreferences.getInt("escolheumenu", 1)
                    val intent = Intent(this, YourAppMainActivity::class.java)
                    startActivity(
                        if (escolheumenu == 1)
                            Intent(this, YourAppMainActivityDrawer::class.java)
                        else intent
                    )
                }
                builder.show()
            }
        }
        return true
    }

    @SuppressLint("WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences(prefsName, 0)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        modo = prefs?.getInt("modo", 0)!!
        versaoBible = prefs?.getString("versaob", getString(R.string.livrosedition))
        mapa = prefs?.getInt("mapa", 0) ?: 0
        // setTheme must run before super.onCreate and setContentView, so the inflated views pick
        // up the chosen theme.
        if (modo >= 1) {
            setTheme(VerseUtils.themeFor(modo, true))
        }
        super.onCreate(savedInstanceState)
        binding = FragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initMap()
        title = ""
    }

    private fun initMap() {
        loadMap()
    }

    /**
     * The fragment in the container must be a SupportMapFragment, otherwise the cast throws. The
     * lateinit route fields stay unset until the async callback runs.
     */
    private fun loadMap() {
        val supportMapFragment = supportFragmentManager
            .findFragmentById(binding.fragmentContainer.id) as SupportMapFragment
        supportMapFragment.getMapAsync { googleMap ->
            googleMap.clear()
            drawables = Array(40) { resources.getDrawable(iconIds[it]) }
            viagem = resources.getStringArray(R.array.mapas)
            tripCount = viagem.size
            // Trip entry: fields 3/4 are longitude/latitude, field 5 the zoom level
            val stringArrayViagem = viagem[mapa].split(";").toTypedArray()
            // Coordinates are parsed as Float before widening, so they keep only Float precision.
            val lat = stringArrayViagem[4].toFloat().toDouble()
            val lng = stringArrayViagem[3].toFloat().toDouble()
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(lat, lng),
                    stringArrayViagem[5].toInt().toFloat()
                )
            )
            viagemPontos = resources.getStringArray(styleIds[mapa])
            val markerZ = viagemPontos.size
            markers = arrayOfNulls(markerZ)
            val polyLineOptions = PolylineOptions()
            polyLineOptions.color(Color.parseColor("#ff57ce73"))

            // Point entry fields: 0–2 are livro/cap/ver, 3 is longitude, 4 is latitude, 5 is the
            // title and 6 is the text. For example, "B;12;3;10.5;20.25;Name;Text" gives a marker
            // at (20.25, 10.5) with title "Name" and snippet "Text;B;12;3", which onMarkerClick
            // splits again.
            for (it in 0 until markerZ) {
                val viapontoEscolhido = viagemPontos[it]
                val pontoEscolhido = viapontoEscolhido.split(";").toTypedArray()
                val pontoLat = pontoEscolhido[4].toFloat().toDouble()
                val pontoLong = pontoEscolhido[3].toFloat().toDouble()
                // Vertices are added in array order, so the line follows the order in which the
                // points are listed.
                polyLineOptions.add(LatLng(pontoLat, pontoLong))
                markers[it] = googleMap.addMarker(
                    MarkerOptions()
                        .position(LatLng(pontoLat, pontoLong))
                        .title(pontoEscolhido[5])
                        .snippet("${pontoEscolhido[6]};${pontoEscolhido[0]};${pontoEscolhido[1]};${pontoEscolhido[2]}")
                        .icon(BitmapDescriptorFactory.fromResource(iconIds[it]))
                )

                googleMap.setOnMarkerClickListener(this@MapaActivity)
            }
            // The polyline is added after the loop, so it holds every point.
            googleMap.addPolyline(polyLineOptions)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_mapa, menu)
        try {
            // The index is read again from preferences, so the spinner starts on the route this
            // instance loaded.
            mapa = prefs?.getInt("mapa", 0) ?: 0
        } catch (e: Exception) {
        }
        // The spinner sits inside the action view of the action_mapas menu item.
        spinner = MenuItemCompat.getActionView(menu?.findItem(R.id.action_mapas))
            .findViewById<View>(R.id.spinner_mapas) as Spinner
        spinner?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                mapa_posicao: Int,
                id: Long
            ) {
                // setSelection(mapa) below fires this callback with the current position, which is
                // ignored here. Only a different pick is saved. commit writes synchronously, so
                // the value is stored before the restarted activity reads it.
                if (mapa_posicao != mapa) {
                    if (reload == 0) {
                        prefsEditor!!.putInt("mapa", mapa_posicao)
                        prefsEditor!!.commit()
                        finish()
                        startActivity(intent)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
        spinner?.setSelection(mapa)
        // When VerseUtils.lightTema(modo) is true, each icon is tinted with WhiteThey. mutate()
        // keeps the tint off other users of the same drawable.
        val temaEscuro = VerseUtils.lightTema(modo)
        if (temaEscuro) {
            val n = menu?.size() ?: 0
            for (i in 0 until n) {
                // Menu items without an icon are skipped.
                val drawable = menu!!.getItem(i).icon ?: continue
                drawable.mutate()
                drawable.setColorFilter(
                    ContextCompat.getColor(this, R.color.WhiteThey),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The ad view follows the activity lifecycle here and in onPause/onResume. Each call is
     * guarded because adView can be null.
     */
    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            // Moves to the previous route and wraps from the first to the last. For example, with
            // tripCount 4 and mapa 0 it saves 3, and with mapa 2 it saves 1. Any exception is
            // caught and the item still counts as handled.
            R.id.action_back -> {
                try {
                    if (mapa == 0) {
                        prefsEditor!!.putInt("mapa", tripCount - 1)
                        try {
                            spinner?.setSelection(tripCount - 1)
                            prefsEditor!!.commit()
                        } catch (e: NullPointerException) {
                        }
                    } else {
                        prefsEditor!!.putInt("mapa", mapa - 1)
                        spinner?.setSelection(mapa - 1)
                        prefsEditor!!.commit()
                    }
                    // Tells the backup service that app data changed, so the new preference can be
                    // backed up.
                    backupManager!!.dataChanged()
                    reload = 1
                    finish()
                    startActivity(intent)
                } catch (e: Exception) {
                }
                true
            }
            // Moves to the next route and wraps from the last to the first. For example, with
            // tripCount 4 and mapa 3 it saves 0, and with mapa 1 it saves 2.
            R.id.action_next -> {
                try {
                    if (mapa == tripCount - 1) {
                        prefsEditor!!.putInt("mapa", 0)
                        spinner?.setSelection(0)
                        prefsEditor!!.commit()
                    } else {
                        prefsEditor!!.putInt("mapa", mapa + 1)
                        spinner?.setSelection(mapa + 1)
                        prefsEditor!!.commit()
                    }
                    backupManager!!.dataChanged()
                    reload = 1
                    finish()
                    startActivity(intent)
                } catch (e: Exception) {
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }
}
