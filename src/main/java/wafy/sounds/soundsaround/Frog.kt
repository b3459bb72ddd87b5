/*
 * A fragment that switches one looping sound on and off from a button, shows a volume slider while
 * it plays, and reports each start and stop to a host listener. The host must be attached through
 * initMe before the button is pressed or startSound runs, because the listener results there are
 * forced with !! and throw when the listener is null. The fields playing, initVol and sound carry
 * the state between calls. startSound and playFromFav create a player, while stopSound and stop
 * release it, and the view is updated only when it exists.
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

/**
 * A simple [Fragment] subclass.
 * The context passed to [initMe] must implement the
 * [Frog.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [Frog.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Frog : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Assigned only in onCreateView, so playFromFavInView, and modifyVolumen once fragmentCreated
     * is true, throw if called before the first inflation.
     */
    lateinit var seekBar:SeekBar
    lateinit var button: LinearLayout


    private var listener: OnFragmentInteractionListener? = null

    val name:String = "Frog"

    var sound: LoopMediaPlayer? = null
    var playing:Boolean = false

    /**
     * Set on the first onCreateView and not reset anywhere here, so it marks that a view was
     * inflated at least once.
     */
    var fragmentCreated:Boolean = false
    /**
     * Set by stop just before it calls stopSound, so that removefromList is skipped for that stop.
     * stopSound then clears it again.
     */
    var isFromTab:Boolean = false


    val icon_playing:Int =  R.drawable.frog_on
    val icon_not_playing:Int =  R.drawable.frog_off

    val file_sound:Int = R.raw.frog

    val this_layout:Int = R.layout.addons_frog
    val this_color_page:Int = R.color.colorForest

    /**
     * Volume from 0 to 1, kept across view re-creation. The slider shows it times 100, so 0.5
     * becomes progress 50.
     */
    var initVol:Float = 0.5f

    /**
     * The click handler refuses a new sound only when the host count is strictly greater than
     * this. A count of 9 still lets one more start, while a count of 10 shows the toast.
     */
    val numMaxOfSounds = 9


    /**
     * Throws unless the given context implements the listener interface.
     */
    fun initMe(context: Context) {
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val v:View =  inflater.inflate(this_layout, container, false)
        button = v.findViewById(R.id.addonButton)
        seekBar = v.findViewById(R.id.addonVolumen)

        // Rebuilds the button and slider from playing, so a view inflated again while the sound
        // loops shows the right state.
        if(!playing){
            v.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        }else {
            v.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!playing) {
                    if (listener?.numOfSounds()!! > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        });


        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Runs after the current message, so the slider gets initVol once inflation is done. This
        // setProgress is not from the user, so the change listener leaves the volume alone.
        v.post(object : Runnable {
            override fun run() {
                v.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())
            }
        })

        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume. The setProgress calls made in code
                // arrive with fromUser false and are ignored here. Progress 75 gives volume 0.75
                // on both channels and stores it as initVol.
                if (fromUser) {
                    val volume = progress / 100f
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the background with the page colour while pressed and clears it on
                        // up or cancel.
                        view.getBackground().setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.getBackground().clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.getBackground().clearColorFilter()
                        view.invalidate()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false
            }
        })

        return v
    }



    /**
     * Builds a new looping player at initVol with the fragment's context, then refreshes the view
     * if one exists and tells the host to show its controls and add this sound's name.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound,initVol)
        sound?.start()

        // If the host reports a global pause, the player is started and paused at once, so it
        // stays ready but silent.
        if (listener?.checkPause()!!) {
            sound?.pause()
        }

        playing = true
        this@Frog.view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.VISIBLE)
        this@Frog.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        this@Frog.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }


    /**
     * Tears the player down in the order stop, reset, release, then sets the view back to the idle
     * look.
     */
    fun stopSound(){
        sound?.stop()        // Stop Playback
        sound?.reset()
        sound?.release() // Release sound
        playing = false

        this@Frog.view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.INVISIBLE)
        this@Frog.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        this@Frog.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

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
     * Before any view exists, it only releases the player, with no UI or host calls. Once a view
     * was inflated, it runs the full stopSound but keeps the name in the host's list.
     */
    fun stop(){
        if(!fragmentCreated) {
            sound?.stop()        // Stop Playback
            sound?.reset()
            sound?.release() // Release sound
            playing = false
        }else{
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts playback with a context supplied by the caller and never touches the view. Unlike
     * startSound, it does not consult checkPause.
     */
    fun playFromFav(ctx:Context,vol:Float){

        initVol = vol;


        sound = LoopMediaPlayer.create(ctx, file_sound,vol)
        sound?.start()
        playing = true

        Log.d("STAAAAART","FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)


    }


    /**
     * Needs the view to have been inflated, since it writes to seekBar directly. Vol 0.3 sets the
     * slider to progress 30.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol;
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * Updates the player and the stored volume at once. The slider is moved only if a view was
     * inflated, and as a code change it does not feed back into the volume.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated) {
            seekBar.setProgress((newVol * 100).toInt())
        }
    }

    /**
     * This interface must be implemented by the context passed to [initMe]
     * to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        /**
         * Compared against numMaxOfSounds before a new sound may start.
         */
        fun numOfSounds():Int
        fun showToastNumMax()

        fun checkPause():Boolean

        fun showControl()
        fun hideControl()

        fun showNotification()
        fun hideNotification()

        fun addtoList(element: String)
        fun removefromList(element: String)

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Frog.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Frog().apply {
                    // These arguments are read back in onCreate into param1 and param2.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
