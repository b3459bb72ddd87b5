/*
 * Shows a toggle button, icon and volume seek bar that start and stop a looping harp sound through
 * LoopMediaPlayer, and reports each change to a host implementing OnFragmentInteractionListener.
 * The fields playing, initVol and sound hold the state shared by the view callbacks and by the
 * public methods the host calls. initMe must run before any tap or startSound, since those
 * dereference the listener with !!. playFromFav and stop can act before any view exists, so
 * onCreateView rebuilds its look from playing and initVol.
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

class Harp : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    var sound: LoopMediaPlayer? = null

    val name = "Harp"
    val icon_playing = R.drawable.harp_on
    val icon_not_playing = R.drawable.harp_off
    val file_sound = R.raw.harp
    val this_layout = R.layout.addons_harp
    val this_color_page = R.color.colorMusic
    /**
     * Volume from 0 to 1, shown on the seek bar as 0 to 100, so 0.5 appears as progress 50.
     */
    public var initVol = 0.5F
    public var playing = false
    /**
     * A tap is refused only when the host reports more than this many sounds: a count of 10 shows
     * the toast, while 9 still starts playback.
     */
    val numMaxOfSounds = 9
    /**
     * Set in onCreateView and guards use of the lateinit seekBar in modifyVolumen and stop.
     */
    var fragmentCreated = false
    lateinit var seekBar: SeekBar
    /**
     * Set by stop() so that stopSound skips removefromList, then cleared again inside stopSound.
     */
    var isFromTab = false
    lateinit var button:LinearLayout

    /**
     * Throws RuntimeException when the context does not implement the listener interface.
     */
    public fun initMe(context: Context){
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
    ): View {

        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)


        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // Mirrors the current playing state, which may have been set by playFromFav before this
        // view existed.
        if (!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else{

            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                if(!playing) {
                    if (listener!!.numOfSounds() > numMaxOfSounds)
                    {
                        listener?.showToastNumMax()
                    }
                    else
                    {
                        startSound()
                    }
                }
                else{
                    stopSound()
                }

            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0);

        // Posting defers setting the progress until the view has been laid out.
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so the setProgress calls in modifyVolumen and
                // playFromFavInView are not fed back; progress 37 becomes 0.37.
                if (fromUser) {
                    var realVol = progress.toFloat()/100
                    sound?.setVolume(realVol, realVol)
                    initVol = realVol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {

                when (event.getAction()) {
                    // The press tint is removed on up or cancel, and returning false lets the
                    // click listener still fire.
                    MotionEvent.ACTION_DOWN -> {
                        v.getBackground().setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        v.getBackground().clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        v.getBackground().clearColorFilter()
                        v.invalidate()
                    }
                }

                return false
            }
        })

        return view
    }

    /**
     * Creates a new player on each call; if the host reports a global pause, the sound starts and
     * is paused at once. View updates are skipped when no view exists.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)

        sound?.start()

        if(listener!!.checkPause())
        {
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
     * Stops, resets and releases the player before the UI and the host are updated; sound keeps
     * pointing at the released player.
     */
    fun stopSound(){

        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false

        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        this.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if(!isFromTab){listener?.removefromList(name)}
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
     * Without a created view, only the player is torn down and the host is not notified; otherwise
     * stopSound runs with isFromTab set, so the host's list is left unchanged.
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
     * Starts playback with the given context and volume, without the pause check, the count limit
     * or any view update.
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
     * Needs seekBar, so it is valid only after onCreateView has run.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())

    }


    /**
     * The seek bar is only touched once the view was created; 0.8 moves it to 80.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated){
            seekBar.setProgress((newVol*100).toInt())
        }

    }

    /**
     * Callbacks to the host for showing controls, notifications and toasts, for tracking active
     * sound names, and for reading the pause state and the sound count.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showToastNumMax()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean
        fun numOfSounds(): Int

    }

    companion object {

        /**
         * Builds the fragment with both strings stored in its arguments for onCreate.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Harp().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
