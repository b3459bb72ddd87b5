/*
 * Handles the stop broadcast: it calls stopAll, cancels an active timer and resets its tab, hides
 * the control tabs, clears all notifications and marks them off.
 */
package wafy.sounds.soundsaround

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.material.tabs.TabLayout

/// Used to receive Broadcasts from PendingIntent from several clicks in the notification
class BroadcasterStop : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
            if(context == null) throw NullPointerException()
            stopAll(context)
            if(timerActive){
                timer.cancel()
                tabMain?.getTabAt(1)?.text = ""
                tabMain?.getTabAt(1)?.setIcon(R.drawable.timer)
            }
            tabControl?.visibility = TabLayout.GONE
            // If the shared notiManager call throws, a manager is fetched from the context and the
            // cancel is retried.
            try {
                notiManager.cancelAll()
            } catch (e: Exception) {
                notiManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notiManager.cancelAll()
            }
        notiOn = false
    }
}
