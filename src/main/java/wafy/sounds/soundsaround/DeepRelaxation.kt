/*
 * A fragment that shows one looping sound as a toggle button with a volume slider, and that a host
 * can also control when no view exists. The host must call initMe with a context that implements
 * OnFragmentInteractionListener before the button is tapped or startSound runs, because both paths
 * use listener with !!. startSound and stopSound create or release the LoopMediaPlayer, flip
 * playing, repaint the button if a view exists, and report to the listener. initVol carries the
 * last volume between the player, the slider and later restarts.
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
 * Bundle keys that newInstance uses to store the two arguments and onCreate uses to read them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DeepRelaxation : Fragment() {
    /**
     * Set only by initMe and stays null until then.
     */
    private var listener: OnFragmentInteractionListener? = null
    var sound: LoopMediaPlayer? = null

    private var param1: String? = null
    private var param2: String? = null

    /**
     * Passed to addtoList and removefromList, so it must match the entry the listener keeps for
     * this sound.
     */
    public val name = "DeepRelaxation"
    public val icon_playing = R.drawable.deep_relaxation_on
    public val icon_not_playing = R.drawable.deep_relaxation_off
    public val file_sound = R.raw.deep_relaxation
    public val this_layout = R.layout.addons_deep_relaxation
    val this_color_page = R.color.colorBineural
    lateinit var button : LinearLayout;
    /**
     * Becomes true once onCreateView runs and is never reset. stop and modifyVolumen check it to
     * decide whether the view fields can be touched.
     */
    var fragmentCreated = false

    var playing = false
    /**
     * Volume from 0.0 to 1.0. The slider shows it multiplied by 100, so 0.5 appears as 50.
     */
    var initVol: Float = 0.5f
    /**
     * stop sets this just before calling stopSound so that an outside stop skips removefromList.
     * stopSound then clears it again.
     */
    var isFromTab = false

    // Seek bar
    lateinit var seekBar : SeekBar

    // Num max of sounds
    public val numMaxOfSounds = 9


    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showControl()
        fun hideControl()
        fun checkPause(): Boolean
        fun numOfSounds(): Int
        fun showToastNumMax()
        fun showNotification()
        fun hideNotification()
    }

    /**
     * Throws a RuntimeException when the context does not implement the listener interface, and
     * listener keeps its old value.
     */
    public fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context as OnFragmentInteractionListener?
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
        this.fragmentCreated = true
        // Inflate the layout for this fragment
        val view = inflater.inflate(this_layout, container, false)

        // Button & SeekBar
        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // Restores the button's look when the view is recreated while the sound is still playing.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if (!playing){
                // The check uses "greater than". With numMaxOfSounds at 9, a new sound is still
                // allowed when 9 are counted and is refused only from 10 on.
                if (listener!!.numOfSounds() > numMaxOfSounds){
                    // TOAST
                    if (listener != null) {
                        listener!!.showToastNumMax()
                    }
                }else{
                    startSound()
                }
            }else{
                stopSound()
            }
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener({ view, event ->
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

            // Returning false leaves the touch unconsumed, so the click listener above still
            // receives the tap.
            false
        })

        /// Volumen seekbar //

        view.post(object : Runnable {
            override fun run() {
                // Runs after the view is laid out. The value is truncated, so an initVol of 0.555
                // gives progress 55.
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume. setProgress calls from modifyVolumen or
                // playFromFavInView arrive with fromUser false and do not feed back into the
                // player.
                if (fromUser){
                    // Progress 40 gives 0.4, which is applied to both channels and kept for the
                    // next start.
                    val vol = progress / 100.0f
                    sound?.setVolume(vol,vol)
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                //Nothing
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                //Nothing
            }
        })

        return view;
    }


    /**
     * Creates a new player at initVol on each call. If the listener reports a paused state, the
     * player is paused right after starting and stays silent until play is called.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if (listener!!.checkPause()) {
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.VISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Stops, resets and releases the player but keeps the reference in sound. The view updates are
     * skipped when no view exists.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.INVISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // REMOVE FROM FAVORITES
        if (!isFromTab) {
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
     * With no created view, it only releases the player and clears playing, without notifying the
     * listener. Otherwise it goes through stopSound with isFromTab set.
     */
    fun stop(){
        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else{
            isFromTab = true
            // Change view
            stopSound()
        }
    }

    /**
     * Starts playback without touching any view, so it works before the fragment has a layout.
     * Unlike startSound, it does not consult checkPause.
     */
    fun playFromFav(ctx: Context,vol:Float){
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
     * Needs onCreateView to have run first, because seekBar is lateinit and is assigned there.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * Moves the slider only when fragmentCreated is true, since seekBar is assigned in
     * onCreateView.
     */
    fun modifyVolumen(value:Float){
        initVol = value
        sound?.setVolume(value,value)
        if (fragmentCreated){
            seekBar.setProgress((value*100).toInt())
        }
    }

    companion object {
        /**
         * Factory that stores both strings in the arguments bundle, which onCreate reads back into
         * param1 and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DeepRelaxation().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
