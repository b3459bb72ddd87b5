package wafy.sounds.soundsaround

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

/// Used to receive Broadcasts from PendingIntent from several clicks in the notification
class BroadcasterPause : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The button is drawn from the state read before pauseAll() or playAll() runs.
        drawNotiButtonPausePlay(onPause)
        // If nothing is paused, everything is paused and the tab shows the play icon. Otherwise
        // everything resumes and the tab shows the pause icon.
        if (!onPause) {
            pauseAll()
            onPause = true
            pauseAndPlayNoti(context)
            tabControl?.getTabAt(0)?.setIcon(R.drawable.play)
        } else {
            playAll()
            onPause = false
            pauseAndPlayNoti(context)
            tabControl?.getTabAt(0)?.setIcon(R.drawable.pause)
        }
    }

    private fun pauseAndPlayNoti(context: Context?){
        try {
            // Metiendo una nueva notificacion con el mismo ID se actualiza, NO hace falta llamar
            // a .cancel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notiManager.notify(3000, builder.build())
            } else {
                notiManager.notify(200, noti)
            }
        }catch(e: Exception){
            // If notify fails, the manager is fetched again from the context and the notify is
            // retried once. A null context makes the cast throw.
            notiManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notiManager.notify(3000, builder.build())
            } else {
                notiManager.notify(200, noti)
            }
        }
    }
}
