/*
 * A fragment that switches one looping sound on and off, showing a volume slider and a lit icon
 * while it plays and reporting each start and stop to its host through
 * OnFragmentInteractionListener. The host must be attached with initMe before any click or
 * startSound, because those paths dereference the listener with !!. stop and playFromFav can run
 * the player when the fragment has no view, and fragmentCreated tells the other methods whether
 * views exist to update. Volume is held in initVol as a 0–1 fraction and shown on the slider as
 * 0–100.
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
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WavesSmall : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    lateinit var seekBar: SeekBar
    lateinit var button: LinearLayout
    var sound: LoopMediaPlayer? = null
    /**
     * True between a start (startSound or playFromFav) and a stop (stopSound or stop);
     * onCreateView reads it to rebuild the icon, border and slider visibility.
     */
    var playing = false
    /**
     * Set by stop just before stopSound so that one call skips removefromList; stopSound clears it
     * again.
     */
    var isFromTab = false
    /**
     * Set in onCreateView and not reset in this class; stop and modifyVolumen use it to decide
     * whether views and seekBar exist.
     */
    var fragmentCreated = false
    val name = "WavesSmall"
    val icon_playing = R.drawable.waves_small_on
    val icon_not_playing = R.drawable.waves_small_off
    val file_sound = R.raw.waves_small
    val this_layout = R.layout.addons_waves_small
    val this_color_page = R.color.colorBeach
    /**
     * Slider position is this times 100, so the default 0.5 shows as 50.
     */
    var initVol = 0.5f
    /**
     * A click starts playback only while the host reports at most 9 sounds; at 10 it shows the
     * limit toast instead.
     */
    val numMaxOfSounds = 9

    /**
     * Throws unless the context implements the listener interface.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /*
     *  LIFECYCLE
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        fragmentCreated = true

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(this_layout, container, false)

        button = rootView.findViewById(R.id.addonButton)
        seekBar = rootView.findViewById(R.id.addonVolumen)

        //  INITIALIZE
        if (!playing) { //  SOUND IS NOT PLAYING

            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        } else {    //  SOUND IS PLAYING

            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)

        }

        //  BUTTONS
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {

                if(!playing) {  //  PLAY

                    if(listener!!.numOfSounds() > numMaxOfSounds) {

                        listener?.showToastNumMax()

                    } else {

                        startSound()

                    }

                } else {    //  STOP

                    stopSound()

                }
            }
        })

        //  SEEKBAR
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // Posted so the progress is set on a later UI-thread pass rather than during inflation.
        rootView.post(object : Runnable {
            override fun run() {
                rootView.findViewById<SeekBar>(R.id.addonVolumen).progress = (100*initVol).toInt()
            }
        })
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Only user drags change the volume, so progress set in code does not call
                // setVolume again; progress 75 gives 0.75 on both channels and is kept in initVol.
                if(fromUser) {

                    val vol = progress/100f
                    sound?.setVolume(vol, vol)
                    initVol = vol

                }

            }
            
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }
            
            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        //  TOUCH LISTENER
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                when (event?.action) {

                    MotionEvent.ACTION_DOWN -> {

                        // Tints the button while pressed and clears the tint on release or cancel;
                        // onTouch returns false so the click listener still receives the event.
                        v?.background?.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v?.invalidate()

                    }

                    MotionEvent.ACTION_UP -> {

                        v?.background?.clearColorFilter()
                        v?.invalidate()

                    }

                    MotionEvent.ACTION_CANCEL -> {

                        v?.background?.clearColorFilter()
                        v?.invalidate()

                    }
                }

                return false

            }
        })

        return rootView

    }

    /**
     * Callbacks the host activity provides; numOfSounds feeds the limit check and checkPause
     * decides whether a new sound starts paused.
     */
    interface OnFragmentInteractionListener { //  LISTENER INTERFACE WITH THE ACTIVITY

        fun addtoList(element: String)

        fun removefromList(element: String)

        fun showControl()

        fun hideControl()

        fun showNotification()

        fun hideNotification()

        fun showToastNumMax()

        fun checkPause(): Boolean

        fun numOfSounds(): Int

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): WavesSmall {
            // Stores both strings as arguments so onCreate can read them.
            return WavesSmall().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
        }
    }

    //  SOUND ACTIONS

    fun startSound() {  //  PLAY

        // CREATE PLAYER
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        // A new player is created and started on each call, at the current initVol.
        sound?.start()

        //  CHECK MEDIA

        if(listener!!.checkPause()) {   //  MUSIC PLAYING

            // If the host reports a pause, the sound is held paused but still counts as playing
            // and is still added to the host's list.
            sound?.pause()

        }

        playing = true

        // Safe calls because view is null when the fragment has no view.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    fun stopSound() {   //  STOP

        // RELEASE PLAYER
        sound?.stop()
        // Stop, reset and release run in that order, so the player cannot be started again;
        // startSound creates a new one.
        sound?.reset()
        sound?.release()

        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // A stop started from the controller or a tab skips removefromList.
        if(!isFromTab) listener?.removefromList(name)
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()

    }

    //  ACTIONS FROM THE CONTROLER & TABS
    fun pause() {   //  PAUSE

        sound?.pause()

    }

    fun play() {    //  RESUME

        sound?.start()

    }

    /**
     * Without a view it only releases the player and clears playing; with a view it goes through
     * stopSound so the button is updated too.
     */
    fun stop() {    //  STOP FROM THE BUTTON OF THE CONTROLLER OR THE TABS

        if(!fragmentCreated) {  // FRAGMENT NO CREATED -> NOT APPEARING ON THE FRAGMENT PAGE (BUTTON DO NOT APPEAR ON LAYOUT)

            // RELEASE PLAYER
            sound?.stop()
            sound?.reset()
            sound?.release()

            playing = false

        } else {    //  FRAGMENT CREATED -> NEED TO CHANGE THE VIEWS
            isFromTab = true
            stopSound()
        }


    }

    /**
     * Starts playback from a caller-supplied context without touching any view, then notifies the
     * host the same way startSound does.
     */
    fun playFromFav(ctx: Context, vol: Float) { //  PLAY FROM THE FAVOURITE TAB

        initVol = vol
        // CREATE PLAYER
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()

        playing = true


        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    /**
     * initVol is set first so startSound creates the player at vol; the direct seekBar access
     * needs onCreateView to have run.
     */
    fun playFromFavInView(vol: Float) {

        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()

    }

    /**
     * Sets one volume on both channels; 0.3 becomes slider 30, and the slider is updated only once
     * views exist.
     */
    fun modifyVolumen(newVol: Float) {  //  ABSOLUTE VOLUMEN (ALL AUDIOS CHANGE INV THE SAME VALUE)

        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated) seekBar.progress = (newVol*100).toInt()

    }

}
