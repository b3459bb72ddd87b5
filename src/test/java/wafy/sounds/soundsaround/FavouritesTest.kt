/*
 * Tests the favourites flow end to end: saving the playing sounds through the heart dialog,
 * listing saved mixes and preset ambiences in FavListActivity, and playing a tapped row back in
 * MainActivity. The helpers do the activity round trip by hand. openList takes the intent
 * MainActivity started and builds the list from it. tapRow passes the list's outgoing intent to
 * controller.newIntent, so the running MainActivity receives it. Saved mixes are read straight
 * from DataBaseHandler, and volumes are read from the shadow MediaPlayer's left channel.
 */
package wafy.sounds.soundsaround

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class FavouritesTest : AppTest() {

    /**
     * Selects the control bar's third tab and takes the newest AlertDialog as the heart dialog, so
     * no other dialog may open between the select and this read.
     */
    private fun favDialog(): AlertDialog {
        tab(R.id.tab_control).getTabAt(2)!!.select()
        idle()
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    /** Saves the playing sounds through the heart tab's dialog. */
    private fun saveFav(name: String) {
        val dialog = favDialog()
        dialog.findViewById<EditText>(R.id.etNombre)!!.setText(name)
        dialog.findViewById<View>(R.id.btnOk)!!.performClick()
        idle()
    }

    /** A user drag on a sound's own volume slider. */
    private fun drag(sound: Fragment, progress: Int) {
        val bar = sound.requireView().findViewById<SeekBar>(R.id.addonVolumen)!!
        bar.progress = progress
        // A programmatic progress change reports fromUser as false, so the listener is called
        // again by hand with true, the way a real drag reports it.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, progress, true)
    }

    /** Opens a list from the main tab bar: checks the started intent, then builds the list with it. */
    private fun openList(index: Int, start: String): FavListActivity {
        tab(R.id.tab_main).getTabAt(index)!!.select()
        idle()
        // nextStartedActivity removes the intent it returns, so each openList consumes exactly one
        // started intent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FavListActivity::class.java.name, intent.component!!.className)
        assertEquals(start, intent.getStringExtra("START"))
        // The list is a separate activity, and its only link to MainActivity is this intent.
        // Idling lets its RecyclerView bind rows before they are read.
        return Robolectric.buildActivity(FavListActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Taps a row's view in a list and hands the intent it sends to the running MainActivity. */
    private fun tapRow(list: FavListActivity, position: Int, id: Int, ambiente: String) {
        val rv = list.findViewById<RecyclerView>(R.id.rv_fav)!!
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id)!!.performClick()
        val sent = shadowOf(list).nextStartedActivity
        assertEquals(MainActivity::class.java.name, sent.component!!.className)
        assertEquals(ambiente, sent.getStringExtra("AMBIENTE"))
        assertEquals(position, sent.getIntExtra("POSITION", -1))
        assertTrue(list.isFinishing)
        // Hands the intent to the existing activity instead of building a new MainActivity, so the
        // sounds already playing are the ones the row must replace.
        controller.newIntent(sent)
        idle()
    }

    /**
     * ShadowMediaPlayer records the left value from setVolume, and the app's volumes are read from
     * it.
     */
    private fun volumeOf(sound: LoopMediaPlayer?) = player(sound).leftVolume

    @Test
    fun heartTabSavesPlayingSoundsWithVolumes() {
        start()
        button(waves).performClick()
        button(seagulls).performClick()
        drag(waves, 20)

        // An OK press with the name left empty is refused. A toast appears, the dialog stays open
        // and the database stays empty.
        val dialog = favDialog()
        dialog.findViewById<View>(R.id.btnOk)!!.performClick()
        assertEquals(activity.getString(R.string.fav_alert), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(DataBaseHandler(activity).readData().isEmpty())

        dialog.findViewById<EditText>(R.id.etNombre)!!.setText("evening")
        dialog.findViewById<View>(R.id.btnOk)!!.performClick()
        assertFalse(dialog.isShowing)
        val saved = DataBaseHandler(activity).readData().single()
        assertEquals("evening", saved.name)
        // Slots follow the order the sounds were started, and the eight unused slots hold x. Waves
        // was dragged to 20 and is stored as 0.2. Seagulls was never dragged and keeps the default
        // 0.5.
        assertEquals(listOf("Waves", "Seagulls", "x", "x", "x", "x", "x", "x", "x", "x"),
            with(saved) { listOf(sound1, sound2, sound3, sound4, sound5, sound6, sound7, sound8, sound9, sound10) })
        assertEquals(0.2f, saved.vol1)
        assertEquals(0.5f, saved.vol2)

        // The heart tab again (a reselect): Cancel closes the dialog and saves nothing.
        val again = favDialog()
        again.findViewById<View>(R.id.btnCancel)!!.performClick()
        assertFalse(again.isShowing)
        assertEquals(1, DataBaseHandler(activity).readData().size)
    }

    @Test
    fun favouritesListPlaysAndDeletesSavedMixes() {
        start()
        // The favourites icon is the tab already selected, so this is a reselect.
        val empty = openList(0, "FAV")
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tvNoFav)!!.visibility)

        // Builds two mixes. first holds waves at 0.2 and seagulls at 0.5. stopAll then clears
        // them, so second holds only whale at 0.4. Dolphin plays afterwards, so playing a
        // favourite must be seen to stop it.
        button(waves).performClick()
        drag(waves, 20)
        button(seagulls).performClick()
        saveFav("first")
        stopAll(activity)
        button(whale).performClick()
        drag(whale, 40)
        saveFav("second")
        button(dolphin).performClick()

        var list = openList(0, "FAV")
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvNoFav)!!.visibility)
        val rv = list.findViewById<RecyclerView>(R.id.rv_fav)!!
        // Rows appear in save order, each showing the mix name on its btnFav button.
        assertEquals(listOf("first", "second"), (0..1).map {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.btnFav)!!.text.toString()
        })
        // Row 0 replaces what plays. Whale and dolphin stop, and waves and seagulls return at
        // their saved volumes. The saved 0.2 also lands in waves.initVol.
        tapRow(list, 0, R.id.btnFav, "Fav")
        assertFalse(whale.playing || dolphin.playing)
        assertTrue(waves.playing && seagulls.playing)
        assertEquals(0.2f, waves.initVol)
        assertEquals(0.2f, volumeOf(waves.sound))
        assertEquals(0.5f, volumeOf(seagulls.sound))
        assertEquals(2, activity.numOfSounds())

        list = openList(0, "FAV")
        val rows = list.findViewById<RecyclerView>(R.id.rv_fav)!!
        // Deleting row 0 removes the mix from the database and the adapter at once, and second
        // moves up to position 0.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDelete)!!.performClick()
        idle()
        assertEquals(listOf("second"), DataBaseHandler(activity).readData().map { it.name })
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("second", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.btnFav)!!.text.toString())
        tapRow(list, 0, R.id.btnFav, "Fav")
        assertFalse(waves.playing || seagulls.playing)
        assertTrue(whale.playing)
        assertEquals(0.4f, volumeOf(whale.sound))
        assertEquals(1, activity.numOfSounds())
        // The counter went up once per opening of the favourites list: one empty and two with rows
        // give 3.
        assertEquals(3, activity.interstitialCountForFav)
    }

    @Test
    fun mixesListPlaysPresetAndOpensWithoutAd() {
        start()
        button(dolphin).performClick()
        val list = openList(2, "AMB")
        val rv = list.findViewById<RecyclerView>(R.id.rv_fav)!!
        // The scroll makes sure row 8 has a holder before it is read. Scrolling back to 0 does the
        // same for the row tapped next.
        assertEquals(9, rv.adapter!!.itemCount)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(list.getString(R.string.amb_calm_beach), first.findViewById<TextView>(R.id.tv_ambiente_name)!!.text.toString())
        assertNotNull(first.findViewById<ImageView>(R.id.iv_ambiente_image)!!.drawable)
        rv.scrollToPosition(8)
        idle()
        assertEquals(list.getString(R.string.amb_rain_woodland),
            rv.findViewHolderForAdapterPosition(8)!!.itemView.findViewById<TextView>(R.id.tv_ambiente_name)!!.text.toString())
        rv.scrollToPosition(0)
        idle()

        // The calm beach preset stops dolphin and starts waves and seagulls at 0.3 and piano1 at
        // 0.7, three sounds in all.
        tapRow(list, 0, R.id.cv_ambiente, "Amb")
        assertFalse(dolphin.playing)
        assertTrue(waves.playing && seagulls.playing && piano1.playing)
        assertEquals(0.3f, volumeOf(waves.sound))
        assertEquals(0.3f, volumeOf(seagulls.sound))
        // Piano1's page was never built: it plays without its view.
        assertEquals(null, piano1.view)
        assertEquals(0.7f, piano1.initVol)
        assertEquals(0.7f, volumeOf(piano1.sound))
        assertEquals(3, activity.numOfSounds())

        // No ad ever loads: every further tap opens the list at once and the counter keeps counting.
        repeat(3) { openList(2, "AMB") }
        // One opening above plus three repeats gives 4.
        assertEquals(4, activity.interstitialCountForAmb)
    }
}
