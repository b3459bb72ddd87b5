/*
 * Plays and stops one looping ambient sound and keeps a button, icon and volume slider in step
 * with whether it is playing. The host context must implement OnFragmentInteractionListener and be
 * passed to initMe first, because the host keeps the list of active sounds, the global pause
 * state, the control bar and the notification. Playback starts from the button (startSound), from
 * favourites with no view (playFromFav) or with a view (playFromFavInView). stop() either just
 * releases the player or runs the full stopSound, depending on whether a view was created. initVol
 * is shared state: it seeds each new player and the slider, and it is updated by user drags and
 * modifyVolumen.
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
 * Keys under which newInstance stores its two strings in the arguments bundle, which onCreate
 * reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * a simple [Fragment] subclass.
 * Use the [Ambulance.newInstance] factory method to
 * create an instance of this fragment.
 */

class Ambulance : Fragment() {

    /**
     * Set in onCreateView and never cleared here; stop() and modifyVolumen use it to tell whether
     * seekBar and the views exist.
     */
    var fragmentCreated: Boolean = false
    /**
     * Set by stop() just before it calls stopSound, so that stopSound skips removefromList;
     * stopSound then resets it to false.
     */
    var isFromTab: Boolean = false
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var playing: Boolean = false
    var sound: LoopMediaPlayer? = null

    // A VARIABLE THAT CHANGES DEPENDING ON THE ADDON
    val name: String = "Ambulance"
    /**
     * Per-sound resources; the rest of the class refers only to these fields, not to concrete ids.
     */
    val icon_playing: Int = R.drawable.ambulance_on
    val icon_not_playing: Int = R.drawable.ambulance_off
    val file_sound: Int = R.raw.ambulance
    val this_layout: Int = R.layout.addons_ambulance
    val this_color_page: Int = R.color.colorStreet
    /**
     * Volume from 0 to 1, shown on the slider as progress times 100, so 0.5 becomes 50.
     */
    var initVol: Float = 0.5f
    /**
     * Checked with a strict greater-than, so a start is allowed when numOfSounds() is 9 and
     * refused when it is 10.
     */
    val numMaxOfSounds = 9

    /**
     * Assigned in onCreateView; reading either field earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    /**
     * Must run before any click or startSound, because those dereference listener with !!. A
     * context that does not implement the interface throws a RuntimeException.
     */
    fun initMe(context: Context) {
        if (context is Ambulance.OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener")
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
        val rootView: View = inflater.inflate(this_layout, container, false)
        button = rootView.findViewById(R.id.addonButton)
        seekBar = rootView.findViewById(R.id.addonVolumen)

        // The view can be rebuilt while the sound keeps playing, so its look is derived from
        // playing rather than from a fixed default.
        if(playing==false) {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(playing==false){
                if (listener!!.numOfSounds()>numMaxOfSounds){
                    listener?.showToastNumMax()
                } else {
                    startSound()
                }
            } else {
                stopSound()
            }
        }

        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // Setting progress is posted to the view's queue, so the slider shows initVol once the
        // view is attached.
        rootView.post(Runnable {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt()) })

        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic setProgress calls (the post above, playFromFavInView,
                // modifyVolumen) also reach this callback, but they are ignored here. A drag to 73
                // sets the volume and initVol to 0.73.
                if (fromUser) {
                    val progress_float = progress/100.0f
                    sound?.setVolume(progress_float,progress_float)
                    initVol = progress_float
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Tint the button while it is pressed
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener { v, e ->
            when (e.action) {
                // Tints the background with the page colour on press and clears it on release or
                // cancel.
                MotionEvent.ACTION_DOWN -> {
                    v.background.setColorFilter(
                        resources.getColor(this_color_page),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    v.invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    v.background.clearColorFilter();
                    v.invalidate()
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.background.clearColorFilter();
                    v.invalidate()
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still toggles
            // playback.
            false
        }

        return rootView
    }

    fun startSound() {
        // Each start builds a new player at the current initVol.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // If the host reports a global pause, the player is started and then paused straight away;
        // play() later resumes it.
        if (listener!!.checkPause() == true) {
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        // Registers the sound's name with the host; stopSound removes it again unless stop()
        // started the stop.
        listener?.addtoList(name)
    }

    fun stopSound() {
        // The player is stopped, reset and released in that order, but the sound reference itself
        // is kept.
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if (!isFromTab) {
            listener?.removefromList(name)
        }
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    fun stop(){
        // With no view created, only the player and the playing flag change; there are no view
        // updates and no host callbacks.
        if (fragmentCreated == false) {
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
     * Starts playback without touching views. Unlike startSound, it does not consult checkPause
     * and does not check the sound limit.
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

    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        // seekBar is lateinit, so this needs onCreateView to have run already.
        seekBar.progress = (vol*100).toInt()
    }

    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        // seekBar exists only after onCreateView, so the slider is updated only when
        // fragmentCreated is true.
        if (fragmentCreated == true) {
            seekBar.progress = (newVol*100).toInt()
        }
    }

    /**
     * Callbacks the host must provide; numOfSounds and showToastNumMax back the sound limit
     * checked on click.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun numOfSounds(): Int
        fun showToastNumMax()

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Ambulance.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Ambulance().apply {
                // The strings go into the arguments bundle, which onCreate reads into param1 and
                // param2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
