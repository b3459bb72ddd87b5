/*
 * Drives one looping sound add-on: a toggle button starts or stops a LoopMediaPlayer, a seek bar
 * sets its volume, and each change is reported to a host through OnFragmentInteractionListener.
 * The playing flag and initVol outlive the view, so onCreateView rebuilds the button, icon and
 * seek bar from them. The host can also control the sound from outside through play, pause, stop,
 * playFromFav and modifyVolumen. initMe must run before a click starts the sound or startSound is
 * called, because both assert that the listener is non-null.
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

// the fragment initialization parameters
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Ohm : Fragment() {
    lateinit var button: LinearLayout
    var playing: Boolean = false
    var sound: LoopMediaPlayer? = null
    var fragmentCreated = false
    /**
     * Set only by stop(), so that stopSound skips removefromList; stopSound then clears it again.
     */
    var isFromTab = false
    val name = "Ohm"

    val icon_playing = R.drawable.ohm_on
    val icon_not_playing = R.drawable.ohm_off

    val file_sound = R.raw.ohm
    val this_layout = R.layout.addons_ohm
    val this_color_page = R.color.colorAsia
    /**
     * Volume in the 0 to 1 range, shared by the player and the seek bar, which shows it as
     * progress 0 to 100; the default 0.5 appears as 50.
     */
    var initVol = 0.5f
    /**
     * A start is refused only when the host reports more than 9 sounds: with 9 active a new one
     * still starts, and with 10 the host's toast is shown instead.
     */
    val numMaxOfSounds = 9
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    lateinit var seekBar: SeekBar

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
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // Each new view starts from the layout defaults, so its look is set here from playing.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)

            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)

            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener{
            if (!playing) {



                if (listener!!.numOfSounds()> numMaxOfSounds) { listener?.showToastNumMax() } else { startSound() }


            } else {
                stopSound()

            }

        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // The progress is set in a posted runnable so that it runs after the view is attached.
        // Because fromUser is false for this change, the listener below does not write it back
        // into initVol.
        view.post(

            object : Runnable {
                override fun run() {
                    view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
                }
            }
        )
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags change the volume, so progress set by this class does not
                    // feed back. For example, progress 73 gives 0.73 on both channels and becomes
                    // the volume for the next startSound.
                    if (fromUser) {
                        val volume = progress / 100.0f
                        sound?.setVolume(volume, volume)
                        initVol = volume

                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            }
        )

        // Tints the button with the page color while it is pressed and clears the tint on release
        // or cancel.
        view.findViewById<LinearLayout>(R.id.addonButton)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(
                                resources.getColor(this_color_page),
                                PorterDuff.Mode.SRC_ATOP
                            )
                            v.invalidate()
                        }
                        MotionEvent.ACTION_UP -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener set above
                    // still gets the tap.
                    return false
                }
            })

        return view
    }


    /**
     * A new player is created at the current initVol on every start. If the host is paused, the
     * sound is started and then paused at once, so it stays in step with the others.
     */
    fun startSound() {
        sound = LoopMediaPlayer.create(context, file_sound, initVol)

        sound?.start()

        if (listener!!.checkPause()) {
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
     * Releases the player and resets the UI. The host's list entry is removed unless the stop came
     * through stop(); after that the host is asked to hide its control and notification.
     */
    fun stopSound() {sound?.stop()

        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)

        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if (!isFromTab){ listener?.removefromList(name) }
        isFromTab=false
        listener?.hideControl()
        listener?.hideNotification()
    }


    fun pause() {
        sound?.pause()

    }

    fun play() {
        sound?.start()
    }

    fun stop() {
        // Without a view, the player is released without touching the UI or the host. Otherwise
        // the full stopSound path runs with isFromTab set.
        if (!fragmentCreated){
            sound?.stop()

            sound?.reset()
            sound?.release()
            playing = false
        } else { isFromTab=true
            stopSound()
        }

    }

    /**
     * Starts playback with the passed context and volume, without touching views, the host's pause
     * check or the sound limit, then registers the sound with the host.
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
     * Needs a built view, since seekBar is a lateinit set in onCreateView. The progress is written
     * after startSound, so vol 0.3 shows as progress 30.
     */
    fun playFromFavInView(vol: Float) {

        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol

        startSound()
        seekBar.progress = (vol * 100).toInt()

    }

    /**
     * Sets the host as listener; a context that does not implement the interface is rejected with
     * a RuntimeException.
     */
    fun initMe(context: Context) {

        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

    }

    fun modifyVolumen(newVol: Float) {
        initVol = newVol

        sound?.setVolume(newVol, newVol)
        // seekBar is read only once a view exists, because reading the lateinit before
        // onCreateView would throw.
        if (fragmentCreated) {seekBar.progress = (newVol * 100).toInt()}
    }

    /**
     * Callbacks the host provides: the shared control, its notification, the list of active sound
     * names, the global pause state and the count of running sounds.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean
        fun showToastNumMax()
        fun showNotification()
        fun hideNotification()
        fun numOfSounds(): Int
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Ohm.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Ohm().apply {
                // The arguments go into the fragment's bundle, so onCreate can read them back as
                // param1 and param2, also after the system recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
