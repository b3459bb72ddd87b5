/*
 * A fragment that toggles one looping sound. Tapping its button starts or stops a LoopMediaPlayer,
 * and a seek bar sets the volume. The host activity, through OnFragmentInteractionListener, is
 * told to add or remove the sound's name from its list and to show or hide controls and a
 * notification. initMe must run with the host before the button is used, or starting a sound
 * throws. playing, initVol and fragmentCreated keep state between view creation and the host's
 * direct calls (stop, playFromFav, modifyVolumen), which may arrive when no view was ever created.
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
 * [MotorBoat.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [MotorBoat.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MotorBoat : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set only by initMe, so it stays null if initMe is never called.
     */
    private var listener: OnFragmentInteractionListener? = null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    //sound
    var sound: LoopMediaPlayer? = null
    /**
     * True from startSound or playFromFav until stopSound or stop; it decides whether a click
     * starts or stops, and which icon and seek bar visibility onCreateView restores.
     */
    var playing = false

    /**
     * Set when onCreateView runs and never cleared; stop and modifyVolumen use it to decide
     * whether the view and seekBar exist.
     */
    var fragmentCreated = false
    /**
     * When true, stopSound skips removefromList; stop sets it and stopSound resets it to false.
     */
    var isFromTab = false


    //this sound
    val name="MotorBoat"
    val icon_playing=R.drawable.motor_boat_on
    val icon_not_playing=R.drawable.motor_boat_off
    val file_sound=R.raw.motor_boat
    val this_layout=R.layout.addons_motor_boat
    val this_color_page=R.color.colorBeach
    /**
     * Volume from 0 to 1, used for both channels; the seek bar shows it times 100, so 0.5f gives
     * progress 50.
     */
    var initVol=0.5f

    //num max of sounds playing
    val numMaxOfSounds=9




    /**
     * Throws RuntimeException when the given context does not implement the interface.
     */
    fun initMe(context: Context){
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
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentCreated=true
        // The visual state is rebuilt from playing, so a recreated view matches a sound that kept
        // running.
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton) as LinearLayout
        seekBar = view.findViewById(R.id.addonVolumen) as SeekBar
        if(!playing){
            (view.findViewById(R.id.addonVolumen) as SeekBar).visibility=View.INVISIBLE
            (view.findViewById(R.id.addonIcon) as ImageView).setImageResource(icon_not_playing)
            (view.findViewById(R.id.addonButton) as LinearLayout).setBackgroundResource(R.drawable.border_outfill)

        }else{
            (view.findViewById(R.id.addonVolumen) as SeekBar).visibility=View.VISIBLE
            (view.findViewById(R.id.addonIcon) as ImageView).setImageResource(icon_playing)
            (view.findViewById(R.id.addonButton) as LinearLayout).setBackgroundResource(R.drawable.border)

        }
        //button events
        (view.findViewById(R.id.addonButton) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!playing) {
                    if (listener == null) {
                        throw NullPointerException()
                    }
                    // With numMaxOfSounds at 9, a start goes through while the host counts 9 or
                    // fewer sounds; at 10 the host shows its toast instead.
                    if (listener!!.numOfSounds() > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    } else {
                        startSound()

                    }


                } else {
                    stopSound()

                }
            }
        })
        (view.findViewById(R.id.addonVolumen) as SeekBar).setPadding(2, 0, 2, 0)
        // Progress is set from initVol through a posted runnable; fromUser is false there, so the
        // change listener below leaves the player alone.
        view.post {
            (view.findViewById(R.id.addonVolumen) as SeekBar).progress= (initVol*100).toInt()


        }

        (view.findViewById(R.id.addonVolumen) as SeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags change the volume, e.g. progress 30 becomes 0.3f;
                    // programmatic progress sets skip this branch.
                    if (fromUser) {
                        val vol=progress/100f
                        sound?.setVolume(vol, vol)
                        initVol=vol

                    }


                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

        (view.findViewById(R.id.addonButton) as LinearLayout).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                // Tints the background with the page color while pressed and clears it on release
                // or cancel; returning false leaves the event unconsumed so the click listener
                // still fires.
                when(event.action) {

                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(resources.getColor(this_color_page),
                            PorterDuff.Mode.SRC_ATOP)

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
                return false
            }


        })

        return view
    }

    /**
     * The player starts at initVol and is paused at once if the host reports a global pause;
     * playing is still set to true.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        if(listener == null){
            throw NullPointerException()
        }
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing=true
        // view is null when no view exists, so these safe calls then skip the UI update.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        //aÃ±ado al array del padre
        listener?.addtoList(name)
    }

    /**
     * The player is stopped, reset and released in that order; the sound reference itself is kept.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing=false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // When reached through stop(), the name stays in the host's list.
        if(!isFromTab) {
            listener?.removefromList(name)
        }

        this.isFromTab=false

        listener?.hideControl()
        listener?.hideNotification()

    }

    fun pause()     {

        sound?.pause()
    }
    fun play(){

        sound?.start()
    }

    /**
     * Without a created view, only the player is torn down and the host is not notified; otherwise
     * stopSound runs with isFromTab set, so the list entry is kept.
     */
    fun stop(){
        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing=false
        }else{
            this.isFromTab=true
            stopSound()
        }

    }

    /**
     * Starts playback without touching any view; unlike a click, it checks neither checkPause nor
     * numMaxOfSounds.
     */
    fun playFromFav(ctx: Context, vol: Float){
        this.initVol=vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing=true

        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        //aÃ±ado al array del padre
        listener?.addtoList(name)

    }
    /**
     * Needs the view: seekBar is lateinit and is assigned only in onCreateView.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol=vol
        startSound()
        seekBar.progress= (vol*100).toInt()

    }
    /**
     * Updates the player even when none exists yet, since initVol is reused by the next start; the
     * seekBar is touched only once fragmentCreated says onCreateView set it.
     */
    fun modifyVolumen(newVol:Float){
        initVol=newVol
        sound?.setVolume(initVol, initVol)
        if(fragmentCreated){
            seekBar.progress= (newVol*100).toInt()
        }

    }



    /**
     * Callbacks the host provides; addtoList and removefromList receive this fragment's name.
     */
    interface OnFragmentInteractionListener {
        fun numOfSounds(): Int
        fun checkPause():Boolean
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MotorBoat.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MotorBoat().apply {
                // These arguments are read back into param1 and param2 in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
