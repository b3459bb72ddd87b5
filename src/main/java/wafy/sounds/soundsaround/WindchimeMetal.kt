/*
 * Plays one looping sound and toggles it from a single button, with a seek bar that sets its
 * volume in hundredths. The state lives in playing, sound and initVol, and the host also drives it
 * from outside through stop, pause, play, playFromFav and modifyVolumen, with or without a view.
 * initMe must run before any tap or startSound, because only initMe sets listener and several
 * calls dereference it with !!. Each start and stop reports to the listener, so the host can keep
 * its list of active names, its controls and its notification in step.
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
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [WindchimeMetal.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [WindchimeMetal.newInstance] factory method to
 * create an instance of this fragment.
 */
class WindchimeMetal : Fragment() {

    private var param1: String? = null

    private var param2: String? = null

    private var listener: OnFragmentInteractionListener? = null

    val name: String = "WindchimeMetal"
    val icon_playing: Int = R.drawable.windchime_on
    val icon_not_playing: Int = R.drawable.windchime_off
    val file_sound: Int = R.raw.windchime_metal
    val this_layout: Int = R.layout.addons_windchime_metal
    val this_color_page: Int = R.color.colorWind
    /**
     * Volume from 0.0 to 1.0, kept across stops; the seek bar shows it times 100, so 0.5 appears
     * as progress 50.
     */
    var initVol : Float = 0.5f
    /**
     * A tap starts the sound only while the listener's numOfSounds() is at most 9; at 10 or more
     * it shows the limit toast instead.
     */
    val numMaxOfSounds:Int = 9

    var playing: Boolean = false



    var sound: LoopMediaPlayer? = null
    /**
     * Set by stop() just before it calls stopSound(), so that one stop leaves the listener's list
     * alone; stopSound always clears it afterwards.
     */
    var isFromTab = false
    /**
     * True once onCreateView has run; stop and modifyVolumen check it to decide whether the view
     * and seekBar can be touched.
     */
    var fragmentCreated = false

    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar


    /**
     * Must be called with the host activity before any playback path that uses listener!!; any
     * other context throws.
     */
    fun initMe(context: Context){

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
        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)


        // Draws the button from the current playing flag, so a recreated view matches a player
        // that kept running meanwhile.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(View.OnClickListener {
            if (playing == false) {
                if (listener!!.numOfSounds() > numMaxOfSounds) {
                    listener?.showToastNumMax()
                } else {
                    startSound()
                }
            } else {
                stopSound()
            }
        })


        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Deferred to the view's message queue rather than set at once, and applied as initVol
        // times 100.
        view.post(Runnable {
            view.findViewById<SeekBar>(R.id.addonVolumen)
                .setProgress((initVol * 100).toInt())
        })
        view.findViewById<SeekBar>(R.id.addonVolumen)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                    // Only user drags change the volume; programmatic setProgress calls from
                    // modifyVolumen and playFromFavInView skip this. For example, a drag to 30
                    // gives 0.3 on both channels.
                    if (fromUser) {
                        val vol = progress.toFloat() / 100.0f
                        if (sound != null) {
                            sound?.setVolume(vol, vol)
                        }
                        initVol = vol
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }

            })


        // Used For Icon Effect


        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_DOWN ->
                    {
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still gets
                // the tap; this listener only tints the background while the finger is down.
                return false
            }
        })

        return view
    }



    /**
     * Builds a new player at initVol on each start; when the host reports a paused state, it
     * starts and then pauses at once, so it joins the paused set.
     */
    fun startSound() {
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if (listener!!.checkPause()) {
            sound?.pause()
        }

        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.VISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)
            ?.setBackgroundResource(R.drawable.border)

        listener?.showControl()

        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Stops, resets and releases the player, resets the button, and drops the name from the
     * listener's list unless isFromTab is set.
     */
    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()

        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.INVISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)
            ?.setBackgroundResource(R.drawable.border_outfill)
        if (isFromTab == false) {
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
     * Host-side stop. Without a created view, it only releases the player and clears playing, with
     * no listener calls. With a view, it goes through stopSound but keeps the list entry.
     */
    fun stop() {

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
     * Starts with no view and no check of the sound limit or of checkPause, and reports to the
     * listener just as startSound does.
     */
    fun playFromFav(ctx: Context,vol:Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()

        playing = true

        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }


    /**
     * Needs onCreateView to have run, because seekBar is lateinit.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol * 100).toInt())
    }

    /**
     * Applies the new volume at once and moves the seek bar to match when a view exists; for
     * example, 0.75 sets progress 75.
     */
    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated) {
            seekBar.setProgress((newVol * 100).toInt())

        }
    }


    companion object {

        private val ARG_PARAM1 = "param1"

        private val ARG_PARAM2 = "param2"

        /**
         * Stores both values in the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WindchimeMetal().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }


    /**
     * Host callbacks. numOfSounds gates new starts, checkPause decides the initial paused state,
     * and the list methods receive this fragment's name.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun checkPause(): Boolean
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showToastNumMax()
        fun numOfSounds(): Int
    }
}
