/*
 * Checks the map screen by storing a trip index under "mapa" in the "Options" preferences,
 * building the activity and reading back the markers, camera, route and started intents. open
 * drains the main looper twice: the first drain lets the map fragment attach, and the second
 * delivers the getMapAsync callback. Expected values are taken from the R.array.mapas and
 * R.array.roma resources, so a change to how those entries are laid out changes these assertions.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa

import android.content.DialogInterface
import android.os.Looper
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MapaActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Options", 0)

    /**
     * The map reference is only set once the second idle runs the callback, so map!! fails here if
     * the fragment never delivers its map.
     */
    private fun open(trip: Int): Pair<MapaActivity, GoogleMap> {
        prefs.edit().putInt("mapa", trip).commit()
        val activity = Robolectric.buildActivity(MapaActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SupportMapFragment)
            .getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return activity to map!!
    }

    @Test
    fun theMarkersAndRouteOfATripComeFromItsArray() {
        val (_, map) = open(2)
        // Each entry of R.array.roma is split on ";". The test reads field 5 as the marker title,
        // field 3 as the route longitude, and fields 6, 0, 1 and 2 as the snippet. Entry 2 of
        // R.array.mapas supplies the camera latitude in field 4 and the zoom in field 5.
        val points = app.resources.getStringArray(R.array.roma).map { it.split(";") }
        val trip = app.resources.getStringArray(R.array.mapas)[2].split(";")
        assertEquals(trip[4].toDouble(), map.camera.target.latitude, 1e-4)
        assertEquals(trip[5].toFloat(), map.camera.zoom)
        assertEquals(points.map { it[5] }, map.markers.map { it.title })
        assertEquals("${points[0][6]};${points[0][0]};${points[0][1]};${points[0][2]}", map.markers[0].snippet)
        assertEquals(R.drawable.icon1_2, map.markers[1].icon.resourceId)
        assertEquals(points.map { it[3].toFloat() }, map.polylines.single().points.map { it.longitude.toFloat() })
    }

    @Test
    fun confirmingAMarkerStoresTheVerseAndOpensTheDrawerScreen() {
        val (activity, map) = open(0)
        // The listener is called directly rather than through a tap. Confirming the dialog must
        // store book "44N", chapter 16 and verse 1 for trip 0's second marker before the drawer
        // screen starts.
        map.onMarkerClickListener.onMarkerClick(map.markers[1])
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("44N", prefs.getString("livro", null))
        assertEquals(16, prefs.getInt("cap", 0))
        assertEquals(1, prefs.getInt("ver", 0))
        assertEquals(YourAppMainActivityDrawer::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun nextFromTheLastTripWrapsToTheFirst() {
        // Trip 3 is treated as the last one, so "next" stores index 0 and restarts this same
        // screen.
        val (activity, _) = open(3)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_next))
        assertEquals(0, prefs.getInt("mapa", -1))
        assertEquals(MapaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun choosingATripInTheSpinnerStoresItAndRestarts() {
        val (activity, _) = open(0)
        // Nothing is drained before the assertions, so the new index must already be stored when
        // setSelection returns.
        activity.findViewById<Spinner>(R.id.spinner_mapas).setSelection(1)
        assertEquals(1, prefs.getInt("mapa", -1))
        assertEquals(MapaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
