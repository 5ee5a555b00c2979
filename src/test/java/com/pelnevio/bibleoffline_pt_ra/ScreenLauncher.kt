/*
 * Starts one activity under Robolectric with preferences and intent extras read from system
 * properties, then prints its visible texts and saves a picture of its window. Before the activity
 * is built, the Picasso provider and the media playback service are set up, and binding to the
 * service's component hands back the service's own binder. Preferences are committed first so the
 * screen's first read sees them. Posted work is then drained by idling the main looper in a loop.
 */
package com.pelnevio.bibleoffline_pt_ra

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts one screen under Robolectric, the app's host here (not part of the test run):
 * mvn test -Dtest=ScreenLauncher -Dscreen=<activity class> [-Dextras=k=v,...] [-Dprefs=k=v,...]
 * A value is a string unless written as int:5, float:1.5 or bool:true. Preferences go to "Options".
 * Prints the texts shown and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenLauncher {
    /**
     * Splits a property such as "a=1,b=int:2" on commas, then at the first '=', so "k=x=y" gives
     * ("k", "x=y"). An entry without '=' is dropped, and an unset property gives no pairs.
     */
    private fun pairs(name: String) = System.getProperty(name).orEmpty().split(',').filter { '=' in it }
        .map { it.substringBefore('=') to it.substringAfter('=') }

    /**
     * The text before the first ':' picks the type. With no ':' that prefix is empty and the whole
     * value stays a String, so "int:5" gives 5 but "5" stays "5". A value such as "int:x" throws
     * NumberFormatException.
     */
    private fun typed(value: String): Any = when (value.substringBefore(':', "")) {
        "int" -> value.substringAfter(':').toInt()
        "float" -> value.substringAfter(':').toFloat()
        "bool" -> value.substringAfter(':').toBoolean()
        else -> value
    }

    /**
     * Walks the tree depth-first in child order. A view that is not shown hides its whole subtree,
     * and blank texts are left out.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val player = Robolectric.setupService(MediaPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java),
            player.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val prefs = app.getSharedPreferences("Options", 0).edit()
        for ((key, value) in pairs("prefs")) {
            when (val v = typed(value)) {
                is Int -> prefs.putInt(key, v)
                is Float -> prefs.putFloat(key, v)
                is Boolean -> prefs.putBoolean(key, v)
                else -> prefs.putString(key, v as String)
            }
        }
        prefs.commit()
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(System.getProperty("screen")) as Class<Activity>
        val intent = Intent(app, screen)
        for ((key, value) in pairs("extras")) {
            when (val v = typed(value)) {
                is Int -> intent.putExtra(key, v)
                is Float -> intent.putExtra(key, v)
                is Boolean -> intent.putExtra(key, v)
                else -> intent.putExtra(key, v as String)
            }
        }
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // Work that the screen starts in the background lands on the main thread when it ends.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        val root = activity.window.decorView
        println("== ${activity.title}")
        texts(root).forEach(::println)
        try {
            // The size is at least 1 by 1 because createBitmap throws on a zero width or height,
            // which a window that was never laid out has.
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== wrote target/screen.png")
        } catch (e: Throwable) {
            println("== no picture: $e")
        }
    }
}
