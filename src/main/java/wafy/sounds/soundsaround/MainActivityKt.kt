package wafy.sounds.soundsaround

import android.content.Context
import android.util.Log
import android.widget.RemoteViews

// Shared notification state and the helpers that act on every listed sound and refresh
// the play/pause labels and icons in the notifications.

private var smallNotification: RemoteViews? = null

private var notiPlay: String? = null

private var notiPause: String? = null

private var bigNotification: RemoteViews? = null

private var listSounds: ArrayList<String> = ArrayList()

fun pauseAll() {
    listSounds.forEach { sound ->
        myWhen(sound, "pauseAll")
    }
}

fun playAll() {
    listSounds.forEach { sound ->
        myWhen(sound, "playAll")
    }
}

fun stopAll(ctx: Context) {
    listSounds.forEach { sound ->
        Log.d("Addon", sound)
    }
    if (listSounds.size != 0) {
        listSounds.forEach { sound ->
            myWhen(sound, "stopAll")
        }
    }
    // The list is replaced only after every listed sound got "stopAll", so later playAll or
    // pauseAll calls act on nothing.
    listSounds = java.util.ArrayList()
    // Other contexts only stop the sounds; the controls and notification stay as they are.
    if (ctx is MainActivity) {
        ctx.hideControl()
        ctx.hideNotification()
    }
}

fun stopOne(name: String) {
    myWhen(name, "stopOne")
}

fun drawNotiButtonPausePlay(isPause: Boolean) {
    // false shows the play icon with notiPause text, true the pause icon with notiPlay. Views not
    // yet built are skipped.
    if (!isPause) {
        bigNotification?.setImageViewResource(R.id.btnPause, R.drawable.ic_action_play)
        bigNotification?.setTextViewText(R.id.tv_notibig_info, notiPause)
        smallNotification?.setImageViewResource(
            R.id.btnPause_collapsed,
            R.drawable.ic_action_play
        )
        smallNotification?.setTextViewText(R.id.tv_smallnoti_info, notiPause)
        Log.d("play", "click")
    } else {
        bigNotification?.setImageViewResource(R.id.btnPause, R.drawable.ic_action_pause)
        bigNotification?.setTextViewText(R.id.tv_notibig_info, notiPlay)
        smallNotification?.setImageViewResource(
            R.id.btnPause_collapsed,
            R.drawable.ic_action_pause
        )
        smallNotification?.setTextViewText(R.id.tv_smallnoti_info, notiPlay)
        Log.d("pause", "click")
    }
}
