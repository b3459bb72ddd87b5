/*
 * Toggles one looping ambient sound on and off, shows a volume slider while it plays, and reports
 * every change to a host that implements the nested listener interface. initMe must be called with
 * that host before any tap, because the click handler and startSound dereference the listener with
 * !!. When the view exists, playback goes through startSound and stopSound. playFromFav and stop
 * also work before the view is created, and fragmentCreated decides which path they take. initVol
 * carries the volume between the slider, the player and later restarts.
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

class Train : Fragment() {

    private var listener: OnFragmentInteractionListener? = null

    /**
     * Throws unless the given context implements the listener; otherwise the context is stored and
     * used for every later host callback.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }
    /**
     * Set by stop() so that the next stopSound skips removefromList once; stopSound then clears
     * it.
     */
    var isFromTab = false
    /**
     * Becomes true on the first onCreateView and is never reset here; stop() and modifyVolumen use
     * it to decide whether view fields may be touched.
     */
    var fragmentCreated = false
    val name = "Train"
    val icon_playing = R.drawable.train_on
    val icon_not_playing = R.drawable.train_off
    val file_sound = R.raw.train
    val this_layout = R.layout.addons_train
    val this_color_page = R.color.colorStreet
    /**
     * Volume in the range 0 to 1; slider progress is this value times 100, so 0.5 gives 50.
     */
    var initVol = 0.5f
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    /**
     * The check in the click handler uses >, so a start is refused only when the host already
     * reports 10 or more sounds.
     */
    val numMaxOfSounds = 9
    private var param1: String? = null
    private var param2: String? = null
    var sound: LoopMediaPlayer? = null
    var playing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentCreated = true
        val v = inflater.inflate(this_layout, container, false)
         button = v.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = v.findViewById<SeekBar>(R.id.addonVolumen)

        // Restores the button state from playing, because the view can be recreated while the
        // sound keeps running.
        if(!playing) {
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = SeekBar.INVISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = SeekBar.VISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!playing) {
                    if(listener!!.numOfSounds() > numMaxOfSounds){
                        listener?.showToastNumMax()
                        return
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })


        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)


        // The initial progress is applied in a posted runnable, so it runs after onCreateView
        // returns and the view is attached.
        v.post(object : Runnable {
            override fun run () {
                v.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })
        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the player and initVol, so progress set by
                // modifyVolumen or playFromFavInView is not fed back; progress 30 becomes volume
                // 0.3.
                if (fromUser) {
                    val vol : Float = progress/100.0f
                    sound?.setVolume(vol,vol)
                    initVol = vol

                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })


        // Tint the button with the page color while it is pressed
        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action

                when (action) {
                    (MotionEvent.ACTION_DOWN) -> {
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    (MotionEvent.ACTION_CANCEL) -> {
                        v.background.clearColorFilter()
                        v.invalidate()

                    }

                    (MotionEvent.ACTION_UP) -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }

                // Returning false leaves the event unconsumed, so the click listener still fires
                // on release.
                return false
            }
        })

        return v
    }

    fun startSound(){
        // Creates a new player on each start. If the host reports a pause, the player is started
        // and then paused at once so that it matches the paused state.
        sound = LoopMediaPlayer.create(this.context, file_sound, initVol)
        sound?.start()
        if (listener!!.checkPause()) {
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = SeekBar.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * View lookups are null-checked, so this also runs when the view has been destroyed.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = SeekBar.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When the stop came from the host through stop(), the name stays in the host's list and
        // the one-shot flag is cleared.
        if(!isFromTab) {
            listener?.removefromList(name)
        } else {
            isFromTab = false
        }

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
     * Before any view exists, only the player is torn down and no host callbacks run. Afterwards,
     * stopSound runs with isFromTab set.
     */
    fun stop() {
        if (!fragmentCreated) {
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
     * Starts playback without touching views, so it can run before the fragment is shown; unlike
     * startSound, it does not check the host's pause state.
     */
    fun playFromFav(ctx: Context, vol: Float) {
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
     * Requires onCreateView to have run, because seekBar is lateinit; the slider update after
     * startSound is not treated as user input.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString() )
        initVol = vol
        startSound()
        seekBar.progress= (vol*100).toInt()
    }

    /**
     * Sets the volume from outside the fragment; the slider is touched only after the view has
     * been created.
     */
    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if (fragmentCreated) {
            seekBar?.progress = (newVol*100).toInt()
        }
    }

    /**
     * Host callbacks: on each start and stop, the host shows or hides its control and notification
     * and adds or removes this fragment's name from its list.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun numOfSounds(): Int
        fun showToastNumMax()
        fun checkPause(): Boolean
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
    }

    companion object {
        /**
         * Stores the two strings in the arguments bundle, which onCreate reads back into param1
         * and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Train().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
