/*
 * A fragment that turns one looping water-drops sound on and off, sets its volume and reports each
 * start and stop to a host listener. The host must pass a context that implements the listener to
 * initMe before the button is tapped. onCreateView draws the button from `playing`. A click then
 * calls startSound or stopSound, and the seek bar drives the player's volume. stop, playFromFav
 * and modifyVolumen can be called from outside, and they check fragmentCreated to decide whether
 * the views exist yet.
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

class WaterDrops : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var sound: LoopMediaPlayer? = null
    /**
     * Set by stop() so that the next stopSound skips removefromList once. stopSound then clears
     * it.
     */
    var isFromTab=false
    /**
     * Set to true in onCreateView and never cleared here. stop() and modifyVolumen use it to
     * decide whether the lateinit views can be touched.
     */
    var fragmentCreated=false
    /**
     * The host must call this before any tap, because the click handler and startSound read
     * listener with `!!` and would throw while it is null. A context without the interface throws
     * a RuntimeException here.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    val icon_playing=R.drawable.water_drops_on
    val icon_not_playing=R.drawable.water_drops_off
    val file_sound=R.raw.water_drops
    val this_layout=R.layout.addons_water_drops
    val this_color_page= R.color.colorWater
    /**
     * Volume as a fraction from 0 to 1, while the seek bar runs from 0 to 100. For example, 0.5
     * shows as progress 50.
     */
    var initVol=0.5f
    public var playing=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        fragmentCreated=true
        var view=inflater.inflate(this_layout, container, false)

        button=view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar=view.findViewById<SeekBar>(R.id.addonVolumen)
         // Rebuilding from `playing` makes a recreated view match a sound that is already running,
         // such as one started by playFromFav.
         if(!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility=SeekBar.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else{

            view.findViewById<SeekBar>(R.id.addonVolumen).visibility=SeekBar.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                if (!playing ) {

                    // The host's count is compared with numMaxOfSounds (9). A start goes ahead
                    // while the count is 9 or less, and the toast shows at 10.
                    if(listener!!.numOfSounds()>numMaxOfSounds)
                    {
                        listener?.showToastNumMax()
                    }
                    else{
                         startSound()
                    }


                } else {
                    stopSound()

                }

            }

        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Posting runs this after inflation returns, and the initial progress comes from the
        // stored initVol.
        view.post({
            view.findViewById<SeekBar>(R.id.addonVolumen).progress=(initVol*100).toInt()
        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user reach the player. Progress set in code by modifyVolumen
                // or playFromFavInView is ignored here. For example, progress 35 gives 0.35 on
                // both channels, and it is kept in initVol for the next start.
                if(fromUser) {
                    var vol=progress / 100.0f
                    sound?.setVolume(vol,vol)
                    initVol=vol
                }

            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })


        // Tints the background while pressed and clears the tint on release or cancel. Returning
        // false lets the click listener still receive the event.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent):Boolean {

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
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
        // Inflate the layout for this fragment
        return view
    }

    fun startSound() {
        // Each start builds a new player at the stored volume.
        sound = LoopMediaPlayer.create(context, file_sound,initVol)
        sound?.start()

        // When the host reports a global pause, the sound is started and then paused at once, so a
        // later play() can resume it.
        if (listener!!.checkPause()) {
            sound?.pause()
        }
        playing=true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility= SeekBar.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        // `name` is the key the host list uses, and stopSound removes the same key.
        listener?.addtoList(name);
    }

    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = SeekBar.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // Calls that come through stop() leave the host list unchanged.
        if(!isFromTab) {
            listener?.removefromList(name)
        }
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
    /**
     * If no view was ever created, the player is released quietly, with no listener or view calls.
     * Otherwise the full stopSound runs, with isFromTab set so the list entry stays.
     */
    fun stop() {
        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing=false
        }
        else{
            isFromTab=true
            stopSound()
        }

    }
    /**
     * Starts playback without touching views, the pause check or the sound limit, so it works
     * before onCreateView. It still tells the host to show controls and to add `name`.
     */
    fun playFromFav(ctx:Context, vol:Float){

        initVol=vol
        sound = LoopMediaPlayer.create(ctx, file_sound,vol)
        sound?.start()
        playing=true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name);
    }
    /**
     * Needs onCreateView to have run, because seekBar is lateinit. startSound reads initVol, so
     * initVol must be set first.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol=vol
        startSound()
        seekBar.progress=(vol*100).toInt()

    }
     /**
      * The player follows at once, but the slider only moves when the view exists. For example,
      * 0.8 sets progress to 80.
      */
     fun modifyVolumen(newVol:Float){

        initVol=newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated)
            seekBar.progress=(newVol*100).toInt()
    }

    /**
     * The host callbacks. numOfSounds and checkPause decide the start path, and addtoList and
     * removefromList take `name`.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun checkPause():Boolean
        fun removefromList(element: String)
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WaterDrops().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
    val name:String="WaterDrops"
    val numMaxOfSounds=9
}
