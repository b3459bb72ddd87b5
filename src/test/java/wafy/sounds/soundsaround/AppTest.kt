/*
 * Base class for the app's Robolectric tests. Each test calls start to build MainActivity, then
 * drives it with idle, tab, button and player. Before each test, every MediaPlayer data source is
 * given a minute of sound. After each test, the playing sounds and the pause flag are reset. A
 * subclass must call start before it touches activity, tab or button.
 */
package wafy.sounds.soundsaround

import android.os.Looper
import android.view.View
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

/** Starts the real MainActivity under Robolectric, the app's host here. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Set only by start. stopEverything checks isInitialized, so a test that never starts the
     * activity skips stopAll.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun giveMediaInfo() {
        // The host's part: Robolectric's MediaPlayer plays any data source as a minute of sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
    }

    @After
    fun stopEverything() {
        // Sounds and pause state are process-wide, as in the app; leave none for the next test.
        if (::controller.isInitialized) stopAll(activity)
        onPause = false
    }

    fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    /**
     * Runs every task queued on the main looper, so work posted by clicks, tab changes and setup
     * is finished before the next assert.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun tab(id: Int): TabLayout = activity.findViewById(id)!!

    /** The MediaPlayer that a sound's LoopMediaPlayer plays now. */
    fun player(sound: LoopMediaPlayer?): ShadowMediaPlayer {
        // Reads the private mCurrentPlayer field by reflection. getDeclaredField throws if the
        // field is absent, and Field.get throws on a null sound.
        val current = LoopMediaPlayer::class.java.getDeclaredField("mCurrentPlayer")
        current.isAccessible = true
        return shadowOf(current.get(sound) as android.media.MediaPlayer)
    }

    /** The button of a sound, as its page shows it. */
    fun button(sound: androidx.fragment.app.Fragment): View = sound.requireView().findViewById(R.id.addonButton)!!
}
