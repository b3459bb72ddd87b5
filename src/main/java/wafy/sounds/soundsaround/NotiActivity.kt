/*
 * Closes itself as soon as it is created, so starting it shows no screen of its own.
 */
package wafy.sounds.soundsaround

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class NotiActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
