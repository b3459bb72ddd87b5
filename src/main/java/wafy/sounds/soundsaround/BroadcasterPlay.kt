/*
 * Receives broadcasts but does nothing with them, because onReceive is empty.
 */
package wafy.sounds.soundsaround

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BroadcasterPlay : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
