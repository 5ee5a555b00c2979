/*
 * On each broadcast, makes sure the channel exists and posts one notification that dismisses
 * itself when tapped. The title falls back to the app name when the titPlano extra is absent.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.pelnevio.bibleoffline_pt_ra.R

/** The daily reminder of a reading plan: a notification titled with the plan's name. */
class Notification_Plano_Receiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Creating one whose id already exists does not add a
            // second channel, so this can run on every broadcast.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_more_vert_white_24dp)
            .setContentTitle(intent.getStringExtra("titPlano") ?: context.getString(R.string.app_name))
            .setAutoCancel(true)
            .build()
        // The id comes from notId, or 0 when it is absent. A later broadcast with the same id
        // replaces the earlier notification, while different ids stack.
        manager.notify(intent.getIntExtra("notId", 0), notification)
    }

    companion object {
        private const val CHANNEL = "planos"
    }
}
