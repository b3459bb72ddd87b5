package wafy.sounds.soundsaround

/**
 * Single shared instance whose run has an empty body, so running it changes nothing.
 */
object DelayedStopRunnable: Runnable {
        override public fun run() {
        }
    }
