/*
 * Fragment that toggles one looping ambient sound and reports each change to its host. A click on
 * the button starts or stops a LoopMediaPlayer, and the seek bar sets its volume. The host
 * receives callbacks through the listener set by initMe, and it can also drive the sound through
 * pause, play, stop, playFromFav and modifyVolumen. The fields playing, sound and initVol are
 * shared by the view callbacks and those public methods. initMe must run before any click or
 * startSound, because both dereference the listener with !!.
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
 * Argument keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * The context passed to [initMe] must implement
 * [Bubbles.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [Bubbles.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Bubbles : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * When true, stopSound leaves the host's list alone, and stopSound sets this back to false at
     * the end of every call.
     */
    private var isFromTab = false
    /**
     * Set in onCreateView and cleared only through setFragmentCreated; stop and modifyVolumen use
     * it to decide whether the view and seekBar exist.
     */
    private var fragmentCreated = false
    var playing = false
    var sound: LoopMediaPlayer? = null
    //Important properties for this fragment
    val name = "Bubbles"
    val icon_playing = R.drawable.bubbles_on
    val icon_not_playing = R.drawable.bubbles_off
    val file_sound = R.raw.bubbles
    val this_layout = R.layout.addons_bubbles
    val this_color_page = R.color.colorWater
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    /**
     * Volume in the range 0 to 1, shown on the seek bar as 0 to 100; for example, 0.5 becomes
     * progress 50.
     */
    var initVol = 0.5f
    /**
     * A click starts the sound only while the host reports 9 or fewer sounds; with 10 active
     * sounds it shows the toast instead.
     */
    val numMaxOfSounds = 9

    /**
     * Throws if the context does not implement the listener.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener){
            listener = context
        }else{
            throw RuntimeException(context.toString()+" must implement OnFragmentInteractionListener")
        }
    }

    fun isFromTab():Boolean{
        return this.isFromTab
    }

    fun setFromTab(_isFromTab: Boolean){
        this.isFromTab = _isFromTab
    }

    fun getFragmentCreated():Boolean{
        return this.fragmentCreated
    }

    fun setFragmentCreated(_created: Boolean){
        this.fragmentCreated = _created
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
        this.fragmentCreated = true
        val view =  inflater.inflate(this_layout, container, false)

        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // The view can be rebuilt while the sound keeps playing, so the icon, background and seek
        // bar visibility are restored from playing.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(View.OnClickListener {
            if(!playing){
                if(listener!!.numOfSounds() > numMaxOfSounds){
                    listener?.showToastNumMax()
                }else{
                    //Start sound
                    startSound()
                }
            }else{
                //Stop sound
                stopSound()
            }

        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // The progress is set after layout through post; with initVol 0.73 the bar shows 73.
        view.post {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so setting progress in code does not feed
                // back into the player. For example, progress 40 gives 0.4, which is stored in
                // initVol and used by the next startSound.
                if(fromUser){
                    val volume = progress/100f
                    sound?.setVolume(volume,volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when(event.action){
                    MotionEvent.ACTION_DOWN   -> {
                        // Tints the background while pressed. Returning false lets the click
                        // listener still fire.
                        v.background.setColorFilter(resources.getColor(this_color_page),PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP,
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
     * Callbacks the host must provide: pause state, control and notification visibility, the list
     * of active sound names, and the count used for the limit.
     */
    interface OnFragmentInteractionListener {
        fun checkPause():Boolean
        fun hideControl()
        fun showControl()
        fun addtoList(element: String):Unit
        fun removefromList(element: String):Unit
        fun showNotification()
        fun hideNotification()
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
         * @return A new instance of fragment Bubbles.
         */
        @JvmStatic fun newInstance(param1: String, param2: String) =
                Bubbles().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Creates a new player at initVol and starts it, then pauses it at once if the host is paused,
     * so the sound counts as playing but stays silent until play is called. The view?. calls let
     * this run when no view exists.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(this.context, file_sound, initVol )
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        this.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Stops, resets and releases the player. Because view lookups are null-safe, this also works
     * after the view is gone.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        this.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // When stop triggers this method, the host's list is not changed here.
        if(!isFromTab) listener?.removefromList(name)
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
     * Without a created view, only the player is torn down and the host gets no callbacks.
     * Otherwise the method marks the call as coming from the host, so stopSound skips
     * removefromList but still hides the control and notification.
     */
    fun stop(){
        if(!this.fragmentCreated){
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
     * Starts the sound without touching any views and uses the given context, so it can run before
     * onCreateView. Unlike startSound, it does not check the host's pause state.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs seekBar, which is only assigned in onCreateView; calling this first throws
     * UninitializedPropertyAccessException.
     */
    fun playFromFavInView(voli: Float){
        Log.d("VOOOOOOOOOLINVIEW",voli.toString())
        this.initVol = voli
        startSound()
        seekBar.progress = (voli*100).toInt()
    }

    /**
     * Updates the seek bar only when the view was created, because seekBar is lateinit; for
     * example, 0.3 sets progress 30.
     */
    fun modifyVolumen(vol: Float){
        initVol = vol
        sound?.setVolume(initVol, initVol)
        if(fragmentCreated) seekBar.progress = (initVol*100).toInt()
    }
}
