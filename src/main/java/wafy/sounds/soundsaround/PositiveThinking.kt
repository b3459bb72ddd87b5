/*
 * A fragment that toggles one looping sound on and off, sets its volume, and keeps its button,
 * icon and volume bar in step with whether the sound is playing. The host activity is attached
 * through initMe and told about each start and stop through OnFragmentInteractionListener.
 * startSound and stopSound create or release the LoopMediaPlayer, update the views and notify the
 * host. stop, playFromFav and modifyVolumen also work before any view exists, using
 * fragmentCreated to tell the two cases apart. The fields playing, initVol and sound are shared
 * across all of these paths.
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

class PositiveThinking : Fragment() {
    /**
     * Set by stop() so that stopSound skips removefromList, then cleared again at the end of
     * stopSound.
     */
    var isFromTab: Boolean = false
    /**
     * Becomes true once onCreateView has run. stop() and modifyVolumen check it before touching
     * views or the lateinit seekBar.
     */
    var fragmentCreated: Boolean = false
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Stores the host as the listener, or throws if the context does not implement the interface.
     * It must run before a click, startSound or playFromFavInView, because those dereference
     * listener with !!.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    val name: String = "PositiveThinking"
    var sound: LoopMediaPlayer? = null
    var playing: Boolean = false
    val icon_playing: Int = R.drawable.positive_thinking_on
    val icon_not_playing: Int = R.drawable.positive_thinking_off
    val file_sound:Int = R.raw.positive_thinking
    val this_layout: Int = R.layout.addons_positive_thinking
    val this_color_page:Int = R.color.colorBineural
    lateinit var  button:LinearLayout
    lateinit var seekBar:SeekBar
    /**
     * Volume from 0 to 1, shared by the player and the seek bar. The bar shows it as initVol*100,
     * so 0.5 becomes progress 50.
     */
    var initVol: Float = 0.5f
    /**
     * A click starts the sound only when the host count is at most 9. With 10 sounds already
     * running it shows the toast instead.
     */
    val numMaxOfSounds:Int = 9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentCreated = true
        val rootView: View =  inflater.inflate(this_layout, container, false)
        button = rootView.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = rootView.findViewById<SeekBar>(R.id.addonVolumen)
        // The sound may already be playing, for example after playFromFav, so a rebuilt view takes
        // its look from the playing flag.
        if(!playing){
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing){
                if(listener!!.numOfSounds()>numMaxOfSounds){
                    listener?.showToastNumMax()
                }else{
                    startSound()
                }
            }else{
                stopSound()
            }
        }
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // The initial progress is applied through post, so it runs after onCreateView returns
        // instead of during inflation.
        rootView.
        post (object:Runnable{
            override public fun run(){
                rootView.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
            }
        });
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener((object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume. The setProgress calls in modifyVolumen
                // and playFromFavInView only move the bar. Progress 30 gives volume 0.3 on both
                // channels.
                if(fromUser){
                    val vol = progress / 100.0f
                    sound?.setVolume(vol,vol)
                    initVol = vol
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        }))
        // Tint the button with the page colour while it is pressed
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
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
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false
            }
        })
        return rootView
    }

    /**
     * Creates a new player at initVol on each call. If the host reports a pause, the sound is
     * paused at once but is still marked playing and added to the host list.
     */
    fun startSound() {
        sound = LoopMediaPlayer.create(getContext(),file_sound,initVol)
        sound?.start()
        if(listener!!.checkPause()){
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
     * Stops, resets and releases the player. The view? lookups leave the UI untouched when there
     * is no view.
     */
    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When called through stop(), the host list is not changed here.
        if(!isFromTab){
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
     * Before the view exists, this only releases the player and clears playing, with no UI or host
     * callbacks. Afterwards it runs the full stopSound with isFromTab set.
     */
    fun stop(){
        if(!fragmentCreated){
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
     * Starts without a view, using the given context. Unlike the button, it skips checkPause and
     * the count limit, but it still notifies the host.
     */
    fun playFromFav(ctx:Context, vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx,file_sound,vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Goes through startSound and then moves the bar, so onCreateView must already have set
     * seekBar. Volume 0.7 gives progress 70.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * The seek bar is updated only when fragmentCreated is true, because it is lateinit.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){
            seekBar.setProgress((newVol*100).toInt())
        }
    }


    /**
     * Builds the fragment with both strings stored in its arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            PositiveThinking().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Callbacks that the host must provide. numOfSounds feeds the count limit and checkPause feeds
     * startSound.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun hideControl()
        fun showControl()
        fun checkPause():Boolean
        fun hideNotification()
        fun showNotification()
        fun showToastNumMax()
        fun numOfSounds():Int
    }

}
