/*
 * Plays one looping keyboard sound and shows whether it is on: tapping the button starts or stops
 * a LoopMediaPlayer, the seek bar sets its volume, and the host, reached through
 * OnFragmentInteractionListener, is told so it can update its list of active sounds, its controls
 * and its notification. The playing, initVol and sound fields outlive the view, so onCreateView
 * redraws whatever state they hold. initMe must be called with the host before any click or
 * startSound, since both dereference listener with !!. playFromFav, stop and modifyVolumen can
 * drive the sound with no view, using fragmentCreated to decide whether view fields exist.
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

/**
 * Argument keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Keyboard : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener : OnFragmentInteractionListener? = null
    val name: String = "Keyboard"
    val icon_playing: Int = R.drawable.keyboard_on
    val icon_not_playing: Int = R.drawable.keyboard_off
    val file_sound: Int = R.raw.keyboard
    val this_layout: Int = R.layout.addons_keyboard
    val this_color_page: Int = R.color.colorHouse
    /**
     * Volume from 0 to 1, shown on the seek bar as 0 to 100, so 0.5 appears as progress 50.
     */
    var initVol: Float = 0.5f
    var sound : LoopMediaPlayer? = null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var playing: Boolean = false
    /**
     * Set on the first onCreateView and never cleared here, so it marks that the lateinit seekBar
     * and button have been assigned.
     */
    var fragmentCreated: Boolean = false
    // Set when the sound is stopped from outside, so it is not removed from the list
    var isFromTab: Boolean = false
    /**
     * A start is refused only when the host reports more than this count, so with 9 sounds already
     * playing, 9 > 9 is false and a tenth still starts.
     */
    val numMaxOfSounds: Int = 9

    /**
     * Throws a RuntimeException when the context does not implement the listener, leaving listener
     * null.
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
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(this_layout, container, false)

        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // Rebuilds the icon, background and seek bar from playing, because the sound may have been
        // started or stopped while no view existed.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing) {
                if (listener!!.numOfSounds() > numMaxOfSounds) {
                    listener?.showToastNumMax()
                } else {
                    startSound()
                }
            } else {
                stopSound()
            }
        }

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Posting defers setProgress until the view is laid out; the change arrives with fromUser
        // false, so it leaves the volume alone.
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change volume here, because the code that sets progress
                // itself has already updated initVol and the player.
                if (fromUser) {
                    val volume = progress / 100.0f
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Tints the button with the page colour while pressed and clears it on release or cancel;
        // returning false lets the click listener still fire.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                when(motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view!!.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        view!!.background.clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view!!.background.clearColorFilter()
                        view.invalidate()
                    }
                }
                return false
            }
        })

        return view
    }

    /**
     * Creates a new player on each start; if the host reports a pause, the sound is started and
     * paused at once so it resumes with the others. The view?. calls do nothing when no view
     * exists.
     */
    fun startSound() {
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()) {
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * isFromTab skips removefromList when the stop came through stop(), and it is cleared
     * afterwards so the next stop removes the name again.
     */
    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab) {
            listener?.removefromList(name)
        }
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause() {
        sound?.pause()
    }

    fun play() {
        sound?.start()
    }

    /**
     * Before any view was created, only the player is torn down and the host is not notified;
     * otherwise the full stopSound runs, flagged as coming from outside.
     */
    fun stop() {
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else {
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts without checking the host's pause state and without touching the view; the caller
     * supplies the context.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs onCreateView to have run, since seekBar is lateinit; for example, vol 0.8 gives
     * progress 80.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        this.startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * Updates the seek bar only after a view has been created, for example newVol 0.3 gives
     * progress 30.
     */
    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated) {
            seekBar.setProgress((newVol*100).toInt())
        }
    }

    /**
     * Callbacks the host must provide; initMe rejects a context without them.
     */
    interface OnFragmentInteractionListener {
        fun numOfSounds(): Int
        fun checkPause(): Boolean
        fun showControl()
        fun showNotification()
        fun hideControl()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showToastNumMax()
    }

    companion object {
        /**
         * Builds the fragment with both strings in its arguments bundle for onCreate to read.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Keyboard().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
