package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewPlanoTextoTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(day: Int, position: Int): NewPlanoTexto {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val service = Robolectric.setupService(MediaPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val intent = Intent(app, NewPlanoTexto::class.java)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE, "plano_origens")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, day)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL, 2)
        val activity = Robolectric.buildActivity(NewPlanoTexto::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun opensThePlanReadingAndListsItsVerses() {
        val activity = open(0, 0)
        val list = activity.findViewById<RecyclerView>(R.id.controls_playlist_recycler)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("A criação", first.findViewById<TextView>(R.id.verse_title).text.toString())
        assertEquals("1 No princípio criou Deus os céus e a terra.", first.findViewById<TextView>(R.id.verse_text).text.toString().trim())
        // Genesis 1 has three verses here, then the read marker and the copyright rows.
        assertEquals(5, list.adapter!!.itemCount)
    }
}
