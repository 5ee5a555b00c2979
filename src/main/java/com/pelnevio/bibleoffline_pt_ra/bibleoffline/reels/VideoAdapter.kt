/*
 * Runs a vertical feed that mixes video rows with native ad rows, each chosen per item by its
 * isAds flag. A video row shows a title, a date heading and verse text read from the local Bible
 * database, plus either a looping ExoPlayer view or a still thumbnail, chosen by the stored
 * "isFoto" preference; the stored "isMute" flag sets the volume and the icon. Preferences and the
 * backup manager are only created in onCreateViewHolder, so every read before that falls back to
 * false. Share and save clicks download or capture the media, and saves below Android Q may wait
 * on a storage permission grant before resuming. Each prepared player or loaded ad is passed to
 * VideoPreparedListener with its adapter position.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.reels

import android.Manifest
import android.app.backup.BackupManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.NativeAdBinding
import app.ui.binding.VideoPlayerBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.MediaObject
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import database.BookData
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.PreparedItem
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL

/**
 * Implements OnRequestPermissionsResultCallback, but results reach onRequestPermissionsResult only
 * if the host passes them in; requests are made against activity, not the adapter.
 */
class VideoAdapter(
    private val activity: ReelsActivity,
    private val context:Context,
    private val videos: ArrayList<MediaObject>,
    private val videoPreparedListener: VideoPreparedListener,
): RecyclerView.Adapter<RecyclerView.ViewHolder>() , ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Cached copy of the stored "isMute" flag, re-read from prefs before each use, so the stored
     * value always wins over this field.
     */
    private var isMuted = false
    /**
     * Video rows use 0 and ad rows use adViewType 1; onCreateViewHolder treats any other type as a
     * video row.
     */
    private var videoViewType = 0
    /**
     * Request code 0 is used when saving a video and request code 1 when saving an image;
     * onRequestPermissionsResult maps them back the same way.
     */
    private var fotoPermissionRequestCode = 0
    private val adViewType = 1
    private val videoPermissionRequestCode = 1
    private val adInterval = 5
    private val tag = "TAG_REELS"
    /**
     * Replaced by a new player on every onCreateViewHolder call; onViewRecycled checks
     * isInitialized because no holder may have been created yet.
     */
    private lateinit var exoPlayer: ExoPlayer
    /**
     * Unmuted playback level, taken from a freshly built player; muted paths pass 0f to the player
     * instead of changing this field.
     */
    private var volume = 1.0f

    /**
     * Targets of a save that is waiting on the permission dialog; only the most recent request is
     * kept, and onRequestPermissionsResult reads them on grant.
     */
    private var pendingImageView: ImageView? = null
    private var pendingProgressBar: ProgressBar? = null
    private var pendingUrl: URL? = null
    private var backupManager: BackupManager? = null
    /**
     * True while onBindViewHolder sets up a row, so listeners left from an earlier bind of a
     * recycled holder ignore the check() calls made during binding.
     */
    private var bindingInProgress = false

    /**
     * Null until the first onCreateViewHolder, so every use goes through a safe call with a false
     * default.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null

    /**
     * Downloads url into a cache file on the IO dispatcher, then on the main thread copies it into
     * the gallery through saveVideo under the name "toshare.mp4" and deletes the cache copy. Any
     * exception in the coroutine goes to downloadFailed, which hides progressBar.
     */
    private fun saveVideoToGallery(url: URL, progressBar: ProgressBar) {
        val cacheDir = context.externalCacheDir
        // Each download gets its own cache file, so two downloads never write the same file; the
        // copy is deleted once the gallery holds it.
        val localFile = File.createTempFile("toshare", ".mp4", cacheDir)
        val localUri = FileProvider.getUriForFile(context, context.packageName + ".provider", localFile)
        progressBar.visibility = View.VISIBLE
        activity.lifecycleScope.launch(downloadFailed(progressBar)) {
            withContext(Dispatchers.IO) {
                url.openStream().use { input ->
                    BufferedInputStream(input).use { bis ->
                        FileOutputStream(localFile).use { output ->
                            val buffer = ByteArray(1024)
                            var read: Int
                            // Copies in 1024-byte chunks until read returns -1 at end of stream;
                            // read holds the chunk's real length, so a short last chunk is written
                            // exactly.
                            while (bis.read(buffer, 0, 1024).also { read = it } != -1) {
                                output.write(buffer, 0, read)
                            }
                        }
                    }
                }
            }
            // saveVideo shows Toasts and the spinner is a view, so this last step must run on the
            // main thread.
            withContext(Dispatchers.Main) {
                saveVideo(localFile.path, false, "toshare.mp4")
                localFile.delete()
                progressBar.visibility = View.GONE
            }
        }
    }

    /** A download that fails hides the spinner and says so, instead of crashing the app. */
    private fun downloadFailed(progressBar: ProgressBar) = CoroutineExceptionHandler { _, e ->
        Log.v(tag, e.toString())
        // The handler runs for any exception thrown by the launched coroutine, including IO errors
        // raised inside withContext, so the spinner is hidden on every failure path.
        progressBar.visibility = View.GONE
        Toast.makeText(context, context.getString(R.string.video_download_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * Writes bitmap as a quality-100 JPEG to the fixed name toshare.jpg in the external cache,
     * overwriting the previous share, and opens a share chooser for it through the FileProvider
     * authority packageName + ".provider".
     */
    private fun shareImage(bitmap: Bitmap) {
        val cacheDir = context.externalCacheDir
        val localFile = File(cacheDir, "toshare.jpg")
        val localUri = FileProvider.getUriForFile(context, context.packageName + ".provider", localFile)
        val shareIntent = Intent().apply {
            // The file is written inside apply before the intent fields are set, so it is complete
            // before any app can be offered the URI.
            val outputStream = FileOutputStream(localFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            action = Intent.ACTION_SEND
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(localUri, context.contentResolver.getType(localUri))
            putExtra(Intent.EXTRA_STREAM, localUri)
            type = "image/*"
        }
        val chooser = Intent.createChooser(shareIntent, context.getString(R.string.share))
        // Read and write access is granted to each app the chooser can show, since the chooser
        // intent's own flags may not reach the target chosen inside it.
        val resInfoList = context.packageManager.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            context.grantUriPermission(
                resolveInfo.activityInfo.packageName,
                localUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
        context.startActivity(chooser)
    }

    private fun shareVideo(url: URL, progressBar: ProgressBar) {
        val cacheDir = context.externalCacheDir
        val localFile = File.createTempFile("toshare", ".mp4", cacheDir)
        val localUri = FileProvider.getUriForFile(context, context.packageName + ".provider", localFile)
        progressBar.visibility = View.VISIBLE
        activity.lifecycleScope.launch(downloadFailed(progressBar)) {
            withContext(Dispatchers.IO) {
                url.openStream().use { input ->
                    BufferedInputStream(input).use { bis ->
                        FileOutputStream(localFile).use { output ->
                            val buffer = ByteArray(1024)
                            var read: Int
                            while (bis.read(buffer, 0, 1024).also { read = it } != -1) {
                                output.write(buffer, 0, read)
                            }
                        }
                    }
                }
            }
            withContext(Dispatchers.Main) {
                progressBar.visibility = View.GONE
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "video/*"
                    putExtra(Intent.EXTRA_STREAM, localUri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                val chooser = Intent.createChooser(intent, context.getString(R.string.share))
                val resInfoList = context.packageManager.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    context.grantUriPermission(
                        resolveInfo.activityInfo.packageName,
                        localUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }
                context.startActivity(chooser)
            }
        }
    }

    /**
     * Draws view at its current width and height into a new ARGB_8888 bitmap; a view with zero
     * width or height makes createBitmap throw IllegalArgumentException.
     */
    private fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Switches the verse text between one line and 100 lines; any value other than 1 goes back to
     * 1.
     */
    private fun toggleMaxLines(view: View) {
        val textView = view as TextView
        if (textView.maxLines == 1) textView.maxLines = 100 else textView.maxLines = 1
    }

    /**
     * radio_auto selects video mode: the player shows and plays. Any other button hides the
     * player, pauses it (which also rewinds) and shows the thumbnail. The choice is stored as the
     * shared "isFoto" flag, so other rows pick it up on their next bind or attach; commit writes
     * synchronously before dataChanged asks for a backup.
     */
    private fun onModeChanged(holder: VideoViewHolder, model: MediaObject, group: RadioGroup, checkedId: Int) {
        if (bindingInProgress) return
        if (checkedId == R.id.radio_auto) {
            holder.binding.thumbnailImage.visibility = View.GONE
            holder.binding.playerView.visibility = View.VISIBLE
            prefsEditor?.putBoolean("isFoto", false)
            val player = holder.binding.playerView.player
            player?.play()
            Log.v(tag, "Clicquei video ${holder.binding.elapsedText.text}")
        } else {
            holder.pausePlayer()
            Picasso.get().load(model.thumbnail).fit().into(holder.binding.thumbnailImage)
            holder.binding.thumbnailImage.visibility = View.VISIBLE
            holder.binding.playerView.visibility = View.GONE
            prefsEditor?.putBoolean("isFoto", true)
        }
        prefsEditor?.commit()
        backupManager?.dataChanged()
    }

    /**
     * Flips relative to the stored flag, not the field. Example: stored false sets this row's
     * player to 0f, shows the muted icon and stores true. Only this row's player changes now;
     * other rows apply the flag when attached or bound.
     */
    private fun onMuteClicked(holder: VideoViewHolder, view: View) {
        if (bindingInProgress) return
        isMuted = prefs?.getBoolean("isMute", false) ?: false
        if (isMuted) {
            holder.binding.nextButton.setImageResource(R.drawable.ic_baseline_volume_up_24)
            val player = holder.binding.playerView.player
            player?.volume = volume
            prefsEditor?.putBoolean("isMute", false)
        } else {
            holder.binding.nextButton.setImageResource(R.drawable.ic_baseline_volume_off_24)
            val player = holder.binding.playerView.player
            player?.volume = 0f
            prefsEditor?.putBoolean("isMute", true)
        }
        prefsEditor?.commit()
        backupManager?.dataChanged()
    }

    /**
     * Picks image or video from the stored "isFoto" flag. The image is the thumbnail view's
     * current pixels. The URL is built here, before any coroutine, so a malformed media_url throws
     * on the click rather than reaching downloadFailed.
     */
    private fun onShareClicked(holder: VideoViewHolder, model: MediaObject, view: View) {
        if (bindingInProgress) return
        if (prefs?.getBoolean("isFoto", false) == true) {
            val bitmap = captureView(holder.binding.thumbnailImage)
            shareImage(bitmap)
        } else {
            shareVideo(URL(model.media_url), holder.binding.progressBar)
        }
    }

    /**
     * From Android Q on, both branches write through MediaStore without asking for a permission.
     * Below Q, when WRITE_EXTERNAL_STORAGE is missing, the pending fields are filled first and the
     * request is made, so onRequestPermissionsResult can finish the save after a grant.
     */
    private fun onSaveClicked(holder: VideoViewHolder, model: MediaObject, view: View) {
        if (bindingInProgress) return
        val isFoto = prefs?.getBoolean("isFoto", false) == true
        if (isFoto) {
            pendingImageView = holder.binding.thumbnailImage
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val bitmap = captureView(holder.binding.thumbnailImage)
                saveImageToGallery(bitmap)
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ) {
                    // The binding root is used as the CoordinatorLayout that anchors the rationale
                    // Snackbar.
                    requestStoragePermission(videoPermissionRequestCode, holder.binding.root)
                } else {
                    val bitmap = captureView(holder.binding.thumbnailImage)
                    saveImageToGallery(bitmap)
                }
            }
        } else {
            pendingUrl = URL(model.media_url)
            pendingProgressBar = holder.binding.progressBar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveVideoToGallery(pendingUrl!!, pendingProgressBar!!)
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ) {
                    requestStoragePermission(fotoPermissionRequestCode, holder.binding.root)
                } else {
                    saveVideoToGallery(pendingUrl!!, pendingProgressBar!!)
                }
            }
        }
    }

    /**
     * Views are filled before the listener is told, so the ad is already shown when the listener
     * receives it.
     */
    private fun onNativeAdLoaded(holder: AdViewHolder, nativeAd: NativeAd) {
        bindNativeAd(nativeAd, holder.binding)
        holder.deliverAd(nativeAd)
    }

    /**
     * Returns the text of one verse, or of a range given as "first-last", for book livrocod and
     * chapter cap from the "bible" table. Example: ver "3-5" splits into ["3","5"] and selects
     * verses 3 through 5 in cursor order; ver "7" selects one verse. Every failure is swallowed,
     * so the result is "" or whatever was collected before the error.
     */
    private fun readVerse(context: Context, livrocod: String, cap: String, ver: String?): String {
        var str_texto2 = ""
        var arrayNossaBiblia: Array<String>? = null
        val bd = BookData(context)
        // Errors from creating or opening the database are ignored; if it is then unusable, the
        // query throws and is caught below, giving "".
        try { bd.createDatabase() } catch (ioe: IOException) {}
        try { bd.openDatabase() } catch (sqle: SQLException) {}
        try {
            val db = bd.writableDatabase
            // A null ver leaves the array null, so the !! below throws and the catch returns "".
            if (ver != null) arrayNossaBiblia = ver.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
            val where = "livro = ? and capitulo = ? and versiculo = ?"
            val whereInterval = if (arrayNossaBiblia!!.size >= 2) "livro = ? and capitulo = ? and ( versiculo >= ? and versiculo <= ? )" else where
            // Values are bound as arguments rather than spliced into the SQL text
            val whereArgs = if (arrayNossaBiblia.size >= 2) arrayOf<String?>(livrocod, cap, arrayNossaBiblia[0], arrayNossaBiblia[1]) else arrayOf<String?>(livrocod, cap, ver)
            val cursor = db.query("bible", arrayOf("texto", "capitulo", "versiculo", "livro"), whereInterval, whereArgs, null, null, null)
            // Rows are appended in cursor order with no separator between verses.
            for (x in 0 until cursor.count) {
                cursor.moveToPosition(x)
                val str_texto = cursor.getString(0)
                // Replaces U+FFFD with "à" and removes "{~}" markers.
                val str_texto3 = str_texto.replace("\uFFFD", "à").replace("{~}", "")
                // The lookbehind and lookahead remove only the text between <n> and </n>, so the
                // tags themselves stay in the string.
                str_texto2 += str_texto3.replace(Regex("(?<=<n>).*?(?=</n>)"), "")
            }
            cursor.close()
        } catch (sqle: Exception) {}
        try { bd.close() } catch (e: Exception) {}
        // <J> and </J> tags become single spaces in the returned text.
        return str_texto2.replace("<J>", " ").replace("</J>", " ")
    }

    /**
     * Registers each asset view with the NativeAdView before setNativeAd, then fills it. Missing
     * body, call to action, price, store and rating become INVISIBLE and keep their space, while a
     * missing icon becomes GONE. A video lifecycle callback is attached only when the media has
     * video content.
     */
    private fun bindNativeAd(ad: NativeAd, binding: NativeAdBinding) {
        Log.v(tag, "${ad.adChoicesInfo}")
        Log.v(tag, "${ad.starRating}")
        Log.v(tag, "${ad.mediaContent}")
        val nativeAdView = binding.root
        nativeAdView.mediaView = binding.mediaView
        nativeAdView.headlineView = binding.headline
        nativeAdView.bodyView = binding.body
        nativeAdView.callToActionView = binding.callToAction
        nativeAdView.iconView = binding.icon
        nativeAdView.starRatingView = binding.starRating
        binding.headline.text = ad.headline
        val mediaContent = ad.mediaContent
        if (mediaContent != null) binding.mediaView.setMediaContent(mediaContent)
        if (ad.body == null) { binding.body.visibility = View.INVISIBLE } else { binding.body.visibility = View.VISIBLE; binding.body.text = ad.body }
        if (ad.callToAction == null) { binding.callToAction.visibility = View.INVISIBLE } else { binding.callToAction.visibility = View.VISIBLE; binding.callToAction.text = ad.callToAction }
        if (ad.icon == null) { binding.icon.visibility = View.GONE } else { binding.icon.setImageDrawable(ad.icon?.drawable); binding.icon.visibility = View.VISIBLE }
        if (ad.price == null) { binding.price.visibility = View.INVISIBLE } else { binding.price.visibility = View.VISIBLE; binding.price.text = ad.price }
        if (ad.store == null) { binding.store.visibility = View.INVISIBLE } else { binding.store.visibility = View.VISIBLE; binding.store.text = ad.store }
        if (ad.starRating == null) { binding.starRating.visibility = View.INVISIBLE } else { binding.starRating.rating = ad.starRating!!.toFloat(); binding.starRating.visibility = View.VISIBLE }
        ad.advertiser
        nativeAdView.setNativeAd(ad)
        val vc = ad.mediaContent?.videoController
        if (vc != null && ad.mediaContent!!.hasVideoContent()) vc.setVideoLifecycleCallbacks(VideoEndListener())
    }

    private class VideoEndListener : VideoController.VideoLifecycleCallbacks() {
        override fun onVideoEnd() { super.onVideoEnd() }
    }

    override fun getItemCount(): Int = videos.size

    /**
     * An item's isAds flag alone decides between ad and video rows.
     */
    override fun getItemViewType(i: Int): Int =
        if (videos[i].isAds) adViewType else videoViewType

    /**
     * Video rows: the verse is read from the database on the calling thread at every bind,
     * setVideoPath builds a new player at volume 0 when muted, and the mode from "isFoto" is
     * shown. The click listeners are set after the check() calls, and bindingInProgress blocks the
     * previous bind's listeners during them. Ad rows: a new native ad load starts at every bind,
     * set to start muted when "isMute" is stored.
     */
    override fun onBindViewHolder(menuItemHolder: RecyclerView.ViewHolder, i: Int) {
        if (menuItemHolder.itemViewType == videoViewType) {
            val holder = menuItemHolder as VideoViewHolder
            val model = videos[i]
            holder.binding.elapsedText.text = model.title
            // Missing fields fall back to book code "01O", chapter "1" and verse "1".
            holder.binding.durationText.text = readVerse(context, model.livrocod ?: "01O", model.cap ?: "1", model.ver ?: "1")
            // uppercase() uses the default locale.
            holder.binding.titleText.text = model.datetitle?.uppercase()
            bindingInProgress = true
            isMuted = prefs?.getBoolean("isMute", false) ?: false
            // Local copy, so a muted row plays at 0f without losing the stored unmuted level.
            var volume = volume
            if (isMuted) {
                holder.binding.nextButton.setImageResource(R.drawable.ic_baseline_volume_off_24)
                volume = 0f
            } else {
                holder.binding.nextButton.setImageResource(R.drawable.ic_baseline_volume_up_24)
            }
            holder.setVideoPath(model.media_url ?: "", volume)
            if (prefs?.getBoolean("isFoto", false) == true) {
                Picasso.get().load(model.thumbnail).fit().into(holder.binding.thumbnailImage)
                holder.binding.thumbnailImage.visibility = View.VISIBLE
                holder.binding.playerView.visibility = View.GONE
                holder.binding.qualityGroup.check(R.id.radio_option)
            } else {
                holder.binding.thumbnailImage.visibility = View.GONE
                holder.binding.playerView.visibility = View.VISIBLE
                holder.binding.qualityGroup.check(R.id.radio_auto)
            }
            holder.binding.durationText.setOnClickListener { toggleMaxLines(it) }
            holder.binding.qualityGroup.setOnCheckedChangeListener { group, checkedId -> onModeChanged(holder, model, group, checkedId) }
            holder.binding.nextButton.setOnClickListener { onMuteClicked(holder, it) }
            holder.binding.playButton.setOnClickListener { onShareClicked(holder, model, it) }
            holder.binding.previousButton.setOnClickListener { onSaveClicked(holder, model, it) }
            bindingInProgress = false
        } else {
            val videoOptions = VideoOptions.Builder().setStartMuted(prefs?.getBoolean("isMute", false) ?: false).build()
            val nativeAdOptions = NativeAdOptions.Builder().setMediaAspectRatio(1).setVideoOptions(videoOptions).build()
            val holder = menuItemHolder as AdViewHolder
            try {
                AdRequest.Builder().build()
                // A new ad load is started every time an ad row binds; the result is bound in
                // onNativeAdLoaded.
                val builder = AdLoader.Builder(context, context.getString(R.string.adUnitReels))
                    .forNativeAd { nativeAd -> onNativeAdLoaded(holder, nativeAd) }
                    .withAdListener(object : AdListener() {
                        override fun onAdClicked() { super.onAdClicked(); Log.v(tag, "Cliquei AD") }
                        override fun onAdClosed() { super.onAdClosed(); Log.v(tag, "Fechei Ad") }
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) { super.onAdFailedToLoad(loadAdError); Log.v(tag, "Problema ao carregar ad $loadAdError") }
                        override fun onAdImpression() { super.onAdImpression(); Log.v(tag, "Imprimir Ad") }
                        override fun onAdLoaded() { super.onAdLoaded(); Log.v(tag, "Carreguei Ad") }
                        override fun onAdOpened() { super.onAdOpened(); Log.v(tag, "Abri Ad") }
                    })
                    .withNativeAdOptions(nativeAdOptions)
                    .build()
                builder.loadAd(AdRequest.Builder().build())
            } catch (me: OutOfMemoryError) {
                Log.v(tag, me.toString())
            }
        }
    }

    /**
     * Each call creates the backup manager, the preferences and their editor again, plus a new
     * player stored in exoPlayer. volume is read from that fresh player, so it is the player's
     * default level. Video rows receive the player, while ad rows do not use one, so it is
     * released at once.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        backupManager = BackupManager(context)
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        exoPlayer = ExoPlayer.Builder(context).build().apply {
            addAnalyticsListener(EventLogger())
        }
        volume = exoPlayer.volume
        val viewHolder: RecyclerView.ViewHolder
        if (i == videoViewType) {
            val binding = VideoPlayerBinding.inflate(LayoutInflater.from(context), parent, false)
            viewHolder = VideoViewHolder(binding = binding, context = context, exoPlayer = exoPlayer, videoPreparedListener = videoPreparedListener)
        } else if (i == adViewType) {
            val binding = NativeAdBinding.inflate(LayoutInflater.from(context), parent, false)
            viewHolder = AdViewHolder(binding = binding, context = context, videoPreparedListener = videoPreparedListener)
            exoPlayer.release()
        } else {
            val binding = VideoPlayerBinding.inflate(LayoutInflater.from(context), parent, false)
            viewHolder = VideoViewHolder(binding = binding, context = context, exoPlayer = exoPlayer, videoPreparedListener = videoPreparedListener)
        }
        return viewHolder
    }

    /**
     * Only the first grant result is checked, since each request asks for the one permission. A
     * denial leaves the pending targets unused until the next save overwrites them.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == fotoPermissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Both pending values must be set; otherwise the grant does nothing.
                pendingUrl?.let { url ->
                    pendingProgressBar?.let { pb -> saveVideoToGallery(url, pb) }
                }
            }
        } else if (requestCode == videoPermissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pendingImageView?.let { imageView ->
                    val bitmap = captureView(imageView)
                    saveImageToGallery(bitmap)
                }
            }
        }
    }

    /**
     * Each time a video row comes on screen, the mute icon and the mode are read again from
     * preferences, because either may have changed while it was off screen. In video mode the
     * player resumes from its default position; in thumbnail mode it is paused. If check() changes
     * the selection, the listener from bind runs onModeChanged, which stores the same value read
     * here.
     */
    override fun onViewAttachedToWindow(menuItemHolder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(menuItemHolder)
        if (menuItemHolder.itemViewType == videoViewType) {
            val holder = menuItemHolder as VideoViewHolder
            Log.v(tag, "onViewAttachedToWindow ${holder.binding.elapsedText.text}")
            isMuted = prefs?.getBoolean("isMute", false) ?: false
            var volume = volume
            if (isMuted) {
                holder.binding.nextButton.setImageResource(R.drawable.ic_baseline_volume_off_24)
                volume = 0f
            } else {
                holder.binding.nextButton.setImageResource(R.drawable.ic_baseline_volume_up_24)
            }
            if (prefs?.getBoolean("isFoto", false) == true) {
                holder.pausePlayer()
                holder.binding.thumbnailImage.visibility = View.VISIBLE
                holder.binding.playerView.visibility = View.GONE
                holder.binding.qualityGroup.check(R.id.radio_option)
            } else {
                holder.resumeVideo(volume)
                holder.binding.thumbnailImage.visibility = View.GONE
                holder.binding.playerView.visibility = View.VISIBLE
                holder.binding.qualityGroup.check(R.id.radio_auto)
            }
        }
    }

    /**
     * Pausing also rewinds, so a row that scrolls back into view replays from its default
     * position.
     */
    override fun onViewDetachedFromWindow(menuItemHolder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(menuItemHolder)
        if (menuItemHolder.itemViewType == videoViewType) {
            val holder = menuItemHolder as VideoViewHolder
            Log.v(tag, "onViewDetachedFromWindow ${holder.binding.elapsedText.text}")
            holder.pausePlayer()
        }
    }

    /**
     * Releases the player last built in onCreateViewHolder and the one attached to this row's
     * view. A recycled video row gets a new player from setVideoPath on its next bind before it
     * plays again.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (::exoPlayer.isInitialized) {
            exoPlayer.release()
        }
        if (holder is VideoViewHolder) holder.binding.playerView.player?.release()
    }

    /**
     * Copies the file at path into the shared Movies collection. From Q on, the row is placed
     * under Movies/<app name> and marked is_pending=1, which keeps it hidden until the bytes are
     * written, then set back to 0. isQuickTime picks video/quicktime over video/mp4. A write
     * failure shows an error Toast and returns without clearing the pending flag.
     */
    fun saveVideo(path: String?, isQuickTime: Boolean, fileName: String) {
        try {
            if (path != null) {
                val values = ContentValues()
                val root = Environment.DIRECTORY_MOVIES
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                values.put(MediaStore.Images.Media.TITLE, fileName)
                values.put(MediaStore.Images.Media.MIME_TYPE, if (isQuickTime) "video/quicktime" else "video/mp4")
                val dataUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, root + "/" + context.getString(R.string.app_name))
                    // DATE_ADDED is in seconds, hence milliseconds divided by 1000.
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                    values.put("is_pending", 1)
                    MediaStore.Video.Media.getContentUri("external_primary")
                } else {
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                val uri = context.contentResolver.insert(dataUri, values)
                if (uri != null) {
                    context.contentResolver.openFileDescriptor(uri, "w")?.use { pfd ->
                        try {
                            FileOutputStream(pfd.fileDescriptor).use { fos ->
                                FileInputStream(File(path)).use { fis ->
                                    val dataBuf = ByteArray(1024 * 8)
                                    var bytesRead: Int
                                    // Copies in 8 KiB chunks until read returns -1 at end of file.
                                    while (fis.read(dataBuf).also { bytesRead = it } > 0) {
                                        fos.write(dataBuf, 0, bytesRead)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.v(tag, e.toString())
                            Toast.makeText(context, "couldn't save the video", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                    values.clear()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) values.put("is_pending", 0)
                    try {
                        context.contentResolver.update(uri, values, null, null)
                    } catch (ignored: Exception) {}
                }
            }
            // Reached whenever nothing threw, including when path is null or insert returned no
            // uri.
            Toast.makeText(context, context.getString(R.string.guardado), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.v(tag, e.toString())
        }
    }

    /**
     * When a rationale is due, an indefinite Snackbar shows it and only its OK action makes the
     * request; otherwise the request is made at once on Android M and later. requestCode is passed
     * through unchanged, so the result resumes the matching save.
     */
    private fun requestStoragePermission(requestCode: Int, layout: CoordinatorLayout) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(layout, R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok) { v -> onPermissionSnackbarAction(requestCode, v) }.show()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        }
    }

    private fun onPermissionSnackbarAction(requestCode: Int, v: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        }
    }

    /**
     * From Q on, inserts a "toshare.jpg" row into Pictures through MediaStore; below Q, creates a
     * uniquely named file in the public Pictures folder. The bitmap is written as a quality-100
     * JPEG. If no stream could be opened, nothing is written and no Toast appears; exceptions are
     * only logged.
     */
    private fun saveImageToGallery(bitmap: Bitmap) {
        try {
            var fos: OutputStream? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.contentResolver?.also { resolver ->
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, "toshare.jpg")
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }
                    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    fos = uri?.let { resolver.openOutputStream(it) }
                }
            } else {
                val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                val image = File.createTempFile("toshare", ".jpg", File(imagesDir))
                fos = FileOutputStream(image)
            }
            fos?.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                Toast.makeText(context, context.getString(R.string.guardado), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.v(tag, e.toString())
        }
    }

    /**
     * Owns the player for one video row and replaces it on each setVideoPath, so pausePlayer and
     * resumeVideo always act on the most recent player.
     */
    class VideoViewHolder(
        val binding: VideoPlayerBinding,
        val context: Context,
        private var exoPlayer: ExoPlayer,
        private val videoPreparedListener: VideoPreparedListener,

        ): RecyclerView.ViewHolder(binding.root) {

        private val tag = "TAG_REELS 2"

        /**
         * Rewinds to the default position as well as pausing, so the next resumeVideo starts from
         * there.
         */
        fun pausePlayer() {
            exoPlayer.playWhenReady = false
            exoPlayer.seekToDefaultPosition()
            exoPlayer.pause()
        }

        /**
         * Releases the current player and builds a new one for url, with the state listener,
         * looping of the single item and the given volume. Landscape fits the video in the view,
         * portrait fills it. Only the row at adapter position 0 starts playing here; other rows
         * start through resumeVideo when attached. The new player and its position are then
         * reported to the listener.
         */
        fun setVideoPath(url: String, volume: Float) {
            Log.v(tag, "setVideoPath - $url")
            exoPlayer.release()
            exoPlayer = ExoPlayer.Builder(context).build().apply {
                addAnalyticsListener(EventLogger())
            }
            exoPlayer.trackSelectionParameters = DefaultTrackSelector.Parameters.Builder(context).setForceHighestSupportedBitrate(false).build()
            exoPlayer.addListener(playerListener)
            binding.playerView.setPlayer(exoPlayer)
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            } else {
                binding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
            }
            // The seek to 0 is issued before any media item is set.
            exoPlayer.seekTo(0L)
            exoPlayer.repeatMode = Player.REPEAT_MODE_ONE
            val mediaItem = MediaItem.fromUri(url)
            exoPlayer.setMediaItem(mediaItem)
            exoPlayer.prepare()
            exoPlayer.volume = volume
            if (absoluteAdapterPosition == 0) {
                exoPlayer.playWhenReady = true
                exoPlayer.play()
            }
            videoPreparedListener.onItemPrepared(PreparedItem(exoPlayer, absoluteAdapterPosition, null))
        }

        fun resumeVideo(volume: Float) {
            exoPlayer.playWhenReady = true
            exoPlayer.seekToDefaultPosition()
            exoPlayer.volume = volume
            exoPlayer.play()
        }

        /**
         * Initialized during construction, so it already exists when setVideoPath registers it.
         * The spinner shows while buffering and hides once ready; a playback error shows a Toast.
         */
        private val playerListener = object : Player.Listener {
            override fun onPlayerErrorChanged(e1: PlaybackException?) {
                super.onPlayerErrorChanged(e1)
                Log.v(tag, "error 2 - ${e1?.localizedMessage}")
            }
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                Toast.makeText(context, context.getString(R.string.ocorreu), Toast.LENGTH_SHORT).show()
            }
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> { binding.progressBar.visibility = View.VISIBLE }
                    Player.STATE_READY -> { binding.progressBar.visibility = View.GONE }
                }
            }
        }
    }

    /**
     * Receives each video row's new player with a null ad, or each ad row's loaded ad with a null
     * player, together with the row's adapter position.
     */
    interface VideoPreparedListener { fun onItemPrepared(item: PreparedItem) }

    /**
     * Ad rows own no player; the listener only learns of them once an ad has loaded.
     */
    class AdViewHolder(
        val binding: NativeAdBinding,
        private val context: Context,
        private val videoPreparedListener: VideoPreparedListener)

        :RecyclerView.ViewHolder(binding.root){

        /**
         * Reports the loaded ad with this row's current adapter position and no player.
         */
        fun deliverAd(nativeAd: NativeAd) {
            videoPreparedListener.onItemPrepared(PreparedItem(null, absoluteAdapterPosition, nativeAd))
        }

    }


}
