/*
 * Tests the screens around playback: the welcome dialog and its stored opt-out, the eleven pages
 * with their colours, the sleep timer on the main bar, the about and info dialogs, and the system
 * volume slider. Links are checked only as ACTION_VIEW intents with distinct addresses. Dialogs
 * are read as the newest AlertDialog Robolectric recorded. Timer ticks and the focus-style delays
 * are driven by advancing the main looper's clock instead of waiting.
 */
package wafy.sounds.soundsaround

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class ScreensTest : AppTest() {
    /**
     * The newest AlertDialog shown, so each call must follow the action that opens the dialog it
     * wants.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /** Taps v and returns the address of the browser intent it starts. */
    private fun browse(v: View): Uri {
        v.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.data!!
    }

    /**
     * Tears the activity down in lifecycle order and builds a fresh one. The application and its
     * preferences are kept, which lets the stored welcome choice carry over.
     */
    private fun restart() {
        controller.pause().stop().destroy()
        start()
    }

    @Test
    fun welcomeDialogStaysAwayOnlyWhenTickedAndOpensItsLinks() {
        start()
        var welcome = dialog()
        assertTrue(welcome.isShowing)
        // Both welcome links open, and they lead to different addresses.
        val links = listOf(R.id.btnEula, R.id.btnLink).map { browse(welcome.findViewById(it)!!) }
        assertNotEquals(links[0], links[1])
        // Unticked: it closes and comes back at the next start.
        welcome.findViewById<View>(R.id.btnAccept)!!.performClick()
        assertFalse(welcome.isShowing)
        restart()
        // The dialog after the restart is a new instance, not the closed one.
        assertNotEquals(welcome, dialog())
        welcome = dialog()
        assertTrue(welcome.isShowing)
        // Ticked: stored, and the next start shows none.
        welcome.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        welcome.findViewById<View>(R.id.btnAccept)!!.performClick()
        assertFalse(welcome.isShowing)
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("WELCOME_NOT_SHOW_AGAIN", false))
        // The restart shows no new dialog, so the count of shown dialogs stays the same.
        val shown = ShadowDialog.getShownDialogs().size
        restart()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun eachTabShowsItsPageAndColoursAndSwipingMovesTheTab() {
        start()
        val titles = listOf(R.string.page_title_beach, R.string.page_title_forest, R.string.page_title_wind,
            R.string.page_title_rain, R.string.page_title_water, R.string.page_title_street, R.string.page_title_house,
            R.string.page_title_music, R.string.page_title_asia, R.string.page_title_noise, R.string.page_title_bineural)
        val headers = listOf(R.drawable.beach, R.drawable.forest, R.drawable.wind, R.drawable.rain, R.drawable.water,
            R.drawable.street, R.drawable.house, R.drawable.music, R.drawable.asia, R.drawable.noise, R.drawable.bineural)
        val colours = listOf(R.color.colorBeach, R.color.colorForest, R.color.colorWind, R.color.colorRain,
            R.color.colorWater, R.color.colorStreet, R.color.colorHouse, R.color.colorMusic, R.color.colorAsia,
            R.color.colorNoise, R.color.colorBineural)
        val tabColours = listOf(R.color.colorBeachTab, R.color.colorForestTab, R.color.colorWindTab,
            R.color.colorRainTab, R.color.colorWaterTab, R.color.colorStreetTab, R.color.colorHouseTab,
            R.color.colorMusicTab, R.color.colorAsiaTab, R.color.colorNoiseTab, R.color.colorBineuralTab)
        val tabStyles = listOf(R.drawable.tab_control_round_corners_beach, R.drawable.tab_control_round_corners_forest,
            R.drawable.tab_control_round_corners_wind, R.drawable.tab_control_round_corners_rain,
            R.drawable.tab_control_round_corners_water, R.drawable.tab_control_round_corners_street,
            R.drawable.tab_control_round_corners_house, R.drawable.tab_control_round_corners_music,
            R.drawable.tab_control_round_corners_asia, R.drawable.tab_control_round_corners_noise,
            R.drawable.tab_control_round_corners_bineural)
        // One sound per page. Its visible button shows the page's view was built.
        val sounds = listOf(R.id.waves, R.id.cricket, R.id.wind_howling, R.id.rain_light, R.id.bubbles, R.id.children,
            R.id.canario, R.id.piano1, R.id.zen_bell, R.id.white_, R.id.deep_sleep)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)!!
        fun colour(id: Int) = ContextCompat.getColor(activity, id)
        fun bg(id: Int) = (activity.findViewById<View>(id)!!.background as ColorDrawable).color
        fun bgRes(id: Int) = shadowOf(activity.findViewById<View>(id)!!.background).createdFromResId
        // Visits tab 0 last, because it is already selected at launch. Selecting it first would
        // change nothing, so every selection here is a real change.
        for (i in (1..10) + 0) {
            tab(R.id.tab_layout).getTabAt(i)!!.select()
            idle()
            assertEquals(i, pager.currentItem)
            // The pager's adapter returns the fragment for page i, so its view can be searched.
            val page = pager.adapter!!.instantiateItem(pager, i) as androidx.fragment.app.Fragment
            val sound = page.requireView().findViewById<View>(sounds[i])!!
            assertEquals(View.VISIBLE, sound.findViewById<View>(R.id.addonButton)!!.visibility)
            assertEquals(activity.getString(titles[i]), activity.findViewById<TextView>(R.id.tvTitle)!!.text)
            assertEquals(headers[i], shadowOf(activity.findViewById<ImageView>(R.id.ivCabecera)!!.drawable).createdFromResId)
            // Each page sets four colours: the page colour on the background, the tab colour on
            // the volume row, main bar and status bar, and a rounded style on both tab bars.
            assertEquals(colour(colours[i]), bg(R.id.back))
            assertEquals(colour(tabColours[i]), bg(R.id.ll_sysVol))
            assertEquals(colour(tabColours[i]), bg(R.id.tab_main))
            assertEquals(colour(tabColours[i]), activity.window.statusBarColor)
            assertEquals(tabStyles[i], bgRes(R.id.tab_layout))
            assertEquals(tabStyles[i], bgRes(R.id.tab_control))
        }
        // Moving the pager directly, as a swipe does, moves the tab and the title along with it.
        pager.currentItem = 3
        idle()
        assertEquals(3, tab(R.id.tab_layout).selectedTabPosition)
        assertEquals(activity.getString(R.string.page_title_rain), activity.findViewById<TextView>(R.id.tvTitle)!!.text)
    }

    /**
     * The main bar's second tab holds the sleep timer. It shows an icon when idle and the
     * remaining time while counting.
     */
    private fun timerTab() = tab(R.id.tab_main).getTabAt(1)!!

    /**
     * The picker opens at 00:00 in 24-hour mode every time. Accept starts the countdown and closes
     * the dialog.
     */
    private fun setTimer(hour: Int, minute: Int) {
        timerTab().select()
        idle()
        val timerDialog = dialog()
        val picker = timerDialog.findViewById<TimePicker>(R.id.timePicker)!!
        assertTrue(picker.is24HourView)
        assertEquals(0, picker.hour)
        assertEquals(0, picker.minute)
        picker.hour = hour
        picker.minute = minute
        timerDialog.findViewById<View>(R.id.btnAceptar)!!.performClick()
        idle()
        assertFalse(timerDialog.isShowing)
    }

    @Test
    fun sleepTimerCountsDownOnTheTabAndStopsAllAtZero() {
        start()
        button(waves).performClick()
        assertTrue(waves.playing)
        setTimer(0, 2)
        // The first tick comes a few ms after Accept, so it may already read a second less.
        assertTrue(timerTab().text in setOf("02:00", "01:59"))
        // While counting, the tab shows text instead of its icon.
        assertNull(timerTab().icon)
        // After 61 of 120 seconds, 59 or 58 seconds remain, and the sound still plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(timerTab().text in setOf("00:59", "00:58"))
        assertTrue(waves.playing)
        // After another minute the count reaches zero. Every sound stops, the text clears and the
        // icon returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertFalse(waves.playing)
        assertEquals("", timerTab().text.toString())
        assertNotNull(timerTab().icon)
    }

    @Test
    fun sleepTimerAtZeroStartsNoneAndCancelStopsARunningOne() {
        start()
        // A time of 0:00 starts nothing. The icon stays and no tick writes text even after 2
        // seconds.
        setTimer(0, 0)
        assertNotNull(timerTab().icon)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("", timerTab().text.toString())

        setTimer(1, 30)
        // From one hour up the text carries hours, so 1:30 reads 01:30:00.
        assertTrue(timerTab().text in setOf("01:30:00", "01:29:59"))
        timerTab().select() // the selected tab again: reselected
        idle()
        val timerDialog = dialog()
        // Cancel on the reselected tab stops the running count, and 5 seconds later no tick has
        // brought the text back.
        timerDialog.findViewById<View>(R.id.btnCancel)!!.performClick()
        assertFalse(timerDialog.isShowing)
        assertEquals("", timerTab().text.toString())
        assertNotNull(timerTab().icon)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("", timerTab().text.toString())
    }

    /**
     * Builds a single-pointer event at x 1 and the given y, with the same down time and event
     * time.
     */
    private fun touch(v: View, action: Int, y: Float) {
        val t = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(t, t, action, 1f, y, 0)
        v.dispatchTouchEvent(event)
    }

    @Test
    fun aboutDialogOpensItsSixLinksAndClosesOnASwipeDown() {
        start()
        tab(R.id.tab_main).getTabAt(3)!!.select()
        idle()
        val about = dialog()
        assertTrue(about.isShowing)
        // The about dialog sits at the bottom of the window.
        assertEquals(Gravity.BOTTOM, about.window!!.attributes.gravity)
        val links = listOf(R.id.tv_about, R.id.tv_eula, R.id.tv_privacy, R.id.tv_credits, R.id.tv_apps, R.id.tv_rate)
            .map { browse(about.findViewById(it)!!) }
        // All six links start views with six different addresses.
        assertEquals(6, links.toSet().size)
        val decor = about.window!!.decorView
        // A downward drag of 140 px leaves the dialog open, and one of 160 px closes it, so the
        // closing distance lies between the two.
        touch(decor, MotionEvent.ACTION_DOWN, 100f)
        touch(decor, MotionEvent.ACTION_UP, 240f)
        assertTrue(about.isShowing)
        touch(decor, MotionEvent.ACTION_DOWN, 100f)
        touch(decor, MotionEvent.ACTION_UP, 260f)
        assertFalse(about.isShowing)
    }

    /**
     * Opens a page's info dialog through its btnNoiseInfo button. It checks that each link opens
     * its own address while the dialog stays open, then closes the dialog with btnClose.
     */
    private fun infoDialogOf(page: Int, links: List<Int>) {
        tab(R.id.tab_layout).getTabAt(page)!!.select()
        idle()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)!!
        val fragment = pager.adapter!!.instantiateItem(pager, page) as androidx.fragment.app.Fragment
        fragment.requireView().findViewById<View>(R.id.btnNoiseInfo)!!.performClick()
        val info = dialog()
        assertTrue(info.isShowing)
        assertEquals(links.size, links.map { browse(info.findViewById(it)!!) }.toSet().size)
        assertTrue(info.isShowing)
        info.findViewById<View>(R.id.btnClose)!!.performClick()
        assertFalse(info.isShowing)
    }

    @Test
    fun noiseAndBineuralInfoDialogsOpenTheirLinksAndClose() {
        start()
        // Page 9 is noise and page 10 is binaural, matching the tab order checked above.
        infoDialogOf(9, listOf(R.id.btnArticleNoise, R.id.btnLink))
        infoDialogOf(10, listOf(R.id.btnArticle1, R.id.btnArticle2, R.id.btnArticle3, R.id.btnLink))
    }

    @Test
    fun volumeSliderAndMusicStreamFollowEachOtherWhileInFront() {
        val audio = RuntimeEnvironment.getApplication()
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Set before start, so the slider must pick up 4 when the activity builds.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        start()
        val slider = activity.findViewById<SeekBar>(R.id.volumenSystem)!!
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.max)
        assertEquals(4, slider.progress)
        // A drag: the slider reports a user change.
        val y = slider.height / 2f
        val t = SystemClock.uptimeMillis()
        // A touch drag from 10% to 90% of the width is a user change, so the stream volume follows
        // the new progress.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to slider.width * 0.1f,
                MotionEvent.ACTION_MOVE to slider.width * 0.5f, MotionEvent.ACTION_MOVE to slider.width * 0.9f,
                MotionEvent.ACTION_UP to slider.width * 0.9f))
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        assertTrue(slider.progress > 4)
        assertEquals(slider.progress, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // The system volume changes while the app is in front.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0)
        // The app watches Settings.System for changes. Notifying that URI while in front makes the
        // slider read the stream's new value of 2.
        activity.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
        idle()
        assertEquals(2, slider.progress)
        // In the background the observer is gone.
        controller.pause()
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0)
        activity.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
        idle()
        assertEquals(2, slider.progress)
    }
}
