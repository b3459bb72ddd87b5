/*
 * Tests playback through the sound buttons, their sliders, the control bar, the notification's
 * broadcasts and audio focus. tap idles after every click, so the control bar, the notification
 * and the pause state catch up before the next tap. player reaches the shadow MediaPlayer behind a
 * sound, and its state, source and left volume show what the app did to it. A shadow that reaches
 * END proves the player was released rather than only paused.
 */
package wafy.sounds.soundsaround

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class PlaybackTest : AppTest() {
    /**
     * The notifications the app has posted and not yet cancelled, read from the shadow
     * NotificationManager.
     */
    private fun notifications() =
        shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Checks the state after the last sound stops or all sounds are stopped: the control bar is
     * hidden and the notification is cancelled.
     */
    private fun assertBarAndNotificationGone() {
        assertEquals(View.GONE, tab(R.id.tab_control).visibility)
        assertEquals(0, notifications().size)
    }

    private fun controlTab(position: Int) {
        tab(R.id.tab_control).getTabAt(position)!!.select()
        idle()
    }

    /**
     * Idles after each tap, so the page, bar and notification settle before the next sound is
     * tapped.
     */
    private fun tap(vararg sounds: Fragment) = sounds.forEach { button(it).performClick(); idle() }

    private fun slider(sound: Fragment): SeekBar = sound.requireView().findViewById(R.id.addonVolumen)!!

    @Test
    fun aSoundPlaysOnItsFirstTapAndStopsOnTheNext() {
        start()
        tap(waves)
        // The shadow is kept so that, after waves is tapped off, its END state shows the same
        // player was released.
        val played = player(waves.sound)
        assertEquals(R.raw.waves, played.sourceResId)
        assertTrue(waves.sound!!.isPlaying)
        // A new sound starts at 0.5 and shows its slider and its on icon.
        assertEquals(0.5f, played.leftVolume)
        assertEquals(View.VISIBLE, slider(waves).visibility)
        assertEquals(R.drawable.waves_on,
            shadowOf(waves.requireView().findViewById<android.widget.ImageView>(R.id.addonIcon)!!.drawable).createdFromResId)
        assertEquals(View.VISIBLE, tab(R.id.tab_control).visibility)
        assertEquals(1, notifications().size)

        // Seagulls goes on before waves goes off.
        tap(seagulls, waves)
        assertEquals(ShadowMediaPlayer.State.END, played.state)
        assertFalse(waves.playing)
        assertEquals(View.INVISIBLE, slider(waves).visibility)
        // Another sound still plays: bar and notification stay until the last one stops.
        assertEquals(View.VISIBLE, tab(R.id.tab_control).visibility)
        assertEquals(1, notifications().size)
        tap(seagulls)
        assertBarAndNotificationGone()
    }

    @Test
    fun pastTheMaximumASoundIsRefusedWithAToast() {
        start()
        // Ten taps fill the limit that numOfSounds reports, and the eleventh tap, on fire, is
        // refused.
        tap(waves, wavesSmall, seagulls, whale, underwater, dolphin, rowingBoat, shipHorn, motorBoat, cricket)
        assertEquals(10, activity.numOfSounds())
        tap(fire)
        assertFalse(fire.playing)
        assertEquals(activity.getString(R.string.num_max_alert), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSoundsSliderSetsItsVolume() {
        start()
        tap(waves)
        shadowOf(slider(waves)).onSeekBarChangeListener.onProgressChanged(slider(waves), 35, true)
        // Progress 35 becomes 0.35. The delta allows for float division.
        assertEquals(0.35f, player(waves.sound).leftVolume, 0.001f)
    }

    @Test
    fun pauseTabAndNotificationPauseThenResumeEverySound() {
        start()
        tap(waves, seagulls)
        // Control tab 0 pauses every player without releasing it.
        controlTab(0)
        assertFalse(waves.sound!!.isPlaying || seagulls.sound!!.isPlaying)
        // The tab's broadcast keeps its FROM=CONTROL tag, apart from the notification's untagged one.
        assertEquals("CONTROL", shadowOf(activity.application).broadcastIntents.last().getStringExtra("FROM"))
        // A sound started while all are paused starts paused.
        tap(whale)
        assertFalse(whale.sound!!.isPlaying)
        // The notification's pause button sends the same broadcast, without FROM: now it resumes.
        activity.sendBroadcast(Intent(activity, BroadcasterPause::class.java))
        idle()
        assertTrue(waves.sound!!.isPlaying && seagulls.sound!!.isPlaying && whale.sound!!.isPlaying)
        // The notification's broadcast resumed everything, so tab 0 now pauses again.
        controlTab(0)
        assertFalse(waves.sound!!.isPlaying)
        // Stopping all while paused ends the pause: the next sound plays under the pause icon.
        controlTab(1)
        tap(dolphin)
        assertTrue(dolphin.sound!!.isPlaying)
        // Icons are compared by the drawable resource they were created from.
        assertEquals(R.drawable.pause, shadowOf(tab(R.id.tab_control).getTabAt(0)!!.icon).createdFromResId)
        // So does tapping the last sound off while paused.
        controlTab(0)
        // Dolphin is the only sound and is tapped off while paused, then underwater is tapped on.
        tap(dolphin, underwater)
        assertTrue(underwater.sound!!.isPlaying)
    }

    @Test
    fun stopTabAndNotificationStopEverySound() {
        start()
        tap(waves, seagulls)
        // Taken before the stop, so each player's final state can still be checked afterwards.
        val players = listOf(player(waves.sound), player(seagulls.sound))
        controlTab(1)
        assertTrue(players.all { it.state == ShadowMediaPlayer.State.END })
        assertEquals(0, activity.numOfSounds())
        assertBarAndNotificationGone()

        tap(whale)
        // The notification's stop action reaches BroadcasterStop. It ends whale and hides the bar
        // and notification, just as the stop tab did.
        activity.sendBroadcast(Intent(activity, BroadcasterStop::class.java))
        idle()
        assertFalse(whale.playing)
        assertEquals(0, activity.numOfSounds())
        assertBarAndNotificationGone()
    }

    @Test
    fun playingListShowsEachSoundWithItsVolumeAndDeletesIt() {
        start()
        tap(waves)
        // Page 3 is selected first, so rain porch's page and button exist before the tap.
        tab(R.id.tab_layout).getTabAt(3)!!.select()
        idle()
        tap(rainPorch)
        controlTab(3)
        // Control tab 3 opens the dialog that lists the playing sounds.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val rows = dialog.findViewById<RecyclerView>(R.id.rv_sounds)!!
        // The dialog's list is measured and laid out by hand, so its rows exist as children in
        // start order: waves first, then rain porch.
        rows.measure(0, 0); rows.layout(0, 0, 320, 400)
        assertEquals(2, rows.childCount)
        val porch = rows.getChildAt(1)
        assertEquals(activity.getString(R.string.addon_rain_porch), porch.findViewById<TextView>(R.id.tv_name)!!.text)
        val volume = porch.findViewById<SeekBar>(R.id.sb_vol)!!
        // A volume of 0.5 is shown as progress 50, and a drag to 80 sets 0.8 on the player.
        assertEquals(50, volume.progress)
        shadowOf(volume).onSeekBarChangeListener.onProgressChanged(volume, 80, true)
        assertEquals(0.8f, player(rainPorch.sound).leftVolume, 0.001f)

        // Deleting one row stops that sound and keeps the dialog open. Deleting the last row
        // closes the dialog.
        porch.findViewById<View>(R.id.ib_delete)!!.performClick()
        assertFalse(rainPorch.playing)
        assertTrue(dialog.isShowing)
        rows.getChildAt(0).findViewById<View>(R.id.ib_delete)!!.performClick()
        assertFalse(waves.playing)
        assertFalse(dialog.isShowing)
        assertBarAndNotificationGone()
    }

    @Test
    fun audioFocusLossPausesOrStopsAndGainResumes() {
        start()
        tap(waves)
        // The listener the app gave with its last focus request is called directly to simulate
        // focus changes.
        val focus = shadowOf(activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        idle()
        assertFalse(waves.sound!!.isPlaying)
        assertEquals("CONTROL", shadowOf(activity.application).broadcastIntents.last().getStringExtra("FROM"))
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        idle()
        assertTrue(waves.sound!!.isPlaying)

        // A permanent loss keeps the sound playing for 29 seconds and stops everything at 30.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertTrue(waves.playing)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(waves.playing)
        assertBarAndNotificationGone()
    }

    @Test
    fun notificationOpensNotiActivityAndServiceClearsItWhenTaskGoes() {
        start()
        tap(waves)
        // The PendingIntent's saved intent shows what tapping the notification opens. NotiActivity
        // finishes as soon as it is set up.
        val opened = shadowOf(notifications()[0].contentIntent).savedIntent
        assertEquals(NotiActivity::class.java.name, opened.component!!.className)
        assertTrue(Robolectric.buildActivity(NotiActivity::class.java, opened).setup().get().isFinishing)

        // MainActivity started KillNotiService during setup. onTaskRemoved is then called
        // directly, as the system does when the app's task is removed.
        val service = shadowOf(activity.application).nextStartedService
        assertEquals(KillNotiService::class.java.name, service.component!!.className)
        Robolectric.buildService(KillNotiService::class.java, service).create().get().onTaskRemoved(service)
        assertEquals(0, notifications().size)
    }
}
