/*
 * Plays a looping creek sound as a toggle button with a volume seek bar, and keeps a host listener
 * informed of every start and stop. A click calls startSound or stopSound, and the host can also
 * drive playback through pause, play, stop, playFromFav, playFromFavInView and modifyVolumen.
 * These paths share the fields playing, initVol, sound, fragmentCreated and isFromTab, which also
 * decide how a newly inflated view looks. initMe must bind the listener before any click or
 * startSound, because both dereference it with !!.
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
/**
 * Keys for the arguments bundle that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [Creek.OnFragmentInteractionListener] interface
 * to handle interaction events.
 *
 */
class Creek : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    val name = "Creek"
    val icon_playing = R.drawable.creek_on
    val icon_not_playing = R.drawable.creek_off
    val file_sound = R.raw.creek
    val this_layout = R.layout.addons_creek
    val this_color_page = R.color.colorWater

    /**
     * Created by startSound or playFromFav; the stop paths call stop, reset and release on it, in
     * that order.
     */
    var sound: LoopMediaPlayer? = null
    lateinit var button : LinearLayout
    lateinit var seekBar: SeekBar
    /**
     * Decides whether a click starts or stops the sound, and which icon, background and seek bar
     * visibility onCreateView shows.
     */
    var playing = false
    /**
     * Set only by stop() for the stopSound call it makes; stopSound clears it again so that later
     * stops remove the list entry.
     */
    var isFromTab= false
    /**
     * Volume from 0 to 1, shared by the player and the seek bar (0 to 100); for example, 0.5 maps
     * to progress 50.
     */
    var initVol = 0.5f
    /**
     * A click starts the sound only when the host's count is not above this; a count of 9 still
     * starts, and 10 shows the limit toast.
     */
    val numMaxOfSounds = 9
    /**
     * Set in onCreateView and never cleared here; stop() and modifyVolumen read it to decide
     * whether the view and seekBar may be used.
     */
    var fragmentCreated = false

    /**
     * Throws RuntimeException when the context does not implement the listener interface, so the
     * host must implement it.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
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
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true
        // Inflate the layout for this fragment
        val view = inflater.inflate(this_layout, container, false)
        button = view!!.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)
        // Rebuilds the look from playing, so a view inflated while the sound runs shows the
        // playing icon and the visible seek bar.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility =  SeekBar.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility =  SeekBar.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!playing) {
                    if(listener!!.numOfSounds() > numMaxOfSounds) {
                        if (listener != null) {
                            listener!!.showToastNumMax()
                        }
                    }else {
                        startSound()
                    }
                }else{
                    stopSound()
                }
            }
        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Sets progress after the view is laid out; the cast truncates, so 0.555 becomes 55.
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
            }
        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags are handled here; the progress set by post, playFromFavInView and
                // modifyVolumen does not loop back to the player.
                if (fromUser) {
                    // Progress 75 gives 0.75 for both channels, and it is stored so the next
                    // created player starts at that volume.
                    val valor = progress / 100.0f
                    if (!(sound == null)) {
                        sound!!.setVolume(valor, valor)
                    }
                    initVol = valor
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the background while pressed; returning false lets the click
                        // listener still receive the tap.
                        view.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                        return false
                    }
                    MotionEvent.ACTION_UP -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                }
                return false
            }
        })
        return view
    }

    /**
     * Creates and starts the player, then pauses it if the host reports a pause, so a new sound
     * joins a paused mix; the UI updates are skipped when no view exists.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        if(sound!=null)
            sound!!.start()
        if(listener!!.checkPause()){
            if(sound!=null)
                sound!!.pause()
        }
        playing = true
        if(view!=null)
            if(view!!.findViewById<SeekBar>(R.id.addonVolumen)!=null)
                view!!.findViewById<SeekBar>(R.id.addonVolumen).visibility =  SeekBar.VISIBLE
        if(view!=null)
            if(view!!.findViewById<ImageView>(R.id.addonIcon)!=null)
                view!!.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
        if(view!=null)
            if(view!!.findViewById<LinearLayout>(R.id.addonButton)!=null)
                view!!.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        if(listener!=null)
            listener!!.showControl()
        if(listener!=null)
            listener!!.showNotification()
        if(listener!=null)
            listener!!.addtoList(name)
    }

    /**
     * Releases the player, resets the UI to its off state, and tells the listener to hide the
     * control and the notification.
     */
    fun stopSound(){
        if(sound!= null) {
            sound!!.stop()
        }
        if(sound!= null)
            sound!!.reset()
        if(sound!= null)
            sound!!.release()
        playing = false
        if(view!=null)
            if(view!!.findViewById<SeekBar>(R.id.addonVolumen)!=null)
                view!!.findViewById<SeekBar>(R.id.addonVolumen).visibility =  SeekBar.INVISIBLE
        if(view!=null)
            if(view!!.findViewById<ImageView>(R.id.addonIcon)!=null)
                view!!.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
        if(view!=null)
            if(view!!.findViewById<LinearLayout>(R.id.addonButton)!=null)
                view!!.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        // when stopped through stop(), the list entry is left to the caller
        if(!isFromTab){
            if(listener!=null)
                listener!!.removefromList(name)
        }
        isFromTab=false
        if(listener!=null)
            listener!!.hideControl()
        if(listener!=null)
            listener!!.hideNotification()
    }

    fun pause(){
        if(sound!= null) {
            sound!!.pause()
        }
    }

    fun play(){
        if(sound!= null) {
            sound!!.start()
        }
    }

    /**
     * Before any view exists, only the player is torn down, with no UI or listener calls;
     * otherwise it runs stopSound but leaves the list entry to the caller.
     */
    fun stop(){
        if(!fragmentCreated) {
            if (sound != null) {
                sound!!.stop()
            }
            if (sound != null)
                sound!!.reset()
            if (sound != null)
                sound!!.release()
            playing = false
        }else{
            isFromTab=true
            stopSound()
        }
    }

    /**
     * Starts with the given context and volume, without a view and without checking the host pause
     * state, while still notifying the listener like startSound.
     */
    fun playFromFav(ctx : Context, vol : Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        if(sound!=null)
            sound!!.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        if(listener!=null)
            listener!!.showControl()
        if(listener!=null)
            listener!!.showNotification()
        if(listener!=null)
            listener!!.addtoList(name)
    }

    /**
     * Needs onCreateView to have run, since seekBar is lateinit; initVol is set first because
     * startSound creates the player from it.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * Updates the stored and live volume, and moves the seek bar only once a view has been
     * created.
     */
    fun modifyVolumen(newVol : Float){
        initVol = newVol
        if(sound!= null) {
            sound!!.setVolume(initVol, initVol)
        }
        if(fragmentCreated)
            seekBar.progress = (initVol*100).toInt()
    }

    /**
     * Callbacks the host supplies: list bookkeeping by name, control and notification visibility,
     * the pause state and the current sound count.
     */
    interface OnFragmentInteractionListener {
        fun removefromList(element : String)
        fun addtoList(element : String)
        fun hideControl()
        fun showControl()
        fun checkPause() : Boolean
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
        fun numOfSounds(): Int
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Creek.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Creek().apply {
                // Stored as fragment arguments so that onCreate can read both strings back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
