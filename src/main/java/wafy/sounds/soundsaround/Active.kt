/*
 * A fragment that switches one looping sound on and off, with a button whose icon and border show
 * the state and a slider that sets the volume. The host context must first be attached through
 * initMe as an OnFragmentInteractionListener. The fragment then asks the host for the sound count
 * and pause state, and reports list, control and notification changes to it. Playback state lives
 * in sound, playing and initVol, which onCreateView reads to redraw the view. playFromFav and stop
 * can run before any view exists, so later view updates use safe calls.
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

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Active : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var sound : LoopMediaPlayer? = null
    var playing : Boolean = false
    val name : String = "Active"
    val icon_playing = R.drawable.active_on
    val icon_not_playing = R.drawable.active_off
    val file_sound = R.raw.active
    val this_layout = R.layout.addons_active
    val this_color_page = R.color.colorBineural

    lateinit var seekBar: SeekBar
    lateinit var button : LinearLayout

    var initVol : Float = 0.5f
    val numMaxOfSounds = 9

    /**
     * Must run before a click or startSound, since both dereference listener with !!. A context
     * that does not implement the interface throws here.
     */
    fun initMe( context: Context) {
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
        // Inflate the layout for this fragment

        fragmentCreated = true

        val view = inflater.inflate(this_layout, container, false)

        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)

        // Visuals are rebuilt from playing because the sound may already have been started by
        // playFromFav before this view existed.
        if (playing == false){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)

        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (playing == false) {
                    // A start is allowed while the host reports 9 or fewer sounds. At 10 or more,
                    // the host's limit toast is shown instead.
                    if (listener!!.numOfSounds() <=  numMaxOfSounds) {
                        startSound()
                    } else {
                        listener?.showToastNumMax()
                    }
                } else {
                    stopSound()
                }
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        //Init Vol levels
        view.post(object : Runnable {
            override fun run() {
                // Posted so it runs after the view is attached. Progress is initVol scaled to
                // 0..100, so 0.5 becomes 50.
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())
            }
        })

        //Listener Volumen
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener (object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so progress set in code by the post,
                // playFromFavInView or modifyVolumen does not feed back here. For example,
                // progress 30 sets 0.3 on both channels and stores it in initVol.
                if (fromUser) {
                    val volume = progress / 100f
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        //Listener colorTouch
        view!!.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener (object : View.OnTouchListener {
            // Tints the button with the page color while pressed and clears the tint on release or
            // cancel.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(getResources().getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false
            }
        })

        return view
    }


    fun startSound(){

        // A new player is created at the remembered volume each time playback starts.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        // If the host is paused, the new sound is started and then paused at once, so it matches
        // the others.
        if (listener!!.checkPause() == true) sound?.pause()
        playing = true

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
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
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // removefromList is skipped when stop() set isFromTab. The flag is then cleared, so the
        // next stop from the button removes the entry again.
        if (isFromTab == false) {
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

    /**
     * Set to true in onCreateView and never cleared in this class. It decides whether stop and
     * modifyVolumen touch the view.
     */
    var fragmentCreated : Boolean = false
    var isFromTab : Boolean = false

    /**
     * Before any view exists, only the player is released and playing cleared, with no host calls.
     * Afterwards, stopSound runs with isFromTab set, so the UI updates but the list entry is kept.
     */
    fun stop (){
        if (fragmentCreated == false) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else{
            isFromTab = true

            stopSound()
        }
    }

    /**
     * Starts playback without a view, without checking the host's pause state and without the
     * sound limit.
     */
    fun playFromFav (ctx : Context, vol : Float){
        initVol = vol

        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true

        Log.d("STAAAAART","FAAV" )

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs onCreateView to have run and initMe to have been called, otherwise the lateinit
     * seekBar or listener!! throws.
     */
    fun playFromFavInView (vol : Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString() )
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * The slider follows only once a view has been created. For example, 0.75 sets progress 75.
     */
    fun modifyVolumen (newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)

        if (fragmentCreated == true) {
            seekBar.progress = (newVol * 100).toInt()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Active().apply {
                    // These arguments are read back into param1 and param2 in onCreate.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }


    /**
     * The host implements these to track how many sounds play, share one pause state and show the
     * shared control, notification and limit toast.
     */
    interface OnFragmentInteractionListener {
        fun checkPause():Boolean
        fun numOfSounds():Int
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun showNotification()
        fun hideNotification()
        fun showControl()
        fun hideControl()
        fun showToastNumMax()
    }
}
