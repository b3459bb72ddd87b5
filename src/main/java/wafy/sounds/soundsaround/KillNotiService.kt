/*
 * Clears every notification the app has posted when the user removes the app's task, then stops
 * itself. onBind returns null, so nothing can bind to it and it only runs as a started service.
 */
package wafy.sounds.soundsaround

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * Started by MainActivity; when the user removes the app's task, it clears the app's notification
 * so no playback controls are left behind.
 */
class KillNotiService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onTaskRemoved(rootIntent: Intent?) {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }
}
