/*
 * Fragment that controls one looping bathtub sound: tapping its button starts or stops a
 * LoopMediaPlayer, and a seek bar that is only visible while playing sets its volume. The playing
 * flag, the player and initVol live on the fragment rather than the view, so onCreateView restores
 * the button's look from them when the view is recreated. Playback can also be driven without a
 * view through stop, playFromFav and modifyVolumen. The host activity is reached through
 * OnFragmentInteractionListener, and initMe must bind it before any tap or startSound, because
 * both dereference the listener with !!.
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
 * Bundle keys written by newInstance and read back into param1 and param2 in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Bathtub : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * When true, stopSound keeps this sound's name in the host's list; stopSound resets it to
     * false afterwards.
     */
    private var isFromTab = false
    /**
     * Set once a view has been inflated; stop and modifyVolumen check it before touching views or
     * the lateinit seekBar.
     */
    private var fragmentCreated = false
    var playing = false
    var sound : LoopMediaPlayer? = null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    val name = "Bathtub"
    val icon_playing = R.drawable.bathtub_on
    val icon_not_playing = R.drawable.bathtub_off
    val file_sound = R.raw.bathtub
    val this_layout = R.layout.addons_bathtub
    val this_color_page = R.color.colorHouse

    /**
     * Volume on a 0..1 scale; the seek bar works in 0..100, so 0.5 shows as progress 50.
     */
    var initVol : Float = 0.5f

    /**
     * A tap is refused only when the host already reports more than 9 sounds, so with 9 running a
     * tenth can still start.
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
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // Sets the initial look from playing, because a playing sound survives the destruction and
        // recreation of the view.
        if(!playing ) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if(!playing){
                    // Throws if initMe has not bound a listener yet.
                    if(listener!!.numOfSounds() > numMaxOfSounds){
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }

                } else {
                    stopSound()
                }
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0);

        // Queued so the saved volume is written to the seek bar after onCreateView has returned.
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Only user drags change the player; the progress values set in code (posted here,
                // in playFromFavInView and in modifyVolumen) are ignored. Progress 37 becomes
                // volume 0.37.
                if(fromUser){

                    val value = progress/100f

                    sound?.setVolume(value, value)

                    initVol = value
                }
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {}

            override fun onStopTrackingTouch(p0: SeekBar?) {}
        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                    }
                    MotionEvent.ACTION_UP ->{
                        v.background.clearColorFilter();
                        v.invalidate();
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter();
                        v.invalidate();
                    }
                }
                // Returns false so the touch still reaches the click listener; this handler only
                // tints the background while the button is pressed.
                return false
            }
        })

        return view
    }

    /**
     * Must run with the host activity before any tap or startSound, and throws if the context does
     * not implement the listener.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    fun setFromTab(value : Boolean){
        isFromTab = value
    }

    fun isFromTab() : Boolean{
        return isFromTab
    }

    fun getFragmentCreated() : Boolean{
        return fragmentCreated
    }

    fun setFragmentCreated(created : Boolean){
        this.fragmentCreated = created
    }

    /**
     * Builds a new player on every call; if the host reports a global pause, the sound is started
     * and immediately paused so it matches the others, then the host is told to show controls and
     * to list this sound.
     */
    fun startSound() {
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()) {
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name);
    }

    /**
     * Tears down the player and resets the button; the host list entry is removed unless stop has
     * marked the call as coming from a tab.
     */
    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if (!isFromTab) {
            listener?.removefromList(name);
        }

        isFromTab = false

        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause() {
        sound?.pause()
    }

    fun play() {
        sound?.start()
    }

    /**
     * Without a view, only the player is shut down and the UI and listener calls are skipped;
     * otherwise isFromTab is set so stopSound leaves the list entry to the caller.
     */
    fun stop() {
        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else {
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts playback with the given context and touches no views, so it works before
     * onCreateView; unlike startSound, it does not check the host's pause state.
     */
    fun playFromFav(ctx : Context, vol: Float) {
        initVol = vol;
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true

        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name);
    }

    /**
     * Needs onCreateView to have run, because seekBar is lateinit; startSound reads initVol, so it
     * has to be set first.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol;
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * A new volume of 0.8 sets the player to 0.8 and, when a view exists, the seek bar to 80.
     */
    fun modifyVolumen(newVol : Float) {
        initVol = newVol
        sound?.setVolume(initVol, initVol)
        if(fragmentCreated){
            seekBar.progress = (initVol*100).toInt()
        }
    }


    /**
     * Callbacks the host activity supplies: the pause state, the count of sounds, the limit toast,
     * controls and notification visibility, and the list of sound names.
     */
    interface OnFragmentInteractionListener {
        fun checkPause(): Boolean
        fun showControl()
        fun showNotification()
        fun hideControl()
        fun hideNotification()
        fun numOfSounds() : Int
        fun showToastNumMax()
        fun addtoList(element :  String)
        fun removefromList(element :  String)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Bathtub().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
