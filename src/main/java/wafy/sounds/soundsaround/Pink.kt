/*
 * Runs one looping background sound inside a fragment. A single button starts or stops it, and a
 * seek bar sets its volume. The host activity must implement OnFragmentInteractionListener and be
 * handed in through initMe before any button press, because that press and startSound dereference
 * the listener with !!. Starting or stopping reports the sound's name to the host's list and shows
 * or hides its control and notification. The host can also drive the fragment directly through
 * pause, play, stop, playFromFav and modifyVolumen, whether or not its view exists.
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
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Pink: Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    val name="Pink"
    val icon_not_playing=R.drawable.pink_off
    val icon_playing=R.drawable.pink_on
    val file_sound=R.raw.pink
    val this_layout= R.layout.addons_pink
    val this_color_page = R.color.colorNoise
    var sound: LoopMediaPlayer?=null
    /**
     * Volume from 0 to 1, kept even while no player exists, so the next player and the seek bar
     * start at the last value chosen.
     */
    var initVol=0.5f
    var playing=false
    val numMaxOfSounds=9
    /**
     * Set in onCreateView and checked by stop and modifyVolumen, because seekBar is lateinit and
     * the view may never have been inflated.
     */
    var fragmentCreated=false
    /**
     * While true, stopSound skips removefromList. stop sets it, and stopSound clears it again on
     * every call.
     */
    var isFromTab=false

    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    /**
     * Must run before a button press, since the click handler and startSound use listener!!. A
     * context that does not implement the interface throws.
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
        // Inflate the layout for this fragment
        fragmentCreated=true
        val view = inflater.inflate(this_layout, container, false)

        button=view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar=view.findViewById<SeekBar>(R.id.addonVolumen)

        // Restores the on or off look from playing, so a recreated view matches a sound that kept
        // running while the view was gone.
        if (playing==false){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener( object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (playing==false){
                    // The new sound is refused only when the host already counts more than
                    // numMaxOfSounds. With 9 running the start goes ahead, and at 10 or more the
                    // toast is shown.
                    if (listener!!.numOfSounds() > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }
                }
                else {
                    stopSound()

                }
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Posted so the progress is applied after the view is laid out. An initVol of 0.5 becomes
        // progress 50.
        view.post(object:Runnable{
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
            }
        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only user drags change the volume. Programmatic setProgress calls, as in
                // modifyVolumen, do not loop back here. Progress 75 gives 0.75 on both channels.
                if (fromUser){
                    val realVol=progress.toFloat()/100
                    sound?.setVolume(realVol,realVol)
                    initVol=realVol

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
        // Tints the button while it is pressed and clears the tint on release or cancel. Returning
        // false lets the click listener still fire.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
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
        return view
    }
    fun startSound(){
        sound= LoopMediaPlayer.create(context,file_sound,initVol)
        sound?.start()
        // The player is created and started, then paused at once if the host is globally paused.
        // It still exists and can resume through play.
        if (listener!!.checkPause()){
            sound?.pause()
        }
        playing=true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.VISIBLE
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
        playing=false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When the stop comes from the host through stop(), the name stays in the host's list, and
        // the host handles the list itself.
        if (!isFromTab){
            listener?.removefromList(name)
        }
        isFromTab=false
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
     * Without a view, the player is torn down with no UI or listener calls. With a view, it goes
     * through stopSound marked as coming from the host.
     */
    fun stop(){

        if (!fragmentCreated ){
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
     * Starts playback without touching any view or checking checkPause. The passed context is used
     * because the fragment may not be attached yet.
     */
    fun playFromFav(ctx:Context, vol: Float){

        initVol=vol

        sound= LoopMediaPlayer.create(ctx,file_sound,vol)
        sound?.start()
        playing=true

        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs onCreateView to have run, since seekBar is lateinit.
     */
    fun playFromFavInView(vol: Float){

        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol=vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * Updates the stored volume and any live player. The seek bar is touched only once the view
     * has been created.
     */
    fun modifyVolumen(newVol: Float){
        initVol=newVol
        sound?.setVolume(newVol,newVol)
        if (fragmentCreated)
            seekBar.setProgress((newVol*100).toInt())
    }

    interface OnFragmentInteractionListener {
        fun showNotification()
        fun hideNotification()
        fun checkPause():Boolean
        fun showControl()
        fun hideControl()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    companion object {

        /**
         * Stores both strings in the arguments bundle, and onCreate reads them back into param1
         * and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Pink().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
