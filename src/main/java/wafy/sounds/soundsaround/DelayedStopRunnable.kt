package wafy.sounds.soundsaround

import android.content.Intent

/**
 * Single shared instance, posted 30 s after a permanent loss of audio focus: it stops all sounds
 * the way the notification's stop button does.
 */
object DelayedStopRunnable: Runnable {
        override public fun run() {
            tabControl?.context?.let { it.sendBroadcast(Intent(it, BroadcasterStop::class.java)) }
        }
    }
