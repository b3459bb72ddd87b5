/*
 * A fragment that toggles one looping ambient sound. A button starts or stops a LoopMediaPlayer, a
 * seek bar sets its volume, and a host implementing OnFragmentInteractionListener is told about
 * each start and stop so it can show controls and notifications and track active sound names. The
 * fields playing, initVol, sound and fragmentCreated are shared by the view callbacks and the
 * public methods, which the host may call whether or not a view exists. initMe must run before any
 * click or start, because the listener is dereferenced with !!.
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
 * These are the Bundle keys that newInstance writes and onCreate reads back into param1 and
 * param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Thunder : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var sound : LoopMediaPlayer?=null
    /**
     * This becomes true once onCreateView has run, and it never goes back to false. stop and
     * modifyVolumen branch on it because seekBar is lateinit and is only assigned there.
     */
    var fragmentCreated = false
    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar
    /**
     * stop() sets this so that stopSound skips removefromList for that one call, and stopSound
     * then clears it again.
     */
    var isFromTab = false
    val name =  "Thunder"
    var playing = false
    val icon_playing = R.drawable.thunder_on
    val icon_not_playing = R.drawable.thunder_off
    val file_sound = R.raw.thunder
    val this_layout = R.layout.addons_thunder
    val this_color_page = R.color.colorRain
    /**
     * Volume runs from 0 to 1, and the seek bar shows it times 100, so 0.5 becomes progress 50.
     */
    var initVol = 0.5f
    /**
     * A start is refused only when the host reports more than 9 sounds. With 9 active a new one
     * may start, and at 10 the toast is shown instead.
     */
    val numMaxOfSounds = 9

    /**
     * Binds the host as the listener. It throws if the context does not implement the interface.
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
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true
        // Inflate the layout for this fragment
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)
        // The view may be rebuilt while the sound keeps playing, so the icon, background and seek
        // bar visibility are restored from playing rather than reset.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            (view.findViewById<LinearLayout>(R.id.addonButton)).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            (view.findViewById<LinearLayout>(R.id.addonButton)).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(View.OnClickListener {
                if(!playing){
                    if(listener!!.numOfSounds() > numMaxOfSounds){
                        if (listener != null) {
                            listener!!.showToastNumMax()
                        }
                    }else{
                        startSound()
                    }
                } else{
                    stopSound()
                }

        })

        seekBar.setPadding(2,0,2,0)
        // Setting the progress is posted so it runs after the view is attached. For example,
        // initVol 0.7 gives progress 70.
        view.post(Runnable {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (100*initVol).toInt()

        })


        (view.findViewById<SeekBar>(R.id.addonVolumen)).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume. Calls to setProgress from playFromFavInView
                // and modifyVolumen arrive with fromUser false, so they do not write initVol or
                // the player a second time.
                if(fromUser){
                    val newVol = progress/100.0f
                    sound?.setVolume(newVol,newVol)
                    initVol = newVol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // Tint the button while it is pressed
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val filterDrawable = v.background
                        // The background is tinted while it is pressed and cleared on up or
                        // cancel. Returning false leaves the event unconsumed, so the click
                        // listener still fires.
                        filterDrawable.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                        return false
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        val filterDrawable = v.background
                        filterDrawable.clearColorFilter()
                        v.invalidate()
                        return false
                    }
                }
                return false
            }
        })


        return view
    }

    fun startSound(){
        // Each start creates a new player at initVol. If the host reports a pause, the player is
        // started and paused at once so it matches the global pause.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
            view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
            view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        if (listener != null) {
            listener!!.showControl()
        }
        if (listener != null) {
            listener!!.showNotification()
        }
        if(listener != null){
            listener!!.addtoList(name)
        }
    }

    fun stopSound(){
        // The player is stopped, reset and released in that order.
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // When the stop came through stop(), the name is not removed from the host list. Controls
        // and the notification are still hidden.
        if(!isFromTab){
            if(listener != null){
                listener!!.removefromList(name)
            }
        }
        isFromTab = false
        if (listener != null) {
            listener!!.hideControl()
        }
        if (listener != null) {
            listener!!.hideNotification()
        }
    }

    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showToastNumMax()
        fun numOfSounds():Int
        fun showNotification()
        fun hideNotification()
        fun checkPause():Boolean
        fun addtoList(element:String)
        fun removefromList(element:String)

    }

    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    /**
     * Without a view, this only releases the player and clears playing, with no UI work and no
     * listener calls. With a view, it runs the full stopSound, with isFromTab set.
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

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Thunder().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Starts playback using the given context without touching any view and without checking the
     * host's pause state, so it works before onCreateView.
     */
    fun playFromFav(ctx:Context, vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        if (listener != null) {
            listener!!.showControl()
        }
        if (listener != null) {
            listener!!.showNotification()
        }
        if(listener != null){
            listener!!.addtoList(name)
        }
    }

    /**
     * This requires seekBar to be assigned, which happens only after onCreateView.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol=vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * The seek bar is updated only when the view has been created, because seekBar is lateinit.
     * For example, 0.3 becomes progress 30.
     */
    fun modifyVolumen(newVol:Float){
        initVol=newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){

            seekBar.setProgress((newVol*100).toInt())
        }
    }

}
