/*
 * Click handler for the timer dialog's start button: it turns the picked hours and minutes into
 * milliseconds, replaces any running countdown and shows the remaining time as the text of the
 * second tab. When the countdown ends it calls stopAll and restores the timer icon there. The
 * timer and its values live in variables declared outside this class, so they persist between
 * clicks.
 */
package wafy.sounds.soundsaround

import android.app.AlertDialog
import android.os.CountDownTimer
import android.view.View
import android.widget.TimePicker
import com.google.android.material.tabs.TabLayout
import java.util.concurrent.TimeUnit

class StartTimerClickListener(private val activity: MainActivity, private val dialogView: View, private val timerDialog: AlertDialog):View.OnClickListener {

    override fun onClick(v: View?) {
        timerHour = dialogView.findViewById<TimePicker>(R.id.timePicker).currentHour.toLong() * 3600000

        timerMinute = dialogView.findViewById<TimePicker>(R.id.timePicker).currentMinute.toLong() * 60000

        // For example, 1 h 30 min gives 3600000 + 1800000 = 5400000 ms.
        finalTimer = timerHour + timerMinute
        // Cancelling first keeps only one countdown running when the dialog is used again.
        if(timerActive)
            timer.cancel()
        // A zero pick starts nothing: any previous timer is already cancelled and the tab goes
        // back to the icon.
        if(finalTimer != 0L) {
            timer = object : CountDownTimer(finalTimer, 1000) {
                override fun onFinish() {
                    stopAll(activity)
                    activity.findViewById<TabLayout>(R.id.tab_main).getTabAt(1)?.text = ""
                    activity.findViewById<TabLayout>(R.id.tab_main).getTabAt(1)?.setIcon(R.drawable.timer)
                }

                override fun onTick(millisUntilFinished: Long) {
                    val hms = String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                    // Leading zero groups are dropped: 45 min 30 s left gives 00:45:30 shown as
                    // 45:30, and 30 s left gives 00:00:30 shown as 00:30.
                    if(millisUntilFinished < (60000 * 60))
                    {
                        if(millisUntilFinished < (60000))
                            activity.findViewById<TabLayout>(R.id.tab_main).getTabAt(1)?.text = hms.replace("00:00","00")
                        else
                            activity.findViewById<TabLayout>(R.id.tab_main).getTabAt(1)?.text = hms.replace("00:","")
                    }
                    else
                        activity.findViewById<TabLayout>(R.id.tab_main).getTabAt(1)?.text = hms
                }
            }
            timer.start()
            timerActive = true
            // The icon is removed so the tab shows only the countdown text.
            activity.findViewById<TabLayout>(R.id.tab_main).getTabAt(1)?.setIcon(null)
        }
        else {
            activity.findViewById<TabLayout>(R.id.tab_main).getTabAt(1)?.text = ""
            activity.findViewById<TabLayout>(R.id.tab_main).getTabAt(1)?.setIcon(R.drawable.timer)
        }
        timerDialog.dismiss()
    }
}
