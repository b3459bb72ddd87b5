/*
 * Runs one looping sound as a toggle fragment, with a volume seek bar and a tint while pressed.
 * The host must implement OnFragmentInteractionListener and be passed to initMe before any tap,
 * because the click handler and startSound dereference listener with !!. The fields playing, sound
 * and initVol are shared between the view callbacks and the methods the host calls directly, such
 * as stop, playFromFav and modifyVolumen. fragmentCreated records whether onCreateView has run, so
 * that stop and modifyVolumen leave the views alone until then.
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

class RainTree() : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Both are assigned only in onCreateView, so any use before the view exists throws.
     */
    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar
    var sound: LoopMediaPlayer? = null
    var playing = false

    val name = "RainTree" // name of tree
    val icon_playing = R.drawable.rain_tree_on // icon of tree playing
    val icon_not_playing = R.drawable.rain_tree_off // icon of tree
    val file_sound = R.raw.rain_tree // raw resource of sound
    val this_layout = R.layout.addons_rain_tree // layout of addon
    val this_color_page = R.color.colorRain // color shown while the button is pressed
    /**
     * Ranges from 0 to 1 and maps to seek bar progress 0 to 100, so 0.5 becomes 50.
     */
    var initVol = 0.5F
    /**
     * The click check uses >, so a start is refused only when the host reports 10 or more sounds,
     * and a start with 9 already running still proceeds.
     */
    val numMaxOfSounds = 9 // set the maximum number of sounds in one sound soundscape

    // for communication
    fun initMe(context: Context){
        // This is the only place listener is assigned, and a context without the interface throws
        // here.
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

    /**
     * It is set true in onCreateView and never reset to false in this class.
     */
    var fragmentCreated = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true
        val view = inflater!!.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)
        // The view is drawn from playing, so a sound started by playFromFav before the view
        // existed shows as on once the view is created.
        if(!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility =  View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener{
            if(!playing){
                if (listener!!.numOfSounds() > numMaxOfSounds){
                    if (listener != null) {
                        listener!!.showToastNumMax()
                    }
                }
                else{
                    startSound()
                }
            }else{
                stopSound()
            }
        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // The progress is set in a posted runnable, and because that change is not fromUser the
        // listener below leaves the volume untouched.
        view.post{
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        }


        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                var progressReal = progress.toFloat()/100
                // Only user drags change the player and initVol, for example progress 37 gives
                // 0.37. Updates made in code, such as at 90, 210 and 217, are ignored here.
                if(fromUser){
                    sound?.setVolume(progressReal,progressReal)
                    initVol = progressReal
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })

        // The tint is applied on down and cleared on up or cancel. Returning false leaves the
        // event unconsumed, so the click listener still fires.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    v!!.background.clearColorFilter()
                    v!!.invalidate()
                }
                MotionEvent.ACTION_DOWN -> {
                    v!!.background.setColorFilter(
                        resources.getColor(this_color_page),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    v!!.invalidate()
                }
                MotionEvent.ACTION_CANCEL -> {
                    v!!.background.clearColorFilter()
                    v!!.invalidate()
                }
            }
            return@OnTouchListener false
        })
        return view
    }

    fun startSound(){
        // Each start builds a new player at the current initVol. If the host reports a pause, the
        // player is started and paused at once, so it is ready but silent.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if (listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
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
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(
            R.drawable.border_outfill)
        if (!isFromTab) { // only removes if not called from the main tab ==> it calls first the removes in the list/tab and then here with the variable on true
            listener?.removefromList(name)
        }
        // Resetting the flag lets the next stop from a tap report the removal again.
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause(){ //pause in tab
        sound?.pause()
    }


    fun play(){ //resume in tab
        sound?.start()
    }



    var isFromTab = false
    /**
     * If no view was created, this releases the player without touching views or the listener.
     * Otherwise it sets isFromTab so that stopSound skips removefromList.
     */
    fun stop(){
        if(!fragmentCreated){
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
     * Works without a view: it uses the given context, skips the pause check and updates no views.
     * onCreateView shows the state later from playing.
     */
    fun playFromFav(ctx: Context, vol: Float){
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
     * Requires the view to exist, because seekBar is lateinit. The progress is set after
     * startSound, so the bar matches vol.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * The player volume is always updated, but the seek bar only once the view has been created.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated){
            seekBar.progress = (newVol*100).toInt()
        }
    }


    /**
     * numOfSounds and checkPause are queried before and at start, and the other methods are
     * notifications sent on start and stop.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element : String)
        fun removefromList(element : String)
        fun showToastNumMax()
        fun numOfSounds(): Int
        fun checkPause(): Boolean
    }

    /**
     * The params go into the arguments bundle and are read back into param1 and param2 in
     * onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RainTree().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
