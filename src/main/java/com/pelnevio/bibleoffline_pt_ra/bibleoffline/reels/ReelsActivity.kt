/*
 * Builds its whole screen in code: a RecyclerView with a vertical LinearLayoutManager, fed by
 * VideoAdapter. The adapter reports each row it makes ready through onItemPrepared. The activity
 * keeps those items so it can release their players when it is destroyed. It also forwards
 * permission results to the adapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.reels

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.models.MediaObject
import model.PreparedItem

/** Shows the verse reels given in the extra [EXTRA_VIDEOS], one row a screen. */
class ReelsActivity : AppCompatActivity(), VideoAdapter.VideoPreparedListener {
    private lateinit var adapter: VideoAdapter
    private val prepared = ArrayList<PreparedItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val videos = intent.getSerializableExtra(EXTRA_VIDEOS) as? ArrayList<MediaObject> ?: ArrayList()
        adapter = VideoAdapter(this, this, videos, this)
        setContentView(RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
    }

    override fun onItemPrepared(item: PreparedItem) {
        prepared.add(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        adapter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        // Every player prepared during the screen's life is released here, whether or not its row
        // is still showing. Ad rows have no player, so they are skipped.
        prepared.forEach { it.exoPlayer?.release() }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_VIDEOS = "videos"
    }
}
