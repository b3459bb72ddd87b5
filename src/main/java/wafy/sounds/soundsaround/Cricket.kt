/*
 * A fragment that toggles one looping sound, with a button that starts or stops it and a seek bar,
 * shown only while playing, that sets its volume. The context given to initMe becomes the
 * listener, which the fragment asks how many sounds are playing and whether playback is paused,
 * and which it tells to show or hide controls and a notification and to add or remove this sound's
 * name. The fields playing, sound and initVol outlive the view, so onCreateView redraws the button
 * from them. stop and playFromFav can drive playback before any view exists, and fragmentCreated
 * decides whether stopping also touches the view.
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

// the fragment initialization parameters
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The context passed to [initMe] must implement the
 * [Cricket.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [Cricket.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Cricket : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: Cricket.OnFragmentInteractionListener? = null
    val name:String = "Cricket"
    val icon_playing = R.drawable.cricket_on
    val icon_not_playing = R.drawable.cricket_off
    val file_sound = R.raw.cricket
    val this_layout = R.layout.addons_cricket
    val this_color_page  = R.color.colorForest
    var playing = false
    var sound : LoopMediaPlayer? = null
    lateinit var seekBar : SeekBar
    lateinit var button: LinearLayout
    /**
     * Set to true the first time onCreateView runs and never cleared in this class; stop uses it
     * to choose between a plain player teardown and the full stopSound path.
     */
    var fragmentCreated = false
    /**
     * Volume from 0 to 1, shared by the player and the seek bar, which shows it times 100, so 0.5
     * appears as progress 50.
     */
    var initVol = 0.5f
    /**
     * Set by stop so that the next stopSound call skips removefromList; stopSound then clears it,
     * so it affects one call only.
     */
    var isFromTab = false
    /**
     * The check in the click handler uses greater-than, so a start is refused only when the
     * listener reports 10 or more sounds.
     */
    val numMaxOfSounds = 9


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
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // The view may be rebuilt while a sound keeps playing, so icon, background and seek bar
        // visibility are set from playing rather than assumed to be off.
        if(!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        }
        else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)

        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                if(!playing) {
                    // listener!! throws if initMe has not been called before the first tap.
                    if(listener!!.numOfSounds() > numMaxOfSounds){
                        listener?.showToastNumMax()
                    }else {
                        startSound()
                    }
                }
                else
                    stopSound()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // The seek bar progress is set from initVol in a posted runnable, so it runs after the
        // view has been attached rather than during inflation.
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only drags by the user change the volume; setProgress calls from modifyVolumen
                // or playFromFavInView also fire this callback, but they skip this branch.
                // Progress 30 gives volume 0.3 on both channels.
                if(fromUser) {
                    var volume =  progress / 100.0f
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        // The page color is drawn over the background while the button is pressed
                        // and cleared on release or cancel; returning false lets the click
                        // listener still receive the tap.
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter();
                        v.invalidate();
                    }
                    MotionEvent.ACTION_UP -> {
                        v.background.clearColorFilter();
                        v.invalidate();
                    }
                }

                return false;
            }

        })
        return view
    }
    /**
     * Must run before the fragment is used, because startSound and the click handler dereference
     * listener with !!.
     */
    fun initMe(context: Context) {
        if (context is Cricket.OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

    }

    public fun startSound(){
        // A new player is created on every start, using initVol. If the listener reports paused,
        // the player is started and then paused at once, so it is ready but silent until play is
        // called.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause())
            sound?.pause()
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)
    }

    /**
     * The player is stopped, reset and released, but the sound reference is kept, and the view
     * updates are skipped when there is no view.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab)
            listener?.removefromList(name)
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
     * Before any view exists, only the player is torn down and playing is cleared, without
     * notifying the listener. Afterwards, stopSound runs with isFromTab set, so the listener hides
     * the controls but keeps the name in its list.
     */
    fun stop(){
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else {
            isFromTab = true
            stopSound()
        }

    }

    /**
     * Starts playback without a view, using the given context and volume; unlike startSound it
     * does not check the pause state and does not update any views.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)
    }

    /**
     * Needs onCreateView to have run already, because seekBar is a lateinit field that is assigned
     * there.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW",""+vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((initVol*100).toInt())
    }

    /**
     * Applies the new volume to any existing player and updates the seek bar only once the view
     * has been built, since seekBar is unset before that.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(initVol,initVol)
        if(fragmentCreated)
            seekBar.setProgress((initVol*100).toInt())
    }

    /**
     * This interface must be implemented by the context passed to [initMe]
     * to allow an interaction in this fragment to be communicated
     * to it.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun checkPause() : Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
        fun numOfSounds() : Int
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Cricket.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Cricket().apply {
                // The two strings are stored in the arguments bundle and read back into param1 and
                // param2 in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
