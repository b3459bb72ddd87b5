/*
 * Checks what a fresh launch shows: eleven page tabs, four main tabs, a hidden control bar while
 * nothing plays, and a visible button for each beach sound. It then checks that Back leaves the
 * activity running instead of finishing it.
 */
package wafy.sounds.soundsaround

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun launchShowsPagesTabsAndBeachSounds() {
        start()
        assertEquals(11, tab(R.id.tab_layout).tabCount)
        assertEquals(4, tab(R.id.tab_main).tabCount)
        assertEquals(View.GONE, tab(R.id.tab_control).visibility)
        // Found straight from the activity, because the beach page is the first page and is built
        // at launch.
        val beach = listOf(R.id.waves, R.id.waves_small, R.id.seagulls, R.id.whale, R.id.underwater,
            R.id.dolphin, R.id.rowing_boat, R.id.ship_horn, R.id.motor_boat)
        for (id in beach) {
            val container = activity.findViewById<View>(id)!!
            assertEquals(View.VISIBLE, container.findViewById<View>(R.id.addonButton)!!.visibility)
        }
        // Back sends the app to the background; it does not close.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }
}
