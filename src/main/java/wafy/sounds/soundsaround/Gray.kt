/*
 * Plays one looping background sound behind a toggle tile inside a fragment, reporting each start
 * and stop to the host activity through OnFragmentInteractionListener. Tapping the tile starts or
 * stops a LoopMediaPlayer, and the seek bar sets its volume. The playing flag and initVol are
 * shared state: onCreateView reads them to draw the tile, while startSound, stopSound and the
 * favourite methods write them. initMe must run with a context that implements the listener before
 * any tap, because the click handler and startSound dereference listener with !!.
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

class Gray : Fragment() {

    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Assigned only in onCreateView, so playFromFavInView and modifyVolumen must not touch seekBar
     * before the view exists, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var sound: LoopMediaPlayer? = null



    val name = "Gray"
    val icon_playing = R.drawable.gray_on
    val icon_not_playing = R.drawable.gray_off
    val file_sound = R.raw.gray
    val this_layout = R.layout.addons_gray
    var playing = false
    val this_color_page = R.color.colorNoise
    /**
     * Set to true in onCreateView and never cleared here; stop and modifyVolumen use it to decide
     * whether view fields can be touched.
     */
    var fragmentCreated = false
    /**
     * Set by stop() so that stopSound skips removefromList, then cleared again at the end of
     * stopSound.
     */
    var isFromTab = false
    /**
     * Volume from 0 to 1; the seek bar shows it times 100, so 0.5 appears as progress 50.
     */
    var initVol = 0.5f
    val numMaxOfSounds = 9

    /**
     * Binds the host as listener and throws a RuntimeException if the context does not implement
     * OnFragmentInteractionListener.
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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)

        button = view.findViewById<View>(R.id.addonButton) as LinearLayout
        seekBar = view.findViewById<View>(R.id.addonVolumen) as SeekBar


        // The tile is drawn from playing, so a view created while the sound is already running
        // shows the playing icon and a visible seek bar.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility =
                View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon)
                .setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton)
                .setBackgroundResource(R.drawable.border_outfill)

        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(
                icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton)
                .setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    if (!playing) {


                        // A count of 10 or more shows the limit toast instead of starting; a count
                        // of exactly 9 still starts a sound.
                        if (listener!!.numOfSounds() > numMaxOfSounds) {
                            listener?.showToastNumMax()
                        } else {
                            startSound()
                        }

                    } else {
                        stopSound()

                    }
                }

            })


        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(0 + 2, 0, 0 + 2, 0)
        // Posted to the view's queue, so the progress is set after onCreateView returns; because
        // it is not a user change, the listener below does not call setVolume.
        view.post {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress =
                (initVol * 100).toInt()
        }
        view.findViewById<SeekBar>(R.id.addonVolumen)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    i: Int,
                    b: Boolean
                ) {
                    // b is true only for user drags, so progress set in code never feeds back into
                    // the player; dragging to 30 gives volume 0.3 on both channels.
                    if (b) {
                        val vol = i / 100f
                        sound?.setVolume(vol, vol)
                        initVol = vol
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                    //seekbar touch started
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                    //seekbar touch stopped
                }
            })

        view.findViewById<LinearLayout>(R.id.addonButton)
            .setOnTouchListener(View.OnTouchListener { v, event ->
                when (event.action) {
                    // The background is tinted while pressed and cleared on release or cancel;
                    // returning false lets the click listener still receive the tap.
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(
                            resources.getColor(this_color_page),
                            PorterDuff.Mode.SRC_ATOP
                        );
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
                false
            })
        return view
    }

    /**
     * Creates a fresh player at initVol on each call; if the host reports a global pause, the
     * player is started and then paused at once, so it joins in the paused state.
     */
    fun startSound(){

        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if (listener!!.checkPause())
            sound?.pause()

        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)
            ?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)
            ?.setImageResource(
                icon_playing
            )
        view?.findViewById<LinearLayout>(R.id.addonButton)
            ?.setBackgroundResource(
                R.drawable.border
            )
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)
            ?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)
            ?.setImageResource(
                icon_not_playing
            )
        view?.findViewById<LinearLayout>(R.id.addonButton)
            ?.setBackgroundResource(
                R.drawable.border_outfill
            )

        // The host list only loses this name when the stop came from the tile itself, not from
        // stop().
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
     * With no view ever created, only the player is released and playing cleared, without host
     * callbacks; otherwise stopSound runs with isFromTab set.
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
     * Starts playback without touching any view and without the checkPause step, for use before
     * the fragment has a view.
     */
    fun playFromFav(ctx: Context, vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun playFromFavInView(vol : Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        // Set after startSound so the bar matches vol; being a code change, it does not call
        // setVolume again.
        seekBar.progress = (vol * 100).toInt()
    }

    fun modifyVolumen(newVol : Float){
        initVol = newVol
        // initVol was just assigned newVol, so both channels get the same volume.
        sound?.setVolume(newVol,initVol)
        if(fragmentCreated)
            seekBar.progress = (newVol * 100).toInt()
    }

    /**
     * Callbacks the host activity must provide: the count of running sounds, the list of active
     * names, the global pause state, and the control, notification and limit-toast UI.
     */
    interface OnFragmentInteractionListener {

        fun numOfSounds() : Int
        fun addtoList(element : String)
        fun removefromList(element : String)
        fun checkPause() : Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
    }

    companion object {

        /**
         * Builds a Gray whose arguments Bundle holds both strings under the ARG_PARAM keys.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Gray().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
