/*
 * Touch listener that dismisses a dialog when the finger is lifted well below where it went down.
 */
package wafy.sounds.soundsaround

import android.app.AlertDialog
import android.view.MotionEvent
import android.view.View

class AboutDialogTouchListener(private val dialog: AlertDialog):View.OnTouchListener {
    private var y = 0f

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
            if(event.action == MotionEvent.ACTION_DOWN )
                y = event.y
        // A downward swipe of more than 150px closes the dialog
        if(event.action == MotionEvent.ACTION_UP)
            if(event.y > (y + 150.0))
                dialog.dismiss()
            // Returning false leaves every event to the view's own handling.
            return false
    }
}
