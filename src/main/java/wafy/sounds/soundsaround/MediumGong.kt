/*
 * A Fragment that switches one looping gong sound on and off, and shows a volume SeekBar and an on
 * or off icon while it plays. The playing flag, the nullable LoopMediaPlayer and initVol live on
 * the fragment, so onCreateView can redraw whatever state it finds. startSound and stopSound
 * change both the player and the view, then report to the listener. stop, playFromFav and
 * modifyVolumen let other code drive the sound even when no view exists, and fragmentCreated
 * decides whether the view may be touched.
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

class MediumGong : Fragment() {

    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var playing: Boolean = false
    var sound: LoopMediaPlayer? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * This is only ever set to true, in onCreateView. stop and modifyVolumen read it to choose
     * between the view path and the player-only path.
     */
    var fragmentCreated:Boolean = false
    private var param1: String? = null
    private var param2: String? = null


    // Variables de sonido
    val name = "MediumGong"
    val icon_playing = R.drawable.medium_gong_on
    val icon_not_playing = R.drawable.medium_gong_off
    val file_sound = R.raw.medium_gong
    val this_layout = R.layout.addons_medium_gong
    val this_color_page = R.color.colorAsia
    /**
     * Volume runs from 0 to 1 and maps to SeekBar progress times 100, so 0.5 shows as 50.
     */
    var initVol: Float = 0.5f
    /**
     * The click handler refuses only when numOfSounds() is greater than this. With 9 sounds
     * already counted, another one may still start.
     */
    val numMaxOfSounds = 9

    /**
     * stop() sets this so that stopSound skips removefromList once. stopSound then clears it.
     */
    var isFromTab:Boolean = false

    /**
     * Stores the context as the listener and throws RuntimeException if it does not implement the
     * interface. It must run before any click or startSound, because both dereference listener
     * with !!.
     */
    fun initMe(context: Context) {

        if (context is MediumGong.OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    // Fragment lifecycle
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
        val view: View = inflater.inflate(this_layout, container, false)

        button = view.findViewById<View>(R.id.addonButton) as LinearLayout
        seekBar = view.findViewById<View>(R.id.addonVolumen) as SeekBar

        // The look is rebuilt from playing, because the fragment may keep playing while its view
        // is recreated.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else  {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (!playing){
                    if (listener!!.numOfSounds() > numMaxOfSounds)  listener?.showToastNumMax()
                    else startSound()
                }
                else {
                    stopSound()
                }
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // The posted runnable writes the stored initVol onto the bar after inflation, for example
        // 0.5 becomes 50.
        view.post(object : Runnable{
                    override fun run() {
                        view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
                    }
                })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume. Progress set from code, here or in
                // modifyVolumen, does not feed back into the player.
                if (fromUser) {
                    var vol:Float = progress/100.0f
                    sound?.setVolume(vol,vol)
                    initVol = vol
                }
            } })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // The button's background is tinted with the page colour while pressed and cleared
                // on up or cancel. Returning false lets the click listener still fire.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(this@MediumGong.resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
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
        // A new player is created on each start with the current initVol, and it replaces any
        // earlier reference.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        // If the host reports a global pause, the sound starts and is paused at once, so it joins
        // in the paused state.
        if(listener!!.checkPause()) sound?.pause()

        playing = true

        // The ?. calls skip these view updates when the fragment has no view.
        getView()?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        getView()?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        getView()?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        getView()?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        getView()?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)

        getView()?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // A stop that comes through stop() leaves the name in the listener's list and only resets
        // the flag.
        if (!isFromTab) listener?.removefromList(name)
        else isFromTab = false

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
     * Without a view, only the player is shut down and the listener is not told. With a view, the
     * stop goes through stopSound with isFromTab set.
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
     * Starts the sound with no view updates and without the checkPause or the maximum-count
     * checks.
     */
    fun playFromFav(ctx:Context,vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true

        Log.d("STAAAAART","FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs onCreateView to have run, because seekBar is lateinit and reading it earlier throws.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * The player volume always changes. The bar is moved only once a view has been created.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if (fragmentCreated) {
            seekBar.progress = (newVol * 100).toInt()
        }
    }

    /**
     * The host activity implements these callbacks for the control bar, the notification and the
     * list of active sound names.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun checkPause():Boolean
        fun numOfSounds():Int
        fun showToastNumMax()

        fun showNotification()
        fun hideNotification()

    }


    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MediumGong().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
