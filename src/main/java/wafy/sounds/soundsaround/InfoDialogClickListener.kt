/*
 * Closes the welcome dialog, first saving the WELCOME_NOT_SHOW_AGAIN flag when its checkbox is
 * ticked.
 */
package wafy.sounds.soundsaround

import android.app.AlertDialog
import android.content.SharedPreferences
import android.view.View
import android.widget.CheckBox

class InfoDialogClickListener(private val dialog: AlertDialog, private val pref: SharedPreferences) :View.OnClickListener  {
    override fun onClick(v: View?) {
        val checkBoxView = dialog.findViewById<CheckBox>(R.id.checkbox)
        if (checkBoxView.isChecked) {
            val editorPrefs = pref.edit()
            editorPrefs.putBoolean("WELCOME_NOT_SHOW_AGAIN", true)
            // commit writes synchronously before the dialog closes; an unticked box writes
            // nothing.
            editorPrefs.commit()
        }
        dialog.dismiss()
    }
}
