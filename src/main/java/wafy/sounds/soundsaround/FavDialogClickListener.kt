/*
 * Click listener that only dismisses the dialog it was given.
 */
package wafy.sounds.soundsaround

import android.app.AlertDialog
import android.view.View

class FavDialogClickListener(private val dialog: AlertDialog):View.OnClickListener  {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
