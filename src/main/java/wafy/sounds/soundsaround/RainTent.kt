/*
 * Shows one toggle tile for a single sound resource: tapping it creates a LoopMediaPlayer and
 * starts it, or stops it, and a seek bar sets its volume. The host activity, set as listener
 * through initMe, is told of every start and stop. It also supplies the sound count and the paused
 * state. Shared fields playing, initVol and fragmentCreated let the host drive playback through
 * playFromFav, modifyVolumen and stop before any view exists. onCreateView reads that state to
 * draw the matching icon, background and seek bar. Volume is held as a 0–1 float and shown on the
 * seek bar as 0–100.
 */
package wafy.sounds.soundsaround

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment

class RainTent : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    var sound: LoopMediaPlayer? = null

    val name = "RainTent"

    val icon_playing = R.drawable.rain_tent_on
    val icon_not_playing = R.drawable.rain_tent_off
    val file_sound = R.raw.rain_tent
    val this_layout = R.layout.addons_rain_tent
    val this_color_page = R.color.colorRain


    lateinit var seekBar: SeekBar
    lateinit var button: LinearLayout
    /**
     * Volume in the range 0 to 1, kept across view recreation; the seek bar shows it times 100, so
     * 0.5 appears as progress 50.
     */
    var initVol = 0.5f
    var playing = false
    /**
     * Set only by stop() so that stopSound skips removefromList; stopSound clears it again
     * afterwards.
     */
    var isFromTab = false
    /**
     * Set in onCreateView and never cleared here; stop and modifyVolumen use it to tell whether
     * the lateinit seekBar has been assigned.
     */
    var fragmentCreated = false
    /**
     * The click check uses >, so a start is refused only when the host reports more than 9: a
     * count of 10 shows the toast, while 9 still starts the sound.
     */
    val numMaxOfSounds = 9

    /**
     * Must run before the tile is tapped or startSound is called, since both throw
     * NullPointerException while listener is null; a context that lacks the interface is rejected
     * with RuntimeException.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            param1 = arguments!!.getString(ARG_PARAM1)
            param2 = arguments!!.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)

        button = view!!.findViewById(R.id.addonButton)
        seekBar = view!!.findViewById(R.id.addonVolumen)

        // Playback may already have begun through playFromFav before this view existed, so the
        // tile is drawn from playing rather than assumed idle.
        if (!playing) {
            view!!.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view!!.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            view!!.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view!!.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }


        // if the sound is not playing
        // then it click the listener and start reproducing the sound
        view!!.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!playing) {
                    if (listener == null) {
                        throw NullPointerException()
                    } else {
                        if (listener!!.numOfSounds() > numMaxOfSounds) {
                            listener!!.showToastNumMax()
                        } else {
                            startSound()
                        }
                    }

                } else {
                    stopSound()
                }
            }
        })

        view!!.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // Posted to the view's queue, so it runs after this method returns. A progress set from
        // code reports fromUser as false, so the change listener does not reapply the volume.
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())
            }
        })
        view!!.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress maps straight to player volume, for example 37 becomes 0.37 on both
                    // channels, and is remembered in initVol even when no player exists yet.
                    val vol = progress / 100f

                    if (sound != null) {
                        sound!!.setVolume(vol, vol)
                    }
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Tints the tile while it is pressed; returning false lets the same touch still reach the
        // click listener.
        view!!.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return false
            }
        })

        return view

    }


    fun startSound() {
        // A new player is created on each start at the current initVol; if the host reports a
        // paused state, it is paused right away but still counted as playing.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        if (sound != null)
            sound!!.start()

        if (listener == null) {
            throw NullPointerException()
        } else {
            if (listener!!.checkPause()) {
                if (sound != null)
                    sound!!.pause()
            }
        }

        playing = true


        // The view is null before onCreateView or after it is destroyed, so each widget update is
        // guarded.
        if (view != null) {
            val seek = view!!.findViewById<SeekBar>(R.id.addonVolumen)
            if (seek != null)
                seek.visibility = View.VISIBLE
        }
        if (view != null) {
            val ic = view!!.findViewById<ImageView>(R.id.addonIcon)
            if (ic != null)
                ic.setImageResource(icon_playing)
        }
        if (view != null) {
            val but = view!!.findViewById<LinearLayout>(R.id.addonButton)
            if (but != null)
                but.setBackgroundResource(R.drawable.border)
        }



        // Shows the host's controls and notification and adds this sound's name to the host's
        // list.
        if (listener != null) {
            listener!!.showControl()
            listener!!.showNotification()
            listener!!.addtoList(name)
        }

    }

    fun stopSound() {
        if (sound != null) {
            sound!!.stop()
            sound!!.reset()
            sound!!.release()
        }

        playing = false
        if (view != null) {
            val seek = view!!.findViewById<SeekBar>(R.id.addonVolumen)
            if (seek != null)
                seek.visibility = View.INVISIBLE
        }
        if (view != null) {
            val ic = view!!.findViewById<ImageView>(R.id.addonIcon)
            if (ic != null)
                ic.setImageResource(icon_not_playing)
        }
        if (view != null) {
            val but = view!!.findViewById<LinearLayout>(R.id.addonButton)
            if (but != null)
                but.setBackgroundResource(R.drawable.border_outfill)
        }

        // A stop that came through stop() leaves the host's list alone; only a tap on the tile
        // removes the name.
        if (!isFromTab && listener != null ) {
            listener!!.removefromList(name)
        }


        isFromTab = false
        if (listener != null) {
            listener!!.hideControl()
            listener!!.hideNotification()
        }

    }


    /**
     * Only the player is paused; playing and the tile's look are left unchanged.
     */
    fun pause() {
        if (sound != null)
            sound!!.pause()
    }

    fun play() {
        if (sound != null)
            sound!!.start()
    }

    /**
     * If no view was ever created, the player is released and the flag cleared without calling the
     * listener; otherwise the full stopSound runs with list removal suppressed.
     */
    fun stop() {
        if (!fragmentCreated) {
            if (sound != null) {
                sound!!.stop()
                sound!!.reset()
                sound!!.release()
            }
            playing = false
        } else {
            isFromTab = true // indicates no to delete from view list
            stopSound()
        }
    }


    /**
     * The host contract: numOfSounds enforces the cap, checkPause decides whether a new sound
     * starts paused, and the rest mirror start and stop in the host's UI.
     */
    interface OnFragmentInteractionListener {
        fun checkPause(): Boolean

        fun showControl()
        fun hideControl()

        fun addtoList(element: String)
        fun removefromList(element: String)

        fun showNotification()
        fun hideNotification()

        fun numOfSounds(): Int

        fun showToastNumMax()
    }


    /**
     * Starts playback with the passed ctx and does not check the sound cap or the paused state. It
     * touches no views, so it works before onCreateView.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)

        if (sound != null)
            sound!!.start()

        playing = true

        Log.d("STAAAAART", "FAAV")

        if (listener != null) {
            listener!!.showControl()
            listener!!.showNotification()
            listener!!.addtoList(name)
        }
    }

    /**
     * Needs onCreateView to have run, because seekBar is lateinit; progress is set after
     * startSound so the bar matches vol.
     */
    fun playFromFavInView(vol: Float) {

        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((initVol * 100).toInt())
    }

    /**
     * Updates a running player and the stored volume; the seek bar is touched only once the view
     * has been created.
     */
    fun modifyVolumen(vol: Float) {
        initVol = vol
        if (sound != null)
            sound!!.setVolume(vol, vol)
        if (fragmentCreated)
            seekBar.setProgress((initVol * 100).toInt())
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Packs both strings into the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): RainTent {
            val fragment = RainTent()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
