/*
 * Drives one looping ambient sound and its toggle tile: a button that starts or stops a
 * LoopMediaPlayer and a slider that sets its volume. Clicks go to startSound or stopSound, which
 * create or release the player, flip the playing flag, restyle the tile and report to the host
 * listener. The host can also drive the sound without the view through stop, playFromFav and
 * modifyVolumen, with fragmentCreated deciding whether the slider may be touched. initMe must run
 * before any click or startSound, because those dereference listener with !!. initVol carries the
 * volume between all these paths and the slider.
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

/**
 * A simple [Fragment] subclass.
 * Use the [Church.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Church : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned only by initMe, not when the fragment attaches, so it stays null until the host
     * calls that.
     */
    private var listener: OnFragmentInteractionListener? = null
    // set when the stop comes from the tab, so the sound is not removed from the list
    var isFromTab = false

    /**
     * A new player is created on every start and replaces the previous reference.
     */
    var sound: LoopMediaPlayer? = null
    val name: String = "Church"
    val icon_playing = R.drawable.church_on
    val icon_not_playing = R.drawable.church_off
    val file_sound = R.raw.church
    val this_layout = R.layout.addons_church
    val this_color_page = R.color.colorStreet
    /**
     * Volume as a fraction; the slider shows it times 100, so 0.5 appears as progress 50.
     */
    var initVol: Float = 0.5F
    var playing = false
    /**
     * A click starts a sound only when the host reports at most this many, so 9 active sounds
     * still allows a start while 10 shows the limit toast.
     */
    val numMaxOfSounds = 9
    /**
     * Set in onCreateView and never cleared here; while true, the lateinit button and seekBar are
     * initialised.
     */
    var fragmentCreated = false
    lateinit var button : LinearLayout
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
        // Inflate the layout for this fragment
        fragmentCreated = true
        val view1: View = inflater!!.inflate(this_layout, container, false)
        button = view1.findViewById(R.id.addonButton)
        seekBar = view1.findViewById(R.id.addonVolumen)
        // The tile is built from playing, so a view created after playFromFav already shows the
        // playing state.
        if (playing == false) {
            view1.findViewById<SeekBar>(R.id.addonVolumen).visibility =
                View.INVISIBLE
            view1.findViewById<ImageView>(R.id.addonIcon)
                .setImageResource(icon_not_playing)
            view1.findViewById<LinearLayout>(R.id.addonButton)
                .setBackgroundResource(R.drawable.border_outfill)
        } else {
            view1.findViewById<SeekBar>(R.id.addonVolumen).visibility =
                View.VISIBLE
            view1.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view1.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }


        view1.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (playing == false) {
                    if (listener!!.numOfSounds() > numMaxOfSounds){
                        listener?.showToastNumMax()
                    }
                    else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })
        view1.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // Posted so the progress is applied after the view is laid out, using whatever initVol
        // holds at that moment.
        view1.post(object : Runnable {
            override fun run() {
                view1.findViewById<SeekBar>(R.id.addonVolumen).progress =
                    (initVol * 100).toInt()
            }
        })
        view1.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume, so progress set in code (the post
                // above, modifyVolumen) does not feed back into the player.
                if (fromUser) {
                    // Progress 73 becomes volume 0.73 for both channels and is kept as the new
                    // initVol.
                    var volume = progress / 100.0f
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // tint the button with the page color while it is pressed
        view1.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action){
                    MotionEvent.ACTION_DOWN -> {
                        v!!.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v!!.invalidate()

                    }
                    MotionEvent.ACTION_UP ->{
                        v!!.background.clearColorFilter()
                        v!!.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL ->{
                        v!!.background.clearColorFilter()
                        v!!.invalidate()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the tint.
                return false
            }
        })
        return view1
    }

    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // When the host is globally paused, the new sound is paused at once but still counts as
        // playing and is still added to the list.
        if (listener!!.checkPause()){
            sound?.pause()
        }
        playing = true

        // Safe calls let this run when the fragment currently has no view.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility =
            View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility =
            View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // The flag is cleared right after use, so the next stop from the tile removes the entry
        // again.
        if (!isFromTab) listener?.removefromList(name)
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

    /**
     * Without a view only the player is released, with no listener calls; with a view the full
     * stopSound runs but keeps the list entry.
     */
    fun stop(){
        if (!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }
        else{
            isFromTab = true
            stopSound()
        }
    }
    /**
     * Starts with a caller-supplied context, without the pause check or any view updates; the
     * playing flag lets a later onCreateView draw the tile as active.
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
     * Needs onCreateView to have run, since seekBar is lateinit and is accessed directly.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        this.seekBar.progress = (vol * 100).toInt()
    }
    /**
     * Updates both the player and the stored volume; the slider is moved only when the view
     * exists, and that move is not from the user, so it does not loop back.
     */
    fun modifyVolumen (newVol: Float){
        initVol = newVol
        this.sound?.setVolume(newVol, newVol)
        if(fragmentCreated) {
            this.seekBar.progress = (newVol * 100).toInt()
        }
    }
    /**
     * Throws unless the given context implements the listener interface.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        /**
         * Entries are keyed by the fragment's name, passed on start and on a tile stop.
         */
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun checkPause():Boolean
        fun showToastNumMax()
        fun numOfSounds():Int
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Church.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Church().apply {
                // The two strings go into the arguments bundle and are read back in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
