package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media.MediaBrowserServiceCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewPlanoTextoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Options", 0)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens reading [position] of [day] of the plan "plano_origens" (two days), as the plan screen does. */
    private fun open(day: Int, position: Int): NewPlanoTexto {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val service = Robolectric.setupService(MediaPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val intent = Intent(app, NewPlanoTexto::class.java)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE, "plano_origens")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, day)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL, 1)
        return Robolectric.buildActivity(NewPlanoTexto::class.java, intent).setup().get().also { idle() }
    }

    private fun NewPlanoTexto.row(position: Int) =
        findViewById<RecyclerView>(R.id.controls_playlist_recycler).findViewHolderForAdapterPosition(position)!!.itemView

    private fun NewPlanoTexto.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun NewPlanoTexto.snackbar() =
        findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun opensThePlanReadingAndListsItsVerses() {
        val activity = open(0, 0)
        val first = activity.row(0)
        assertEquals("A criação", first.findViewById<TextView>(R.id.verse_title).text.toString())
        assertEquals("1 No princípio criou Deus os céus e a terra.", first.findViewById<TextView>(R.id.verse_text).text.toString().trim())
        // Genesis 1 has three verses here, then the read marker and the copyright rows.
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.controls_playlist_recycler).adapter!!.itemCount)
    }

    @Test
    fun aSelectedVerseIsMarkedWithThePaletteColour() {
        val activity = open(0, 0)
        activity.row(1).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.controls_playlist_layout).visibility)
        val palette = activity.findViewById<RecyclerView>(R.id.controls_queue_recycler)
        palette.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals("amarelo", prefs.getString("cores_1_1_2", null))
        assertEquals(app.getString(R.string.meucantinho_adicionadoa, app.getString(R.string.marker1)), activity.snackbar())

        // The snackbar offers to rename the category; a blank name is refused.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        rename.findViewById<EditText>(R.id.categoryEditText)!!.setText(" ")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(app.getString(R.string.marker1), prefs.getString("MarkerAmarelo", app.getString(R.string.marker1)))
        assertEquals(app.getString(R.string.meucantinho_edit_err), activity.snackbar())

        // "more", the last colour, hands the selected verses to the colour screen.
        activity.row(2).performClick()
        idle()
        palette.scrollToPosition(palette.adapter!!.itemCount - 1)
        idle()
        palette.findViewHolderForAdapterPosition(palette.adapter!!.itemCount - 1)!!.itemView.performClick()
        idle()
        val more = shadowOf(activity).nextStartedActivity
        assertEquals(CoresNew::class.java.name, more.component!!.className)
        assertEquals(listOf("3"), more.getStringArrayExtra("versiculoArray")!!.toList())
    }

    @Test
    fun selectedVersesAreCopiedBookmarkedAndAnnotated() {
        val activity = open(0, 0)
        activity.row(0).performClick()
        activity.click(R.id.copy_button)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.startsWith("Gênesis 1:1 No princípio criou Deus os céus e a terra."))

        activity.row(0).performClick()
        activity.click(R.id.bookmark_button)
        assertTrue(prefs.getString("bookmark_0_1_1", "")!!.endsWith("1 No princípio criou Deus os céus e a terra."))
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(null, prefs.getString("bookmark_0_1_1", null))

        activity.row(2).performClick()
        activity.click(R.id.controls_menu_edit_button)
        val note = shadowOf(activity).nextStartedActivity
        assertEquals(AnotacoesNew::class.java.name, note.component!!.className)
        assertEquals("01O", note.getStringExtra("livrod"))
        assertEquals("3", note.getStringExtra("verd"))
    }

    @Test
    fun sharingOffersFourWaysAndHandsTheVerseOn() {
        val activity = open(0, 0)
        activity.row(0).performClick()
        activity.click(R.id.controls_menu_share_button)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(4, dialog.listView.adapter.count)
        shadowOf(dialog.listView).performItemClick(2)
        idle()
        val image = shadowOf(activity).nextStartedActivity
        assertEquals(ShareImageActivity::class.java.name, image.component!!.className)
        assertEquals("01O", image.getStringExtra("livrod"))

        activity.row(0).performClick()
        activity.click(R.id.controls_menu_share_button)
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(3)
        idle()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("No princípio criou Deus"))
    }

    @Test
    fun nextReadingStoresTheDayProgressAndOpensTheNextItem() {
        val activity = open(0, 0)
        activity.click(R.id.controls_delete_fab)
        assertTrue(prefs.getBoolean("plano_origens_0_0", false))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewPlanoTexto::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, -1))
        assertTrue(activity.isFinishing)

        val second = open(0, 1)
        second.click(R.id.controls_edit_fab)
        assertEquals(0, shadowOf(second).nextStartedActivity.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, -1))
    }

    @Test
    fun theLastItemOfTheLastDayCompletesThePlan() {
        val activity = open(1, 0)
        activity.click(R.id.controls_delete_fab)
        assertTrue(prefs.getBoolean("plano_origens_1_0", false))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}
